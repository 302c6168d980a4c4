/*
 * Robolectric tests of the plugin's display layer: PluginAPI.playNative refusing to play,
 * NativeUtil placing, scaling and clearing a native view, BannerUtil sharing one banner container,
 * and both containers moving to a newer activity. Each test first gives AppConfig a launched
 * activity, because the containers are built on the context kept there. Results come back through
 * callbacks that are captured in AtomicReferences and then asserted.
 */
package com.quavoto.plugins.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quavoto.AppTestBase;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.PluginAPI;
import com.quavoto.plugins.PluginStatusControl;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

public class DisplayTest extends AppTestBase {
    /**
     * Gives the newest message logged under "QuavotoPlugin"; it throws when nothing was logged
     * under that tag, so call it only after an action that logs.
     */
    private static String lastLog() {
        var logs = ShadowLog.getLogsForTag("QuavotoPlugin");
        return logs.get(logs.size() - 1).msg;
    }

    /** playNative answers false when no native unit is ready, and while one plays. */
    @Test
    public void playNativeAnswersFalseWhenNoneReadyOrOnePlays() {
        AppConfig.setContext(launch().get());
        AppConfig.isDebugModel = true;
        AtomicReference<Boolean> r = new AtomicReference<>();
        PluginAPI.playNative(1, 0, 0, 300, 100, r::set);
        // r starts null, and unboxing null in assertFalse would throw, so this also proves the
        // callback ran before playNative returned.
        assertFalse(r.get());
        assertEquals("no ready", lastLog());
        // Reset so that the next assert passes only if the second call answers again.
        r.set(null);
        // No unit is ready yet, but the log below reads "playing", so the playing check comes
        // before the readiness check.
        PluginStatusControl.setPlayStatus(SType.Native, true);
        PluginAPI.playNative(1, 0, 0, 300, 100, r::set);
        assertFalse(r.get());
        assertEquals("playing", lastLog());
    }

    /** showNative puts the view at the bottom-left coordinates and scale asked for; hideNative clears it. */
    @Test
    public void showNativePlacesAndScalesViewAndHideNativeClearsIt() {
        Activity activity = launch().get();
        AppConfig.setContext(activity);
        // The view always measures 600x200, twice the 300x100 asked for, so the expected scale is
        // 0.5 on both axes.
        View view = new View(activity) {
            @Override
            protected void onMeasure(int w, int h) {
                setMeasuredDimension(600, 200);
            }
        };
        DisplayInfo di = new DisplayInfo();
        di.width = 300;
        di.height = 100;
        di.xByLeftBottom = 20;
        di.yByLeftBottom = 40;
        AtomicReference<Boolean> closed = new AtomicReference<>();
        NativeUtil.showNative(view, di, closed::set);
        idle(0.2);
        ViewGroup root = NativeUtil.getNativeContainer();
        // Layout pins the view to the container's bottom-left corner; the requested offsets come
        // only from translation.
        assertEquals(0, view.getLeft());
        assertEquals(root.getHeight(), view.getBottom());
        assertEquals(0.5f, view.getScaleX(), 1e-4);
        assertEquals(0.5f, view.getScaleY(), 1e-4);
        // Scaling pivots on the view's centre by default, so a 600-wide view at 0.5 shows its left
        // edge 150 px inside its layout left; 20 - 150 = -130 puts the visible edge at x = 20.
        assertEquals(20 - 150, view.getTranslationX(), 1e-3);
        // Likewise the visible bottom sits 50 px above the layout bottom; -40 + 50 = 10 leaves it
        // 40 px above the container's bottom, since y counts upward from the bottom.
        assertEquals(-40 + 50, view.getTranslationY(), 1e-3);
        PluginAPI.hideNative();
        idle(0);
        assertEquals(0, root.getChildCount());
        assertEquals(View.GONE, root.getVisibility());
        // closed starts null, so this also proves hideNative called the close callback.
        assertTrue(closed.get());
    }

    /** displayBanner adds nothing while the container holds another view, and shows its own view again after hide. */
    @Test
    public void displayBannerAddsNothingWhileContainerHoldsView() {
        Activity activity = launch().get();
        AppConfig.setContext(activity);
        ControlItem item = new ControlItem();
        View first = new View(activity);
        BannerUtil.displayBanner(item, first, true);
        BannerUtil.displayBanner(new ControlItem(), new View(activity), true);
        assertEquals(1, BannerUtil.getContainer().getChildCount());
        // The second call, made while the container held a view, added nothing.
        assertSame(first, BannerUtil.getContainer().getChildAt(0));
        BannerUtil.hide();
        BannerUtil.displayBanner(item, first, true);
        assertEquals(View.VISIBLE, BannerUtil.getContainer().getVisibility());
    }

    /** The banner and native containers are built again on the activity that replaced the first one. */
    @Test
    public void containersMoveToNewActivity() {
        AppConfig.setContext(launch().get());
        // Builds both containers on the first activity, so the asserts below check that they are
        // rebuilt, not merely created late.
        NativeUtil.getNativeContainer();
        BannerUtil.getContainer();
        Activity second = launch().get();
        AppConfig.setContext(second);
        // Sharing the second window's decor view as root shows the container hangs in the new
        // activity's view tree.
        assertSame(second.getWindow().getDecorView(), NativeUtil.getNativeContainer().getRootView());
        assertSame(second.getWindow().getDecorView(), BannerUtil.getContainer().getRootView());
    }
}
