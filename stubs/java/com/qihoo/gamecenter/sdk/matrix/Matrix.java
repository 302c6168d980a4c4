// Stand-in for the game-center SDK's Matrix entry point: starts the screens it is asked for,
// keeps the callback they answer through and logs the lifecycle calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

public final class Matrix {

    private static final String TAG = "QihooGameCenter";

    /**
     * Callback of the last invokeActivity call; read by ContainerActivity to answer its screen.
     */
    public static volatile IDispatcherCallback sDispatcherCallback;

    private Matrix() {
    }

    public static void initInApplication(Context context) {
        // Only logs; the game-center SDK initializes itself here.
        Log.i(TAG, "initInApplication: " + context);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean flag) {
        // The SDK would call callBack with code 258 on an account switch request; this stand-in
        // raises no such request of its own.
        Log.i(TAG, "setActivity: " + activity + ", flag=" + flag);
    }

    /**
     * Starts the intent's activity and keeps the callback that screen answers through.
     */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        Log.i(TAG, "invokeActivity: " + intent);
        sDispatcherCallback = callback;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent: " + intent);
    }

    public static void destroy(Activity activity) {
        Log.i(TAG, "destroy: " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause: " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume: " + activity);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart: " + activity);
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart: " + activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: request=" + requestCode + ", result=" + resultCode + ", data=" + data);
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop: " + activity);
    }
}
