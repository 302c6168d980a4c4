/*
 * Reads and writes int and string values in the app's private SharedPreferences file, which is
 * named after its package, using the Context from AppConfig.
 */
package com.quavoto.plugin.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static SharedPreferences getSP() {
        Context context = AppConfig.getContext();
        if (context == null) {
            // Without a context, the setters below end in a caught exception and store nothing,
            // and the getters return their default.
            return null;
        }
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setIntToSp(String key, int val) {
        try {
            SharedPreferences sp = getSP();
            // commit writes synchronously and finishes before this method returns, unlike apply.
            sp.edit().putInt(key, val).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getIntFromSp(String key, int default_value) {
        try {
            SharedPreferences sp = getSP();
            return sp.getInt(key, default_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return default_value;
    }

    public static void setStringToSp(String key, String val) {
        try {
            SharedPreferences sp = getSP();
            sp.edit().putString(key, val).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringFromSp(String key, String default_value) {
        try {
            SharedPreferences sp = getSP();
            return sp.getString(key, default_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return default_value;
    }

}
