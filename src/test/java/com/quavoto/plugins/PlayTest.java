package com.quavoto.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.shell.TorchAd;
import com.quavoto.AppTestBase;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.BannerUtil;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

public class PlayTest extends AppTestBase {
    /**
     * Builds a server config from params, convert position rules and one pop_type 1 ad_detail
     * block. unit and pos end each entry with a comma, so ",]" is trimmed; single quotes become
     * double quotes.
     */
    static String cfg(String params, String convert, String units) {
        return ("{'params':{" + params + "},'data':{'convert':[" + convert
                + "],'ad_detail':[{'pop_type':1,'list':[" + units + "]}]}}").replace(",]", "]").replace('\'', '"');
    }

    /**
     * One ad unit entry: ad_type 0 is played as ScreenAd and 1 as video. ad_probable, ad_num and
     * ad_pos are sent as strings, and an empty ad_pos allows every position.
     */
    static String unit(int type, String id, int rate, int num, String pos) {
        return "{'ad_source':'qihoo','ad_type':" + type + ",'ad_app':'a','ad_probable':'" + rate + "','ad_unit':'"
                + id + "','ad_num':'" + num + "','ad_pos':'" + pos + "'},";
    }

    /**
     * One position rule. rate and ad_num (the daily limit) are numbers, and src names a forced
     * product, with empty forcing none.
     */
    static String pos(String p, String src, int rate, int num) {
        return "{'pos':'" + p + "','ad_type':0,'ad_source':'" + src + "','rate':" + rate + ",'ad_num':" + num + "},";
    }

    /**
     * Waits for the init callback, then runs idle(1) before any play.
     */
    private void init(String config) throws Exception {
        configReply = config;
        AtomicReference<String> done = new AtomicReference<>();
        PluginAPI.doInitSDK(launch().get(), done::set);
        await(() -> done.get() != null);
        idle(1);
    }

    /**
     * Answers null if the play callback has not fired by the end of idle(1).
     */
    private static Boolean play(int position) {
        AtomicReference<Boolean> r = new AtomicReference<>();
        PluginAPI.playScreenOrVideo(position, r::set);
        idle(1);
        return r.get();
    }

    /** An interstitial at a position plays, is counted and its unit reloads. */
    @Test
    public void interstitialAtPositionPlaysCountsAndReloads() throws Exception {
        init(null);
        assertTrue(play(1));
        // One play at position 1 is counted once for today. checkCanPlay being true afterwards
        // shows the unit was loaded again.
        assertEquals(1, PluginStatusControl.getPlayedTimesToday(1));
        assertTrue(PluginHelp.checkCanPlay(SType.ScreenAd));
    }

    /** A rewarded video answers true when watched and its click is logged. */
    @Test
    public void rewardedVideoAnswersTrueAndLogsClick() throws Exception {
        init(null);
        // Position -1 asks for a rewarded video.
        assertTrue(play(-1));
        await(() -> logEvents.stream().anyMatch(e -> "video".equals(e.optString("result"))));
    }

    /** playBanner shows the banner in the bottom container; hide and show toggle it. */
    @Test
    public void bannerShowsInBottomContainerAndToggles() throws Exception {
        init(null);
        FrameLayout box = BannerUtil.getContainer();
        PluginAPI.hideBanner();
        idle(0);
        assertEquals(View.GONE, box.getVisibility());
        AtomicReference<Boolean> r = new AtomicReference<>();
        PluginAPI.playBanner(r::set);
        idle(1);
        assertTrue(r.get());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.getChildCount() > 0);
        PluginAPI.hideBanner();
        idle(0);
        assertEquals(View.GONE, box.getVisibility());
        PluginAPI.showBanner();
        idle(0);
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    /** A type's units decide per position; a type without units never can play. */
    @Test
    public void checkCanPlayAtPositionFollowsUnitPositions() throws Exception {
        // The only unit is an interstitial limited to ad_pos 1. So position 5 fails, and type 1
        // (video) and Native have no units at all.
        init(cfg("", "", unit(0, "s", 100, 0, "1")));
        assertTrue(PluginAPI.checkCanPlayAtPosition(1, SType.ScreenAd));
        assertFalse(PluginAPI.checkCanPlayAtPosition(5, SType.ScreenAd));
        assertTrue(PluginAPI.checkCanPlayAtPosition(1, 0));
        assertFalse(PluginAPI.checkCanPlayAtPosition(1, 1));
        assertFalse(PluginAPI.checkCanPlayAtPosition(1, SType.Native));
    }

