// Stand-in for the CSJ ad SDK's TTAdManager: keeps the app id and name it is given and logs
// the calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    private static final String TAG = "TTAdSdk";

    private volatile String mAppId;
    private volatile String mName;

    TTAdManager() {
    }

    public void requestPermissionIfNecessary(Context context) {
        Log.i(TAG, "requestPermissionIfNecessary: " + context);
    }

    /**
     * Only logs here; the CSJ SDK asks the user for permissions.
     */
    public void setAppId(String appId) {
        Log.i(TAG, "setAppId: " + appId);
        mAppId = appId;
    }

    public void setName(String name) {
        Log.i(TAG, "setName: " + name);
        mName = name;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getName() {
        return mName;
    }
}
