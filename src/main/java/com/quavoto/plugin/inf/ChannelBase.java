/*
 * Hooks a channel integration implements for application start, game pause, game resume and exit.
 */
package com.quavoto.plugin.inf;

import android.app.Activity;
import android.content.Context;

public interface ChannelBase {
    void onApplicatioinStart(Context context);
    void onGamePause(Activity activity);
    void onGameResume(Activity activity);
    boolean exitGame();
}
