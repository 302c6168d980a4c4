package com.quavoto.plugins.log;

import android.text.TextUtils;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.PropertyHelper;

/**
 * Picks the ad event logger: the server logger when apk_info.cnf sets ad_log_url, else the
 * empty one.
 */
public class LogManager {
    private static final LogBase mServerLog = new ServerLog();
    private static final LogBase mEmptyLog = new EmptyLogger();

    public static LogBase getLogger() {
        // The config is read on every call, so the choice follows its current value. Both loggers
        // are created once and shared.
        String url = PropertyHelper.readConfig(AppConfig.getContext(), "ad_log_url", "");
        if (!TextUtils.isEmpty(url)) {
            return mServerLog;
        }
        return mEmptyLog;
    }
}
