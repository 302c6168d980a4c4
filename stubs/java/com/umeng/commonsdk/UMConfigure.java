// Stand-in for the Umeng common SDK's UMConfigure: init hands on to the real analytics package
// (com.umeng.analytics:analytics) of the build.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public final class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Unlike Umeng's, this stub ignores pushSecret.
        Log.i(TAG, "init: appKey=" + appKey + ", channel=" + channel + ", deviceType=" + deviceType);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel));
    }
}
