/*
 * Parses the apk_info.cnf asset as a properties file on every call, with no caching, and looks up
 * single config keys in it.
 */
package com.quavoto.plugin.helper;

import android.content.Context;

import java.io.StringReader;
import java.util.Properties;

public class PropertyHelper {
    public static Properties readProperty(Context ctx) {
        String data = DataFileUtil.readToString(
                (ctx == null ? AppConfig.getContext() : ctx), "apk_info.cnf");
        Properties p = new Properties();
        try {
            // If the asset could not be read, data is null and this load throws. The exception is
            // caught and an empty Properties is returned, so readConfig falls back to defVal.
            p.load(new StringReader(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public static String readConfig(Context ctx, String key, String defVal) {
        Properties p = readProperty(ctx);
        if (p == null) {
            return defVal;
        }
        return p.getProperty(key, defVal);
    }
}
