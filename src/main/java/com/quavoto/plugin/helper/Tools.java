/*
 * Gathers device, screen and app details for the plugin: a persistent random user id, screen size
 * and orientation, phone and network fields, and app id, channel and version info from the
 * apk_info.cnf asset and the package manager. Phone and game details are read in separate try
 * blocks, so one failing source leaves the others filled. Game info is built once and cached in a
 * static field. Small helpers look up resource ids by name.
 */
package com.quavoto.plugin.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavoto.plugin.item.GameInfo;
import com.quavoto.plugin.item.PhoneInfo;
import com.quavoto.plugin.util.LogHelper;

import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class Tools {
    /**
     * Set by readGameInfo on its first call and never refreshed, even when some reads failed and
     * the result is only partly filled.
     */
    private static GameInfo mGameInfo = null;

    public static synchronized String createUserIdentifier() {
        String key = "user_indetifier";
        String val = DataFileUtil.readFromFile(key, "");
        // The method is synchronized so two threads cannot both find no id and save different
        // UUIDs. Once saved, the same id is read back from the data file on later calls.
        if (TextUtils.isEmpty(val)) {
            val = UUID.randomUUID().toString();
            DataFileUtil.saveToFile(key, val);
        }
        return val;
    }

    public static DisplayMetrics getScreenSize() {
        Context context = AppConfig.getContext();
        if (context == null) {
            // An empty DisplayMetrics has width and height 0, which getScreenDirect reports as 1.
            return new DisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenDirect() {
        DisplayMetrics dm = getScreenSize();
        if (dm == null) {
            return 1;
        }
        // Returns 0 for landscape and 1 for portrait or square: 1920x1080 gives 0, and 1080x1920
        // gives 1.
        if (dm.widthPixels > dm.heightPixels) {
            return 0;
        } else {
            return 1;
        }
    }

    public static PhoneInfo readPhoneInfo() {
        PhoneInfo pi = new PhoneInfo();

        pi.uuid = Tools.createUserIdentifier();

        try {
            Locale l = Locale.getDefault();
            pi.country = l.getCountry();
            pi.language = l.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failure in any of these calls, such as a missing permission, skips the remaining
            // telephony fields but not the later blocks.
            TelephonyManager tm = (TelephonyManager) AppConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            pi.operate = tm.getSimOperatorName();
            pi.imei = tm.getDeviceId();
            pi.imsi = tm.getSubscriberId();
            pi.iccid = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pi.device = Build.MODEL;
        } catch (Exception  e) {
            e.printStackTrace();
        }

        try {
            pi.androidId = Settings.Secure.getString(AppConfig.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null, the call throws, and net
            // stays unset.
            pi.net = cm.getActiveNetworkInfo().getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static GameInfo readGameInfo() {
        if (mGameInfo != null) {
            return mGameInfo;
        }
        GameInfo gi = new GameInfo();
        gi.sign = "1";
        {
            String data = DataFileUtil.readToString(AppConfig.getContext(), "apk_info.cnf");
            LogHelper.printE(data);
            Properties p = new Properties();
            try {
                p.load(new StringReader(data));
                // A missing or non-numeric appId throws here, which also skips reading channelId
                // below; neither is then set by this block.
                gi.appId = Integer.parseInt(p.getProperty("appId"));
                LogHelper.printE("appId="+gi.appId);
                gi.channelId = p.getProperty("channelId");
                LogHelper.printE("channel_id="+gi.channelId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.printE("get game info ex:" + e.getMessage());
            }

            try {
                Context ctx = AppConfig.getContext();
                PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                gi.versionCode = packInfo.versionCode;
                LogHelper.printE("versionCode="+gi.versionCode);
                gi.versionName = packInfo.versionName;
                LogHelper.printE("versionName="+gi.versionName);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.printE("get pack info ex:" + e.getMessage());
            }

        }
        mGameInfo = gi;
        return mGameInfo;
    }

    public static int getId(Context context, String name) {
        // getIdentifier returns 0 when the app package has no resource of that name and type; the
        // two helpers below behave the same way.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

}
