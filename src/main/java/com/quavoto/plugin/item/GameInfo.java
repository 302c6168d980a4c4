package com.quavoto.plugin.item;

/**
 * Identity of the game build, filled by Tools.readGameInfo().
 */
public class GameInfo {
    public String sign;
    /**
     * A number here, while channelId is text; it goes into the request JSON as a number.
     */
    public int appId;
    public String channelId;
    public int versionCode;
    public String versionName;
}
