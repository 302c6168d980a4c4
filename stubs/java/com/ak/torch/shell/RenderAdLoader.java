// Stand-in shared by the TorchAd SDK's render ad loaders: answers loads on the main thread with
// success for the loader's space id (or with the failure set by TorchAd.failNextLoad), keeps
// the ad ready until it is shown.
package com.ak.torch.shell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ak.torch.shell.base.TorchAdSpace;

public abstract class RenderAdLoader {

    static final String TAG = "TorchAd";

    private static final Object LOCK = new Object();
    // Set by TorchAd.failNextLoad, taken by the next loadAds of any loader.
    private static Integer sFailCode;
    private static String sFailMsg;

    protected final Activity mActivity;
    protected final TorchAdSpace mSpace;
    private volatile boolean mReady;

    protected RenderAdLoader(Activity activity, TorchAdSpace space) {
        mActivity = activity;
        mSpace = space;
    }

    static void failNextLoad(int errCode, String errMsg) {
        synchronized (LOCK) {
            sFailCode = errCode;
            sFailMsg = errMsg;
        }
    }

    public void loadAds() {
        final Integer failCode;
        final String failMsg;
        synchronized (LOCK) {
            failCode = sFailCode;
            failMsg = sFailMsg;
            sFailCode = null;
            sFailMsg = null;
        }
        final String id = mSpace == null ? null : mSpace.getId();
        Log.i(TAG, getClass().getSimpleName() + ".loadAds: " + id);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failCode != null) {
                Log.i(TAG, "load failed: " + id + " (" + failCode + ", " + failMsg + ")");
                mReady = false;
                answerLoadFailed(failCode, failMsg);
            } else {
                Log.i(TAG, "load success: " + id);
                mReady = true;
                answerLoadSuccess(id);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Shows a loaded ad on the main thread (at once when already on it); does nothing if no ad
     * is ready.
     */
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            new Handler(Looper.getMainLooper()).post(this::showNow);
        }
    }

    private void showNow() {
        if (!mReady) {
            Log.w(TAG, getClass().getSimpleName() + ".show: no ad ready");
            return;
        }
        mReady = false;
        Log.i(TAG, getClass().getSimpleName() + ".show: " + (mSpace == null ? null : mSpace.getId()));
        answerShow();
    }

    protected abstract void answerLoadSuccess(String id);

    protected abstract void answerLoadFailed(int errCode, String errMsg);

    /**
     * The listener events of showing the ad.
     */
    protected abstract void answerShow();
}
