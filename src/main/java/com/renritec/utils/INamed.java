/*
 * Anything that can report its name as a string.
 */
package com.renritec.utils;

public interface INamed {

    public String getName();
}
