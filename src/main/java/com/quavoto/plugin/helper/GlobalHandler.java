package com.quavoto.plugin.helper;

import android.os.Handler;
import android.os.Looper;

import com.quavoto.plugins.callbacks.BooleanResultCB;

/**
 * Runs work on the main thread, at once or after a delay.
 */
public class GlobalHandler {
    /**
     * Created lazily under the getInstance lock; AppTestBase sets it back to null between tests.
     */
    private static GlobalHandler mInstance = null;

    /**
     * Bound to the main looper when constructed, so posted work runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized GlobalHandler getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalHandler();
        }
        return mInstance;
    }

    /**
     * Posts the runnable to the main looper.
     */
    public void executeOnMainThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Calls cb.OnResult(true) on the main thread after the given number of seconds.
     */
    public void waitForSeconds(float seconds, final BooleanResultCB cb) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.OnResult(true);
                }
            }
        }, (long) (seconds * 1000));
    }
}
