package com.quavoto.plugins.callbacks;

/**
 * Callback that receives a success flag.
 */
public interface BooleanResultCB {
    /**
     * GlobalHandler.waitForSeconds calls this on the main thread with true.
     */
    void OnResult(boolean value);
}
