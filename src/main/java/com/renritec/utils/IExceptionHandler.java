/*
 * Receives exceptions that callers such as SoundPlayer catch instead of rethrowing.
 */
package com.renritec.utils;

public interface IExceptionHandler {

    public void handle(Exception e);
}
