/*
 * Tests PluginAPI.doInitSDK end to end against a local server that answers with configReply. The
 * reply is saved as last_config and parsed by PluginControlDataCenter. Its params go to
 * ParamControlManager, and its units are preloaded through QihooModule. Login requests and ad log
 * posts are captured in loginRequests and logEvents. The last two tests feed the same DATA block
 * to onGotConfig and to LastCacheGetter, to show where the two parsers differ on a bad number.
 */
package com.quavoto.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Process;

import com.quavoto.AppTestBase;
import com.quavoto.module.products.QihooModule;
import com.quavoto.plugin.func.ParamControlManager;
import com.quavoto.plugin.func.UserManager;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.SpUtils;
import com.quavoto.plugin.net.NetConnect;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.PosControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.ak.torch.shell.TorchAd;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class SdkInitTest extends AppTestBase {
    /**
     * Builds one ad_detail entry with ad_probable fixed at 100. num is a string so a test can pass
     * a non-number such as x.
     */
    static String unit(String src, int type, String app, String unit, String num) {
        return String.format("{\"ad_source\":\"%s\",\"ad_type\":%d,\"ad_app\":\"%s\",\"ad_probable\":\"100\","
                + "\"ad_unit\":\"%s\",\"ad_num\":\"%s\"}", src, type, app, unit, num);
    }

    /**
     * A full reply: the ad_swith flag, one param k=v, a convert entry for position 1, and three
     * qihoo units of types 0, 1 and 2 sharing the given ad_app.
     */
    static String reply(int adSwitch, String app) {
        return "{\"ad_swith\":" + adSwitch + ",\"params\":{\"k\":\"v\"},\"data\":{\"convert\":[{\"pos\":\"1\"}],"
                + "\"ad_detail\":[{\"pop_type\":0,\"list\":[" + unit("qihoo", 0, app, "s1", "0") + ","
                + unit("qihoo", 1, app, "v1", "0") + "," + unit("qihoo", 2, app, "b1", "0") + "]}]}}";
    }

    /**
     * Returns the string the init callback answered; the wait ends only once that answer is
     * non-null.
     */
    static String init(Activity activity) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        PluginAPI.doInitSDK(activity, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * True only if every given type can play now.
     */
    static boolean ready(SType... types) {
        return Arrays.stream(types).allMatch(PluginHelp::checkCanPlay);
    }

    /**
     * Joins the unit ids in list order into a bracketed string such as [v1, v2], for compact
     * equality checks.
     */
    static String units(List<ControlItem> items) {
        return items.stream().map(i -> i.mUnitParam).collect(Collectors.toList()).toString();
    }

    /** Init keeps the context, starts Umeng, saves the server config, hands on params, logs in. */
    @Test
    public void initKeepsContextStartsUmengSavesConfigAndLogsIn() throws Exception {
        configReply = reply(1, "app_srv");
        Activity activity = launch().get();
        assertEquals("", init(activity));
        // Login may still be in flight when init answers, so its request is awaited separately.
        await(() -> !loginRequests.isEmpty());
        assertSame(activity, AppConfig.getContext());
        assertTrue(AppConfig.isDebugModel);
        assertEquals("test_umeng_key", AnalyticsConfig.getAppkey(activity));
        assertEquals("C360", AnalyticsConfig.getChannel(activity));
        // The raw reply text is saved unchanged under last_config.
        assertEquals(configReply, SpUtils.getStringFromSp("last_config", ""));
        assertEquals("v", ParamControlManager.getParam("k", "d"));
        assertEquals("d", ParamControlManager.getParam("absent", "d"));
    }

    /** The config is cached and QihooModule starts TorchAd with its app id and loads every unit. */
    @Test
    public void initAppliesConfigAndPreloadsEveryUnit() throws Exception {
        configReply = reply(1, "app_srv");
        init(launch().get());
        // Preloading is asynchronous, so the test waits until all three types can play.
        await(() -> ready(SType.ScreenAd, SType.Video, SType.Banner));
        assertTrue(logged("TorchAd", "initSdk: appId=app_srv"));
        assertNotNull(PluginControlDataCenter.findPosConfig(1));
        // The reply's pop_type 0 puts video selection in rate mode.
        assertTrue(PluginControlDataCenter.isFilterByRate(SType.Video));
    }

    /** The login reply is saved, the same device sends the same uuid on the next login, a failed one answers "". */
    @Test
    public void loginSavesUserAndSameDeviceSendsSameUuid() throws Exception {
        init(launch().get());
        await(() -> "42".equals(PluginAPI.getUid()));
        assertEquals("2026-12-01", UserManager.getRegTime());
        AtomicReference<String> again = new AtomicReference<>();
        // A second login starts only while one request is recorded, so repeated polls do not send
        // a third.
        await(() -> {
            if (loginRequests.size() == 1) {
                UserManager.userLogin(again::set);
            }
            return again.get() != null;
        });
        String uuid = loginRequests.get(0).getString("uuid");
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, loginRequests.get(1).getString("uuid"));
        // With loginReply cleared, the next login fails, and its callback must still answer, with
        // the empty string.
        loginReply = null;
        AtomicReference<String> failed = new AtomicReference<>();
        await(() -> {
            if (failed.get() == null) {
                UserManager.userLogin(failed::set);
            }
            return failed.get() != null;
        });
        assertEquals("", failed.get());
    }

    /** Game resume and pause reach Umeng, which opens and closes its session. */
    @Test
    public void pauseAndResumeReachUmeng() throws Exception {
        Activity activity = launch().get();
        init(activity);
        SharedPreferences um = activity.getSharedPreferences("umeng_general_config", 0);
        PluginAPI.onGameResume();
        await(() -> um.contains("session_id"));
        PluginAPI.onGamePause();
        await(() -> !"0".equals(String.valueOf(um.getAll().get("session_end_time"))));
    }

    /** With no channel taking over the exit, the process is killed. */
    @Test
    public void exitWithoutChannelTakeoverKillsProcess() throws Exception {
        init(launch().get());
        PluginAPI.exitGame();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Loads, load results (also failed), play start, play result and video click reach ad_log_url. */
    @Test
    public void adEventsArePostedToLogUrl() throws Exception {
        configReply = reply(1, "app_srv");
        // The forced load failures supply the nofill event among those expected below.
        TorchAd.failNextLoad(3, "nofill");
        init(launch().get());
        await(() -> ready(SType.Video));
        AtomicReference<Boolean> played = new AtomicReference<>();
        PluginAPI.playScreenOrVideo(-1, played::set);
        await(() -> played.get() != null);
        // Each entry is type:result from a posted log event. The set check ignores order and extra
        // events.
        List<String> wanted = Arrays.asList("0:init", "0:nofill", "1:loaded", "1:video", "1:play", "1:1");
        await(() -> logEvents.stream().map(e -> e.optInt("type") + ":" + e.optString("result"))
                .collect(Collectors.toSet()).containsAll(wanted));
    }

    /** Rule: a 500 or non-JSON reply uses the saved last_config, with neither default_ad.cnf is used, the callback always answers. */
    @Test
    public void configFallsBackToSavedCopyThenDefaultFile() throws Exception {
        Activity activity = launch().get();
        AppConfig.setContext(activity);
        SpUtils.setStringToSp("last_config", "{\"params\":{\"src\":\"saved\"}}");
        assertEquals("", init(activity));
        assertEquals("saved", ParamControlManager.getParam("src", ""));
        // The saved copy has no video_convert_interval, so getting the default back shows
        // default_ad.cnf was not used.
        assertEquals("none", ParamControlManager.getParam("video_convert_interval", "none"));
        SpUtils.setStringToSp("last_config", "");
        assertEquals("", init(activity));
        // With last_config empty, the value 60 can only come from default_ad.cnf.
        assertEquals("60", ParamControlManager.getParam("video_convert_interval", "none"));
        SpUtils.setStringToSp("last_config", "{\"params\":{\"src\":\"kept\"}}");
        // A non-JSON reply also falls back to the saved copy instead of failing init.
        configReply = "not json";
        assertEquals("", init(activity));
        assertEquals("kept", ParamControlManager.getParam("src", ""));
    }

    /** Rule: the saved last_config gives QihooModule its product config when the server lists none. */
    @Test
    public void savedConfigGivesQihooItsAppId() throws Exception {
        Activity activity = launch().get();
        AppConfig.setContext(activity);
        SpUtils.setStringToSp("last_config", reply(1, "app_saved"));
        // An empty-object reply lists no products, so findProductCfg is null and the app id must
        // come from the saved copy.
        configReply = "{}";
        init(activity);
        assertNull(PluginControlDataCenter.findProductCfg(SProduct.qihoo));
        assertTrue(SProduct.qihoo.getModule() instanceof QihooModule);
        assertTrue(logged("TorchAd", "initSdk: appId=app_saved"));
    }

    /** Rule: ad_swith 0 turns ad logging off, so no ad event reaches the log server. */
    @Test
    public void adSwitchZeroStopsAdLogs() throws Exception {
        configReply = reply(0, "app_srv");
        init(launch().get());
        await(() -> ready(SType.ScreenAd, SType.Video));
        assertFalse(AppConfig.isSendAdLog);
        // Posts one event directly. logEvents holding only this one shows that init and preload
        // posted no ad event.
        NetConnect.doExecute("http://127.0.0.1:18080/log", new JSONObject().put("result", "end"));
        assertEquals(1, logEvents.size());
    }

    /**
     * An unknown ad_source, an unknown ad_type 9, two valid video units around one whose ad_num is
     * x, and a second list with s_over capped at one play. convert holds position list 1,2 with a
     * forced source, an entry with pos x, and position 4.
     */
    static final String DATA = "{\"convert\":[{\"pos\":\"1,2\",\"ad_source\":\"qihoo\",\"rate\":50,\"ad_num\":3},"
            + "{\"pos\":\"x\"},{\"pos\":\"4\"}],\"ad_detail\":[{\"pop_type\":0,\"list\":["
            + unit("foo", 0, "a_foo", "f1", "0") + "," + unit("qihoo", 9, "a_t9", "t1", "0") + ","
            + unit("qihoo", 1, "first", "v1", "0") + "," + unit("qihoo", 1, "a3", "bad", "x") + ","
            + unit("qihoo", 1, "a4", "v2", "0") + "]},{\"pop_type\":0,\"list\":["
            + unit("qihoo", 0, "a5", "s_over", "1") + "]}]}";

    /**
     * Records one play of s_over today, so its single allowed play is already used when DATA is
     * loaded.
     */
    static void useUpOverLimitUnit() {
        AppConfig.setContext(launch().get());
        ControlItem used = new ControlItem();
        used.mProduct = SProduct.qihoo;
        used.mType = SType.ScreenAd;
        used.mUnitParam = "s_over";
        PluginStatusControl.addPlayedTimesToday(0, used);
    }

    /** Rule: onGotConfig skips unknown products/types and bad numbers; first entry sets the product; limits; rate mode; positions. */
    @Test
    public void onGotConfigSkipsBadEntriesAndAppliesLimitsAndPositions() throws Exception {
        useUpOverLimitUnit();
        PluginControlDataCenter.onGotConfig(new JSONObject(DATA));
        // first is the ad_app of the first valid qihoo entry; the later a3, a4 and a5 do not
        // replace it.
        assertEquals("first", PluginControlDataCenter.findProductCfg(SProduct.qihoo).mAppId);
        // The x entry is skipped here rather than ending the parse, so v2 after it is still kept.
        assertEquals("[v1, v2]", units(PluginControlDataCenter.findProductAllUnitsofType(SProduct.EMPTY, SType.Video, false)));
        // s_over stays listed though used up; the log checks below show it is not loaded.
        assertEquals("[s_over]", units(PluginControlDataCenter.findProductAllUnitsofType(SProduct.EMPTY, SType.ScreenAd, false)));
        assertTrue(PluginControlDataCenter.isFilterByRate(SType.Video));
        assertFalse(PluginControlDataCenter.isFilterByRate(SType.ScreenAd));
        // One idle pass lets the queued loads run before the log checks.
        idle(1);
        assertTrue(logged("TorchAd", "loadAds: v2"));
        assertFalse(logged("TorchAd", "loadAds: s_over"));
        // Position 2 comes from the list 1,2 and carries that entry's source, rate and ad_num.
        PosControlItem pos = PluginControlDataCenter.findPosConfig(2);
        assertSame(SProduct.qihoo, pos.mForceProduct);
        assertEquals(50, pos.mRate);
        assertEquals(3, pos.mMaxLimitToday);
        assertNotNull(PluginControlDataCenter.findPosConfig(1));
        // An entry with nothing but pos still gets a position config.
        assertNotNull(PluginControlDataCenter.findPosConfig(4));
    }

    /** Rule: LastCacheGetter.doInit reads the saved last_config like onGotConfig, but a bad number ends its load. */
    @Test
    public void lastCacheReadsSavedConfigAndStopsAtBadNumber() throws Exception {
        useUpOverLimitUnit();
        // DATA is nested under data, as in a server reply.
        SpUtils.setStringToSp("last_config", "{\"data\":" + DATA + "}");
        LastCacheGetter.doInit();
        assertEquals("first", LastCacheGetter.findProductCfg(SProduct.qihoo).mAppId);
        // Here the x entry stops the load, so Video keeps only v1, and the second list is never
        // read, which leaves ScreenAd with no list at all.
        assertEquals("[v1]", units(LastCacheGetter.findProductAllUnitsofType(SProduct.EMPTY, SType.Video, false)));
        assertNull(LastCacheGetter.findProductAllUnitsofType(SProduct.EMPTY, SType.ScreenAd, false));
        assertTrue(LastCacheGetter.isFilterByRate(SType.Video));
    }
}
