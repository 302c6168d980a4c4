/*
 * Drives the game screen under Robolectric and calls the plug-in's public API in the order a game
 * script would: SDK init, availability checks, interstitial, video, banner and native plays,
 * permissions, pause and resume, the back-key quit screen and exit. Each asynchronous result lands
 * in an AtomicReference through a method-reference callback and is then printed. After each call,
 * idle advances the main looper so posted and delayed callbacks run before the result is read.
 * Only the init step uses waitFor, which sleeps in real time between polls so work off the main
 * looper can progress.
 */
package com.quavoto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.quavoto.crazyMachine.UnityPlayerActivity;
import com.quavoto.plugins.PermissionUtils;
import com.quavoto.plugins.PluginAPI;
import com.quavoto.plugins.module.SType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The game's Unity scripts' part: launches the game screen and calls the plug-in's public API the
 * way the scripts do, printing each result. Run by example/start against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample {

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        print("launched: " + activity.getClass().getSimpleName() + " showing " + activity.findViewById(android.R.id.content));

        AtomicReference<String> init = new AtomicReference<>();
        PluginAPI.doInitSDK(activity, init::set);
        // Waits until the init callback has fired, position 1 can play an interstitial and a uid
        // exists; waitFor gives up silently after 20 s, so the prints below may show an unfinished
        // state instead of failing.
        waitFor(() -> init.get() != null && PluginAPI.checkCanPlayAtPosition(1, SType.ScreenAd) && !PluginAPI.getUid().isEmpty());
        // Moves the looper clock one second so callbacks posted with a delay also run.
        idle(1);
        print("init callback: \"" + init.get() + "\"");
        print("uid: " + PluginAPI.getUid());
        print("checkCanPlayAtPosition(1, ScreenAd): " + PluginAPI.checkCanPlayAtPosition(1, SType.ScreenAd));
        // Passes the type as a plain int rather than an SType.
        print("checkCanPlayAtPosition(1, Native): " + PluginAPI.checkCanPlayAtPosition(1, 3));

        AtomicReference<Boolean> result = new AtomicReference<>();
        PluginAPI.playScreenOrVideo(1, result::set);
        idle(1);
        // getAndSet(null) empties the holder, so each print shows only this call's result and
        // prints null when its callback did not run during the idle.
        print("screen ad at position 1: " + result.getAndSet(null));
        PluginAPI.playScreenOrVideo(-1, result::set);
        idle(1);
        print("video: " + result.getAndSet(null));
        PluginAPI.playBanner(result::set);
        idle(1);
        print("banner: " + result.getAndSet(null));
        PluginAPI.hideBanner();
        // idle(0) runs only what is already due, without moving the clock.
        idle(0);
        PluginAPI.showBanner();
        idle(0);
        print("banner hidden and shown again");
        PluginAPI.playNative(1, 0, 0, 300, 200, result::set);
        idle(1);
        print("native: " + result.getAndSet(null));
        PluginAPI.hideNative();
        idle(0);

        // The callback's result is never printed; the next line instead reads the permissions
        // still missing directly.
        PermissionUtils.requestMultiPermissions(result::set);
        print("permissions still to grant: " + PermissionUtils.getNoGrantedPermission(activity, false));

        PluginAPI.onGamePause();
        PluginAPI.onGameResume();
        print("game paused and resumed");

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric records the intent the back key started; building an activity from it opens
        // the quit screen that the game asked for.
        ContainerActivity quit = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup content = quit.findViewById(android.R.id.content);
        // Relies on the quit screen's layout: the content's first child must be a LinearLayout
        // whose first child is a Button, or a cast fails.
        Button cont = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        print("quit screen opened, choosing: " + cont.getText());
        cont.performClick();
        // isFinishing() stays false when the chosen button keeps the game open.
        print("game still running: " + !activity.isFinishing());

        PluginAPI.exitGame();
        // ShadowProcess.wasKilled reports whether Process.killProcess was called for this process
        // id.
        print("exitGame, no channel took it, process killed: " + ShadowProcess.wasKilled(Process.myPid()));
        idle(2);
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static void idle(double seconds) {
        // Seconds become whole milliseconds by truncation, e.g. 0.5 gives 500 and 0.0004 gives 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs due tasks without moving the clock; the 20 ms sleep gives background
            // threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
