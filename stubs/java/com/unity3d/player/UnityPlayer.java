// Stand-in for the Unity engine's UnityPlayer: a plain placeholder view with one solid colour
// that logs the lifecycle calls it is given and takes every input event handed to it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        // Dark placeholder where the game would render.
        setBackgroundColor(Color.rgb(0x1B, 0x1B, 0x1B));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void start() {
        Log.i(TAG, "start");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged: " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged: " + hasFocus);
    }

    /**
     * Logs the event and reports it as taken by the game.
     */
    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent: " + event);
        // Always true here; Unity's player hands the event to the engine.
        return true;
    }
}
