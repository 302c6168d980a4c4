package com.quavoto.plugins;

import com.quavoto.plugin.func.ParamControlManager;
import com.quavoto.plugin.helper.SpUtils;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Play state of the ads: daily play counts (kept in SharedPreferences), which types are playing
 * now, and when a video was last replaced by an interstitial.
 */
public class PluginStatusControl {
    /**
     * A plain HashMap; only the synchronized checkIsPlaying and setPlayStatus touch it.
     */
    private static HashMap<SType, Boolean> mPlayStatus = new HashMap<>();
    /**
     * 0 means no conversion yet, so the first interval check always passes.
     */
    private static long mLastVideoConvertToScreenAdTime = 0;

    /**
     * Today's date, part of every count key so counts start from 0 each day.
     */
    private static String getToday() {
        // Uses the device's default time zone, so counts roll over at local midnight. A new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String getPosKey(int position) {
        return "played_pos_" + getToday() + "_" + position;
    }

    private static String getUnitKey(ControlItem item) {
        // Items that share product, type and unit id share one daily count.
        return "played_unit_" + getToday() + "_" + item.mProduct + "_" + item.mType + "_" + item.mUnitParam;
    }

    /**
     * True when the unit has no daily limit or has been played fewer times today than its limit.
     */
    public static boolean checkCanPlayToday(ControlItem item) {
        // A limit of zero or less means unlimited.
        if (item.mMaxPlayTimeLimitToday <= 0) {
            return true;
        }
        // Keys from earlier days stay in the prefs but are never read again.
        return SpUtils.getIntFromSp(getUnitKey(item), 0) < item.mMaxPlayTimeLimitToday;
    }

    public static int getPlayedTimesToday(int position) {
        return SpUtils.getIntFromSp(getPosKey(position), 0);
    }

    /**
     * Counts one play today for the position and for the unit.
     */
    public static synchronized void addPlayedTimesToday(int position, ControlItem item) {
        // The read-then-write is done under the class lock, so two concurrent plays do not lose an
        // increment.
        String posKey = getPosKey(position);
        SpUtils.setIntToSp(posKey, SpUtils.getIntFromSp(posKey, 0) + 1);
        String unitKey = getUnitKey(item);
        SpUtils.setIntToSp(unitKey, SpUtils.getIntFromSp(unitKey, 0) + 1);
    }

    public static synchronized boolean checkIsPlaying(SType type) {
        Boolean playing = mPlayStatus.get(type);
        return playing != null && playing;
    }

    public static synchronized void setPlayStatus(SType type, boolean playing) {
        mPlayStatus.put(type, playing);
    }

    /**
     * True when no interstitial has stood in for a video within the last video_convert_interval
     * seconds.
     */
    public static boolean checkCanAutoConvertVideoToScreenAd_SDK() {
        // Falls back to 60 s when the param is missing or not a whole number.
        long interval = 60;
        try {
            interval = Long.parseLong(ParamControlManager.getParam("video_convert_interval", "60").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an interval of 60, a conversion 30 s ago gives 30000 < 60000, so the result is
        // false.
        return System.currentTimeMillis() - mLastVideoConvertToScreenAdTime >= interval * 1000;
    }

    public static void setmLastVideoConvertToScreenAdTime_SDK() {
        mLastVideoConvertToScreenAdTime = System.currentTimeMillis();
    }
}
