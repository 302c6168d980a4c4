/*
 * Drives UnityPlayerActivity under Robolectric and checks the log lines it writes under
 * UnityPlayer and QihooGameCenter. Those lines show that lifecycle callbacks, input events and SDK
 * answers reach UnityPlayer and Matrix. The logs helper collects and then clears those lines, so
 * each assertion sees only what the latest step wrote. The started helper checks the intent sent
 * to ContainerActivity. The quit and account tests answer through Matrix.sDispatcherCallback, as
 * the SDK would.
 */
package com.quavoto.crazyMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.quavoto.AppTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivityTest extends AppTestBase {
    /**
     * Keeps messages of the two tags in log order and replaces the activity's toString with A, so
     * expected strings do not depend on the instance. Clearing afterwards means each call returns
     * only the lines logged since the previous call.
     */
    private static List<String> logs(UnityPlayerActivity a) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            if (l.tag.equals("UnityPlayer") || l.tag.equals("QihooGameCenter")) {
                out.add(l.msg.replace(a.toString(), "A"));
            }
        }
        ShadowLog.clear();
        return out;
    }

    /**
     * Takes the next started intent and asserts that it targets ContainerActivity with the given
     * function_code. If nothing was started, i is null and getComponent throws, which also fails
     * the test.
     */
    private static Intent started(UnityPlayerActivity a, int functionCode) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(functionCode, i.getIntExtra("function_code", -1));
        return i;
    }

    /** Each lifecycle step reaches UnityPlayer and Matrix as the activity says. */
    @Test
    public void lifecycleReachesUnityPlayerAndMatrix() {
        ActivityController<UnityPlayerActivity> c = launch();
        UnityPlayerActivity a = c.get();
        // containsAll allows other launch lines and ignores their order.
        assertTrue(logs(a).containsAll(List.of("setActivity: A, flag=false", "start", "onStart: A",
                "resume", "onResume: A")));
        // From here equals is used, so each step must log exactly these lines in this order, with
        // the bare line of each pair before its onX: A line.
        c.pause().stop().restart().resume();
        assertEquals(List.of("pause", "onPause: A", "stop", "onStop: A", "onRestart: A", "start",
                "onStart: A", "resume", "onResume: A"), logs(a));
        Intent intent = new Intent("x");
        c.newIntent(intent);
        assertEquals(List.of("onNewIntent: " + intent), logs(a));
        // Identity comparison: getIntent must return the very object passed to newIntent.
        assertTrue(a.getIntent() == intent);
        a.onActivityResult(7, 1, null);
        assertEquals(List.of("onActivityResult: request=7, result=1, data=null"), logs(a));
        Configuration conf = new Configuration(a.getResources().getConfiguration());
        conf.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(conf);
        // Only the first line is checked, and only by prefix, because the rest is the
        // configuration's text.
        assertTrue(logs(a).get(0).startsWith("configurationChanged: "));
        c.windowFocusChanged(false);
        a.onLowMemory();
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // Three memory calls yield only two lowMemory lines, so one of those calls is expected to
        // log nothing.
        assertEquals(List.of("windowFocusChanged: false", "lowMemory", "lowMemory"), logs(a));
        c.pause().stop().destroy();
        // containsAll again, because pause and stop log their own lines ahead of the destroy
        // lines.
        assertTrue(logs(a).containsAll(List.of("destroy", "destroy: A")));
    }

    /** Key, touch and generic motion events reach injectEvent and its answer is returned. */
    @Test
    public void inputEventsReachInjectEvent() {
        UnityPlayerActivity a = launch().get();
        ShadowLog.clear();
        // One timestamp serves as both down time and event time for the built events.
        long t = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // This constructor builds an ACTION_MULTIPLE event carrying the characters ab, which
        // covers the multi-character key path.
        KeyEvent multi = new KeyEvent(t, "ab", 0, 0);
        MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent hover = MotionEvent.obtain(t, t, MotionEvent.ACTION_SCROLL, 5, 5, 0);
        // Marking the scroll as mouse-sourced makes it a pointer event that Android routes through
        // dispatchGenericMotionEvent.
        hover.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(a.dispatchKeyEvent(down));
        assertTrue(a.dispatchKeyEvent(up));
        assertTrue(a.dispatchKeyEvent(multi));
        assertTrue(a.dispatchTouchEvent(touch));
        assertTrue(a.dispatchGenericMotionEvent(hover));
        List<String> expected = new ArrayList<>();
        // Each event's toString is expected once and in dispatch order, so no event may be
        // dropped, duplicated or reordered.
        for (Object e : List.of(down, up, multi, touch, hover)) {
            expected.add("injectEvent: " + e);
        }
        assertEquals(expected, logs(a));
        // None of these keys is Back, so no activity may be started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Back opens the quit screen; answers 0 and 1 keep the game, 2 finishes it. */
    @Test
    public void backOpensQuitScreenAndOnlyOtherAnswersFinish() {
        UnityPlayerActivity a = launch().get();
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back must be consumed and must start ContainerActivity with function code 2050.
        started(a, 2050);
        Matrix.sDispatcherCallback.onFinished("{\"which\":0}");
        Matrix.sDispatcherCallback.onFinished("{\"which\":1,\"label\":\"continue\"}");
        // After the answers with which 0 and 1, the activity must still be running.
        assertFalse(a.isFinishing());
        Matrix.sDispatcherCallback.onFinished("{\"which\":2,\"label\":\"quit\"}");
        assertTrue(a.isFinishing());
    }

    /** Code 258 opens the switch-account screen; answers, cancel included, are toasted. */
    @Test
    public void switchAccountOpensScreenAndToastsAnswer() {
        UnityPlayerActivity a = launch().get();
        // Code 257 must start nothing, so the callback does not open a screen for every code.
        a.mSDKCallback.execute(a, 257, "");
        assertNull(shadowOf(a).getNextStartedActivity());
        a.mSDKCallback.execute(a, 258, "");
        started(a, 258);
        String ok = "{\"errno\":0,\"data\":{\"id\":\"guest\"}}";
        Matrix.sDispatcherCallback.onFinished(ok);
        assertEquals(ok, ShadowToast.getTextOfLatestToast());
        Matrix.sDispatcherCallback.onFinished("{\"errno\":-1}");
        assertEquals("{\"errno\":-1}", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts are shown, each the raw JSON of its answer, the errno -1 one
        // included.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
