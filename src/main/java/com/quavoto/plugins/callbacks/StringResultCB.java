package com.quavoto.plugins.callbacks;

/**
 * Callback that receives a text result.
 */
public interface StringResultCB {
    /**
     * One abstract method, so a reference such as AtomicReference::set fits.
     */
    void OnResult(String value);
}
