/*
 * Turns each LogBase event into a console line and a small JSON report for a server. Every
 * callback funnels into sendToServer with a provider name, the numeric SType code, a slot position
 * and a result word. Load events pass -1 as the position because they have no slot. Sending is
 * gated by AppConfig.isSendAdLog and runs on a new background thread per event, so callers do not
 * wait on the network.
 */
package com.quavoto.plugins.log;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.PropertyHelper;
import com.quavoto.plugin.net.NetConnect;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import org.json.JSONObject;

/**
 * @Function: 记录服务器统计日志
 **/
public class ServerLog extends LogBase {

    @Override
    public void onStartLoadLog(SProduct product, SType type) {
        LogHelper.printE("发送广告加载日志:[" + product + ", " + type + "]");
        sendToServer(product.getProductName(), type.getVal(), -1, "init");
    }

    @Override
    public void onLoadResultLog(ControlItem data, boolean result, String message) {
        LogHelper.printE("发送广告加载结果日志:[" + data.mProduct + ", " + data.mType + ", " + data.mUnitParam + ", " + result + ", " + message + "]");
        // A successful load reports "loaded"; a failed one forwards the caller's message as the
        // result.
        sendToServer(data.mProduct.getProductName(), data.mType.getVal(), -1, result ? "loaded" : message);
    }

    @Override
    public void onAdPlayStartLog(int position, ControlItem data) {
        LogHelper.printE("发送广告开始播放日志:[" + data.mProduct + ", " + data.mType + ", " + data.mUnitParam + ", " + position + "]");
        sendToServer(data.mProduct.getProductName(), data.mType.getVal(), position, "play");
    }

    @Override
    public void onAdPlayResultLog(int position, ControlItem data, String result) {
        LogHelper.printE("发送广告播放结果日志:[" + data.mProduct + ", " + data.mType + ", " + data.mUnitParam + ", " + position + ", " + result + "]");
        sendToServer(data.mProduct.getProductName(), data.mType.getVal(), position, result);
    }

    @Override
    public void onClickPlayVideoAdLog(int position) {
        LogHelper.printE("发送视频点击日志:[" + position + "]");
        // Clicks carry no ControlItem, so they report the Video type code (1) and the fixed result
        // "video".
        sendToServer("", SType.Video.getVal(), position, "video");
    }

    /**
     * Fire and forget: the response is only logged, and any exception from building the JSON or
     * the request is printed and dropped, so no event is retried.
     */
    private void sendToServer(String channel, int type, int site, String result) {
        if (!AppConfig.isSendAdLog) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("ad_ver", 1);
                    params.put("channel", channel);
                    params.put("type", type);
                    params.put("site", site);
                    params.put("result", result);

                    // The target URL is read from the ad_log_url config entry on every send.
                    String ret = NetConnect.doExecute(PropertyHelper.readConfig(AppConfig.getContext(), "ad_log_url", ""), params);
                    LogHelper.printE("send log result:" + ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }
}
