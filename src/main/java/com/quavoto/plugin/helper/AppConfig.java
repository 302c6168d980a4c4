/*
 * Holds process-wide flags and the Context that the helper classes use to reach files, assets,
 * preferences and system services.
 */
package com.quavoto.plugin.helper;

import android.content.Context;

import com.quavoto.plugin.util.LogHelper;

import java.lang.reflect.Method;

public class AppConfig {
    public static boolean isDebugModel = false;
    public static boolean isSendAdLog = true;

    private static Context mContext;

    public static void setContext(Context context) {
        LogHelper.printE("setContext==>" + context);
        // A context set here replaces any context found earlier by reflection.
        mContext = context;
    }

    public static Context getContext() {
        if (mContext == null) {
            // Fall back to the current Application obtained via reflection
            try {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = activityThread.getMethod("currentActivityThread");
                Object at = currentActivityThread.invoke(activityThread);
                Method getApplication = activityThread.getMethod("getApplication");
                // The Application found is cached, so the reflection runs only until it has
                // succeeded once.
                mContext = (Context) getApplication.invoke(at);
            } catch (Exception e) {

            } catch (Error e) {

            }
        }
        return mContext;
    }

}
