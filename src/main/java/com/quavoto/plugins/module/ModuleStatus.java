package com.quavoto.plugins.module;

import com.quavoto.plugins.callbacks.BooleanResultCB;

/**
 * Load and play state of one ad type inside a module.
 */
public class ModuleStatus {
    /**
     * Whether the first load of the type is still running.
     */
    public enum ModuleInitCode {
        INITING, END
    }

    /**
     * Starts at END, so a type that was never loaded does not count as loading.
     */
    public ModuleInitCode code = ModuleInitCode.END;
    public BooleanResultCB mLifeCycle = null;
    public BooleanResultCB mPlayCB = null;
    public int currentPos = 0;
}
