/*
 * Ad types, each with a numeric code used in logs and lookups.
 */
package com.quavoto.plugins.module;

/**
 * @Function: 广告类型（有顺序）
 **/
public enum SType {
    /**
     * Fault is declared first, so ordinal() is one higher than getVal(); use getVal and getType
     * for the numeric code.
     */
    Fault, ScreenAd, Video, Banner, Native, OpenScreen;

    /**
     * 根据id获取广告类型
     *
     * @param type id
     * @return 返回对应id的广告类型
     */
    public static SType getType(int type) {
        // Inverse of getVal: 0 to 4 map to the real types, and any other id, such as -1, gives
        // Fault.
        switch (type) {
            case 0:
                return ScreenAd;
            case 1:
                return Video;
            case 2:
                return Banner;
            case 3:
                return Native;
            case 4:
                return OpenScreen;
            default:
                return Fault;
        }
    }

    public int getVal() {
        switch (this) {
            case ScreenAd:
                return 0;
            case Video:
                return 1;
            case Banner:
                return 2;
            case Native:
                return 3;
            case OpenScreen:
                return 4;
            default:
                return -1;
        }
    }
}
