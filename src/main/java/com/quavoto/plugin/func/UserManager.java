/*
 * Sends the user login request on a background thread and keeps the returned user data in the
 * shared data file, where the uid and registration time are read back from. The login URL comes
 * from the apk_info.cnf asset, and the reply's data object is saved under the key user_info.
 */
package com.quavoto.plugin.func;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.DataFileUtil;
import com.quavoto.plugin.helper.PropertyHelper;
import com.quavoto.plugin.net.NetConnect;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.callbacks.StringResultCB;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UserManager {

    /**
     * Set while a login thread runs. A call that finds it set returns at once, and its callback is
     * never invoked.
     */
    private static AtomicBoolean mLoginFlag = new AtomicBoolean(false);

    public static void userLogin(final StringResultCB callback) {
        if (mLoginFlag.get()) {
            return;
        }
        mLoginFlag.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.printE("login start");
                    JSONObject param = new JSONObject();
                    final String loginUrl = PropertyHelper.readConfig(AppConfig.getContext(), "login_url", "");
                    // An empty JSON object is sent as the request parameters.
                    String rval = NetConnect.doExecute(loginUrl, param);
                    JSONObject json = new JSONObject(rval);
                    json = json.optJSONObject("data");
                    if (json != null) {
                        // Only the data object is saved. The callback still gets the whole raw
                        // reply, even when data is missing.
                        saveUserInfo(json);
                    }
                    if (callback != null) {
                        // Callbacks run on this background thread, not on the caller's thread.
                        callback.OnResult(rval);
                    }
                } catch (Exception e) {
                    LogHelper.printE("login ex:" + e.getMessage());
                    e.printStackTrace();
                    // A failed request or a non-JSON reply answers "", so the caller learns of it.
                    if (callback != null) {
                        callback.OnResult("");
                    }
                } finally {
                    // Cleared in every outcome so that a later call can log in again.
                    mLoginFlag.set(false);
                }
            }
        }).start();
    }

    public static String getUID() {
        try {
            // With nothing saved, the default "" fails to parse as JSON. The exception is caught
            // and "" comes back, the same as for a saved reply without a uid.
            String value = DataFileUtil.readFromFile("user_info", "");
            JSONObject json = new JSONObject(value);
            return json.optString("uid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRegTime() {
        try {
            String value = DataFileUtil.readFromFile("user_info", "");
            JSONObject json = new JSONObject(value);
            return json.optString("regTime", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveUserInfo(JSONObject json) {
        try {
            DataFileUtil.saveToFile("user_info", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