    /** A unit with ad_num 1 is used up after one play: not reloaded, not playable anywhere. */
    @Test
    public void unitWithAdNumOneStopsAfterOnePlay() throws Exception {
        init(cfg("", pos("1", "", 100, 0), unit(0, "s", 100, 1, "")));
        // Picked with now false, so picking alone does not change the unit.
        ControlItem unit = PluginHelp.findNextPushItem(1, SProduct.EMPTY, SType.ScreenAd, false);
        assertTrue(play(1));
        // With ad_num 1, one play today uses the unit up.
        assertFalse(PluginStatusControl.checkCanPlayToday(unit));
        assertFalse(PluginAPI.checkCanPlayAtPosition(1, SType.ScreenAd));
        assertFalse(play(1));
    }

    /** Position rules: no entry, rate 0, daily limit, forced product fallback, busy type. */
    @Test
    public void positionRulesDecideTheInterstitial() throws Exception {
        // Position 1 has rate 100 and a daily limit of 1. Position 2 has rate 0, position 3 forces
        // gdt, which has no units, and position 9 has no entry.
        init(cfg("", pos("1", "", 100, 1) + pos("2", "", 0, 0) + pos("3", "gdt", 100, 0), unit(0, "s", 100, 0, "")));
        assertFalse(play(9));
        assertFalse(play(2));
        assertTrue(play(3));
        assertTrue(play(1));
        // Position 1's daily limit of 1 is now reached.
        assertFalse(play(1));
        AtomicReference<Boolean> first = new AtomicReference<>();
        // This first play is still showing when the next one starts. A second play of the busy
        // type answers false, while the first still answers true.
        PluginAPI.playScreenOrVideo(3, first::set);
        assertFalse(play(3));
        assertTrue(first.get());
    }

    /** A failed video load makes the video answer false and shows the tips toast. */
    @Test
    public void failedVideoAnswersFalseWithTipsToast() throws Exception {
        // The next load fails with no fill, so the only video unit never becomes ready.
        TorchAd.failNextLoad(1, "no fill");
        init(cfg("", "", unit(1, "v", 100, 0, "")));
        assertFalse(play(-1));
        assertEquals("Videos are being refilled, please try again later", ShadowToast.getTextOfLatestToast());
    }

    /** With only an interstitial ready, it stands in for a video once per video_convert_interval. */
    @Test
    public void interstitialStandsInForVideoOncePerInterval() throws Exception {
        // With video_convert_interval 1, an interstitial stands in for a video once. A second
        // video request inside the interval answers false, until
        // checkCanAutoConvertVideoToScreenAd_SDK turns true again.
        init(cfg("'video_convert_interval':'1'", "", unit(0, "s", 100, 0, "")));
        assertTrue(play(-1));
        assertTrue(PluginHelp.checkCanPlay(SType.ScreenAd));
        assertFalse(play(-1));
        await(PluginStatusControl::checkCanAutoConvertVideoToScreenAd_SDK);
        assertTrue(play(-1));
    }

    /** A video still plays after a banner and plays again after a first video. */
    @Test
    public void videoPlaysAfterBannerAndAgainAfterVideo() throws Exception {
        init(null);
        AtomicReference<Boolean> r = new AtomicReference<>();
        // A banner played first must not block the videos that follow.
        PluginAPI.playBanner(r::set);
        idle(1);
        assertTrue(r.get());
        assertTrue(play(-1));
        assertTrue(play(-1));
    }
}
