/*
 * Keeps key/value control parameters taken from JSON objects in one static map that lasts for the
 * process; onGotParams fills it and getParam reads it.
 */
package com.quavoto.plugin.func;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ParamControlManager {
    private static HashMap<String, String> controlParams = new HashMap<>();

    public static void onGotParams(JSONObject jo) {
        if (jo == null) {
            return;
        }
        try {
            Iterator<String> keys = jo.keys();
            String key, value;
            while (keys.hasNext()) {
                key = keys.next();
                // optString turns numbers, booleans and nested values into their string form, so
                // every stored value is a String. A key already present is overwritten, and keys
                // missing from this object keep their old values.
                value = jo.optString(key);
                controlParams.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getParam(String name, String default_value) {
        try {
            // A stored empty string is returned as it is; the default applies only when the key
            // was never received.
            if (controlParams.containsKey(name)) {
                return controlParams.get(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return default_value;
    }
}
