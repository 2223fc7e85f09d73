/*
 * Contract for objects that can be disposed, checked for disposal, and watched by listeners.
 */
package com.renritec.utils;

public interface IDisposable {

    public void addDisposeListener(IDisposeListener listener);

    public void removeDisposeListener(IDisposeListener listener);

    public boolean isDisposed();

    public void dispose();
}
