/*
 * Callback that receives the IDisposable which was disposed.
 */
package com.renritec.utils;

public interface IDisposeListener {

    public void disposed(IDisposable disposedObject);
}
