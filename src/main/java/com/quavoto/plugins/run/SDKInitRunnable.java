/*
 * Fetches the ad configuration and passes it to the plugin's managers. It posts {"ad_ver":1} to
 * the URL read under "ad_config_url", with a saved or bundled copy as fallback. It then sets the
 * log-sending flag, passes "params" to ParamControlManager and "data" to PluginControlDataCenter,
 * and always calls the result callback when run ends.
 */
package com.quavoto.plugins.run;

import android.text.TextUtils;

import com.quavoto.plugin.func.ParamControlManager;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.DataFileUtil;
import com.quavoto.plugin.helper.PropertyHelper;
import com.quavoto.plugin.helper.SpUtils;
import com.quavoto.plugin.net.NetConnect;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.PluginControlDataCenter;
import com.quavoto.plugins.callbacks.StringResultCB;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInitRunnable implements Runnable {

    private StringResultCB mInitResultCallback = null;

    public SDKInitRunnable(StringResultCB callback) {
        mInitResultCallback = callback;
    }

    @Override
    public void run() {
        try {
            //开始初始化
            JSONObject json_cfg = new JSONObject();
            json_cfg.put("ad_ver", 1);

            // A JSON reply is saved as "last_config". On an empty or non-JSON reply the saved copy
            // is used, and if that is empty too, the bundled "default_ad.cnf" is read.
            String server_config = NetConnect.doExecute(PropertyHelper.readConfig(AppConfig.getContext(), "ad_config_url", ""), json_cfg);
            LogHelper.printI("get server control:" + server_config);
            if (!TextUtils.isEmpty(server_config) && isJson(server_config)) {
                //成功存到spf里面，最为最后备份 使用
                SpUtils.setStringToSp("last_config", server_config);
            } else {
                //如果联网失败，就取之前备份
                server_config = SpUtils.getStringFromSp("last_config", "");
            }

            if (TextUtils.isEmpty(server_config)) {
                //读取默认的广告配置
                server_config = DataFileUtil.readToString(AppConfig.getContext(),
                        "default_ad.cnf");
            }

            // Throws if the chosen text is not a JSON object; the catch below logs it and no
            // config is applied.
            JSONObject json = new JSONObject(server_config);

            JSONObject json_data = json.optJSONObject("data");

            // Log sending stays on when "ad_swith" is missing; any other value than 1 turns it
            // off.
            AppConfig.isSendAdLog = json.optInt("ad_swith", 1) == 1;
            ParamControlManager.onGotParams(json.optJSONObject("params"));

            PluginControlDataCenter.onGotConfig(json_data);

        } catch (Exception ex) {
            LogHelper.printE("SDKInitRunnable>>" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // In finally, so the caller hears back even after an exception; the empty string
            // carries no result.
            if (mInitResultCallback != null) mInitResultCallback.OnResult("");
        }
    }

    /**
     * A JSON array or any text that is not a JSON object counts as false.
     */
    private static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

}
