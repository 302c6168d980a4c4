package com.quavoto.plugin.item;

/**
 * Identity of the device, filled by Tools.readPhoneInfo().
 */
public class PhoneInfo {
    /**
     * NetConnect.addIdentity puts every one of these fields into each request.
     */
    public String uuid;
    public String country;
    public String language;
    public String operate;
    public String imei;
    public String imsi;
    public String iccid;
    public String device;
    public String androidId;
    public String net;
}
