package com.quavoto.plugins.item;

import android.text.TextUtils;

import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

/**
 * One ad unit of the config: vendor, type, unit id and its limits.
 */
public class ControlItem {
    public SProduct mProduct;
    public SType mType;
    public String mUnitParam;
    public int mPriorityOrRate;
    /**
     * Zero or less means no daily limit; see PluginStatusControl.checkCanPlayToday.
     */
    public int mMaxPlayTimeLimitToday;
    /**
     * Comma-separated positions the unit may be used at; empty means any position.
     */
    public String mPos;
    public int mWeight = 0;

    /**
     * Returns whether the unit may be played at this position.
     */
    public boolean checkCanUseInPos(int position) {
        if (TextUtils.isEmpty(mPos)) {
            return true;
        }
        // For mPos "1, 3,x", position 3 matches. "x" throws, is printed and skipped.
        String[] list = mPos.split(",");
        for (String p : list) {
            try {
                if (Integer.parseInt(p.trim()) == position) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
