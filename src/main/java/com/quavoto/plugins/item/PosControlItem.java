package com.quavoto.plugins.item;

import android.text.TextUtils;

import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rules for one ad position: the type to play, a forced vendor, a rate and a daily limit.
 */
public class PosControlItem {
    public int mPosition;
    public SType mType = SType.Fault;
    public SProduct mForceProduct = SProduct.EMPTY;
    /**
     * Percent from 0 to 100.
     */
    public int mRate = 100;
    /**
     * Daily limit at this position; 0 means none.
     */
    public int mMaxLimitToday = 0;

    /**
     * Reads one entry of the "convert" list; "pos" may hold several comma-separated positions,
     * giving one item each. Returns null when the entry is malformed.
     */
    public static List<PosControlItem> convertFromJson(JSONObject entry) {
        if (entry == null) {
            return null;
        }
        try {
            // optString gives the fallback "" for a missing key, so these values are never null.
            String pos = entry.optString("pos", "").trim();
            if (TextUtils.isEmpty(pos)) {
                return null;
            }
            String typeStr = entry.optString("ad_type", "").trim();
            // A missing ad_type gives Fault. A non-numeric one throws and the whole entry becomes
            // null.
            SType type = TextUtils.isEmpty(typeStr) ? SType.Fault : SType.getType(Integer.parseInt(typeStr));
            SProduct product = SProduct.getTypeByName(entry.optString("ad_source", "").trim());
            String rateStr = entry.optString("rate", "").trim();
            // The range is not checked, so a rate outside 0–100 is kept as given.
            int rate = TextUtils.isEmpty(rateStr) ? 100 : Integer.parseInt(rateStr);
            String numStr = entry.optString("ad_num", "").trim();
            int num = TextUtils.isEmpty(numStr) ? 0 : Integer.parseInt(numStr);

            List<PosControlItem> list = new ArrayList<>();
            // pos "2,,5" gives two items, for positions 2 and 5, with the same settings. pos ","
            // gives an empty list.
            for (String p : pos.split(",")) {
                if (TextUtils.isEmpty(p.trim())) {
                    continue;
                }
                PosControlItem item = new PosControlItem();
                // One bad piece, as in "2,a", makes the whole entry null rather than a partial
                // list.
                item.mPosition = Integer.parseInt(p.trim());
                item.mType = type;
                item.mForceProduct = product;
                item.mRate = rate;
                item.mMaxLimitToday = num;
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
