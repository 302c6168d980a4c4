/*
 * Robolectric tests of Module's load rules and of the daily play counters in PluginStatusControl.
 * Before each test, a config with two qihoo screen-ad units is fed to PluginControlDataCenter; the
 * units differ only in ad_unit and ad_num. One test drives a module whose load never answers, so
 * only the timeout can answer. The others play loaded units, or seed stored counts for yesterday,
 * and check readiness and the limits.
 */
package com.quavoto.plugins.module.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavoto.AppTestBase;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.SpUtils;
import com.quavoto.plugins.PluginControlDataCenter;
import com.quavoto.plugins.PluginStatusControl;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class ModuleTest extends AppTestBase {
    /** A qihoo module whose screen load starts but never answers. */
    static class SilentModule extends Module {
        public SProduct getProduct() {
            return SProduct.qihoo;
        }

        public boolean hasType(SType type) {
            return true;
        }

        public boolean isLoadReady(ControlItem data) {
            return false;
        }

        protected boolean doLoadScreenAd(List<ControlItem> units) {
            return true;
        }

        protected void loadAd(ControlItem data) {
        }
    }

    @Before
    public void setUpConfig() throws Exception {
        AppConfig.setContext(launch().get());
        PluginControlDataCenter.onGotConfig(new JSONObject("{\"ad_detail\":[{\"list\":["
                + "{\"ad_source\":\"qihoo\",\"ad_type\":0,\"ad_app\":\"a\",\"ad_probable\":\"1\",\"ad_unit\":\"s1\",\"ad_num\":\"0\"},"
                + "{\"ad_source\":\"qihoo\",\"ad_type\":0,\"ad_app\":\"a\",\"ad_probable\":\"1\",\"ad_unit\":\"s2\",\"ad_num\":\"1\"}]}]}"));
    }

    /** Module rule: a load that never answers gives false after 15 s and logs 'timeout'; a later result doesn't answer again. */
    @Test
    public void loadThatNeverAnswersTimesOut() throws Exception {
        List<Boolean> results = new ArrayList<>();
        SilentModule module = new SilentModule();
        module.doInitProduct(SType.ScreenAd, results::add);
        idle(14.9);
        assertTrue(results.isEmpty());
        idle(0.2);
        // Nothing by 14.9 s and exactly one false by 15.1 s, so the timeout fires between the two.
        assertEquals(List.of(false), results);
        // Awaited rather than asserted at once, since the log event need not be recorded by the
        // time the callback has run.
        await(() -> logEvents.stream().anyMatch(e -> "timeout".equals(e.optString("result"))));
        // A success arriving after the timeout must not reach the callback a second time.
        module.onUnitLoadResult(PluginControlDataCenter.findProductAllUnitsofType(SProduct.qihoo, SType.ScreenAd, true).get(0), true, "late");
        assertEquals(List.of(false), results);
    }

    /** Module rule: a played unit is reloaded at once, unless it reached today's limit. */
    @Test
    public void unitIsReloadedAfterPlayUnlessAtLimit() throws Exception {
        Module qihoo = SProduct.qihoo.getModule();
        List<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(SProduct.qihoo, SType.ScreenAd, true);
        // The test starts no load itself, so both units have to become ready from the module's own
        // loading after the config.
        await(() -> qihoo.isLoadReady(units.get(0)) && qihoo.isLoadReady(units.get(1)));
        for (ControlItem unit : units) {
            AtomicReference<Boolean> played = new AtomicReference<>();
            qihoo.playScreenAd(5, unit, played::set);
            // Compared to true, not with assertTrue, so a callback that never ran (null) fails
            // here as well.
            assertEquals(true, played.get());
            // Playing uses up the loaded ad, so the unit is no longer ready.
            assertFalse(qihoo.isLoadReady(unit));
        }
        idle(0);
        // idle(0) only runs work already posted, so the first unit was reloaded with no delay.
        assertTrue(qihoo.isLoadReady(units.get(0)));
        idle(5);
        // Still not ready 5 s later; since ad_num is the only config difference between the units,
        // it decides this.
        assertFalse(qihoo.isLoadReady(units.get(1)));
    }

    /** Daily limits: unit and position counts stop at the limit; counts of an earlier day don't count. */
    @Test
    public void dailyLimitsStopAtLimitAndStartAgainOnNewDay() {
        ControlItem unit = new ControlItem();
        unit.mProduct = SProduct.qihoo;
        unit.mType = SType.ScreenAd;
        unit.mUnitParam = "u";
        unit.mMaxPlayTimeLimitToday = 2;
        // Stamps 24 h ago as yyyyMMdd; counts of 5 stored under that date would pass the limit of
        // 2 if they were counted.
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        SpUtils.setIntToSp("played_unit_" + yesterday + "_qihoo_ScreenAd_u", 5);
        SpUtils.setIntToSp("played_pos_" + yesterday + "_7", 5);
        assertTrue(PluginStatusControl.checkCanPlayToday(unit));
        assertEquals(0, PluginStatusControl.getPlayedTimesToday(7));
        // One call counts a play for both position 7 and the unit.
        PluginStatusControl.addPlayedTimesToday(7, unit);
        assertTrue(PluginStatusControl.checkCanPlayToday(unit));
        PluginStatusControl.addPlayedTimesToday(7, unit);
        // The second play makes the count equal the limit of 2, which already forbids play.
        assertFalse(PluginStatusControl.checkCanPlayToday(unit));
        assertEquals(2, PluginStatusControl.getPlayedTimesToday(7));
    }
}
