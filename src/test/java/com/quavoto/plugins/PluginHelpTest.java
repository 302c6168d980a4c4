/*
 * Tests how PluginHelp.findNextPushItem picks an ad unit among those configured through
 * PluginControlDataCenter.onGotConfig. load builds an ad_detail list from PlayTest.unit strings
 * and runs one idle pass so the units start loading. pick queries a position and a type, and its
 * last flag marks the pick as played at once.
 */
package com.quavoto.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quavoto.plugins.PlayTest.unit;

import com.ak.torch.shell.TorchAd;
import com.quavoto.AppTestBase;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import org.json.JSONObject;
import org.junit.Test;

public class PluginHelpTest extends AppTestBase {
    /**
     * y is limited to position 2 yet is still picked with this position, so Integer.MAX_VALUE
     * passes the position check.
     */
    private static final int ANY = Integer.MAX_VALUE;

    private static void load(int popType, String units) throws Exception {
        AppConfig.setContext(launch().get());
        PluginControlDataCenter.onGotConfig(new JSONObject(("{'ad_detail':[{'pop_type':" + popType
                + ",'list':[" + units + "]}]}").replace(",]", "]").replace('\'', '"')));
        idle(1);
    }

    private static ControlItem pick(int position, SType type, boolean now) {
        return PluginHelp.findNextPushItem(position, SProduct.EMPTY, type, now);
    }

    /** Rate mode never picks a rate-0 unit and answers null when all rates are 0. */
    @Test
    public void rateModeNeverPicksRateZeroUnit() throws Exception {
        load(0, unit(0, "s0", 0, 0, "") + unit(0, "s1", 1, 0, "") + unit(1, "v0", 0, 0, "") + unit(1, "v1", 0, 0, ""));
        assertTrue(PluginControlDataCenter.findProductAllUnitsofType(SProduct.EMPTY, SType.ScreenAd, true)
                .stream().allMatch(c -> c.mProduct.getModule().isLoadReady(c)));
        // Video units load and count as playable even though both have rate 0; only the rate-mode
        // pick below rejects them.
        assertTrue(PluginHelp.checkCanPlay(SType.Video));
        // s1 is the only screen unit with a rate above 0, so it must win.
        assertEquals("s1", pick(ANY, SType.ScreenAd, true).mUnitParam);
        assertNull(pick(ANY, SType.Video, true));
    }

    /** Weight mode picks the lowest weight and raises it only when played at once. */
    @Test
    public void weightModePicksLowestWeightAndRaisesItOnPlay() throws Exception {
        load(1, unit(0, "a", 100, 0, "") + unit(0, "b", 100, 0, ""));
        assertEquals("a", pick(ANY, SType.ScreenAd, false).mUnitParam);
        ControlItem a = pick(ANY, SType.ScreenAd, true);
        assertEquals("a", a.mUnitParam);
        // One immediate pick raises a to weight 1, so the next immediate pick moves to b, which is
        // now the lowest.
        assertEquals(1, a.mWeight);
        assertEquals("b", pick(ANY, SType.ScreenAd, true).mUnitParam);
    }

    /** A unit not allowed at the position, or not ready, is passed over. */
    @Test
    public void unitNotAllowedAtPositionOrNotReadyIsPassedOver() throws Exception {
        // With the next load failing, x is left unready, and y is allowed only at position 2, so
        // position 1 finds nothing.
        TorchAd.failNextLoad(1, "no fill");
        load(1, unit(0, "x", 100, 0, "") + unit(0, "y", 100, 0, "2"));
        assertNull(pick(1, SType.ScreenAd, false));
        assertEquals("y", pick(2, SType.ScreenAd, false).mUnitParam);
        assertEquals("y", pick(ANY, SType.ScreenAd, false).mUnitParam);
    }
}
