/*
 * Sends one JSON POST per call and hands back the reply body as text. Before sending, addIdentity
 * writes device fields from Tools.readPhoneInfo() and game fields from Tools.readGameInfo() into
 * the caller's own JSONObject, so that object carries them after the call. Every failure is logged
 * and turned into "", so a caller cannot tell an empty 200 body from an error. The call blocks its
 * thread; on Android's main thread the connection throws, which also ends as "".
 */
package com.quavoto.plugin.net;

import android.text.TextUtils;

import com.quavoto.plugin.helper.DataFileUtil;
import com.quavoto.plugin.helper.Tools;
import com.quavoto.plugin.item.GameInfo;
import com.quavoto.plugin.item.PhoneInfo;
import com.quavoto.plugin.util.LogHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts JSON requests to the plugin's servers.
 */
public class NetConnect {
    /**
     * Used for the connect and for each read separately, so one call can wait longer than 10 s in
     * total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Adds the device and game identity to param, POSTs it as UTF-8 JSON to url and returns the
     * response body. Returns "" when url is empty, the request fails or the status is not 200.
     */
    public static String doExecute(String url, JSONObject param) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            // Runs before any connection, so an exception while reading the identity sends nothing
            // and returns "".
            addIdentity(param);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(param.toString().getBytes("utf-8"));
            out.flush();
            // The body is written and closed before getResponseCode(), which then completes the
            // request.
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as failure.
            if (code != HttpURLConnection.HTTP_OK) {
                LogHelper.printE("doExecute " + url + " status:" + code);
                return "";
            }
            byte[] body = DataFileUtil.read(conn.getInputStream());
            return body == null ? "" : new String(body, "utf-8");
        } catch (Exception e) {
            LogHelper.printE("doExecute ex:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after an exception.
        return "";
    }

    /**
     * Puts the fields of Tools.readPhoneInfo() and Tools.readGameInfo() into param.
     */
    private static void addIdentity(JSONObject param) throws Exception {
        PhoneInfo pi = Tools.readPhoneInfo();
        // With Android's JSONObject, putting a null value removes the key, so identity fields that
        // are null are left out of the request rather than sent as null.
        param.put("uuid", pi.uuid);
        param.put("country", pi.country);
        param.put("language", pi.language);
        param.put("operate", pi.operate);
        param.put("imei", pi.imei);
        param.put("imsi", pi.imsi);
        param.put("iccid", pi.iccid);
        param.put("device", pi.device);
        param.put("androidId", pi.androidId);
        param.put("net", pi.net);

        GameInfo gi = Tools.readGameInfo();
        param.put("sign", gi.sign);
        param.put("appId", gi.appId);
        param.put("channelId", gi.channelId);
        param.put("versionCode", gi.versionCode);
        param.put("versionName", gi.versionName);
    }
}
