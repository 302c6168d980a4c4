/*
 * Initialises the Matrix SDK in the application's onCreate, before any activity of the process
 * starts.
 */
package com.quavoto.crazyMachine;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(this);
    }
}
