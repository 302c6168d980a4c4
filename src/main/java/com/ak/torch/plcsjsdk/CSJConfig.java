/*
 * Plugin configuration for the bytedance ad SDK: it reports a fixed SDK type and version, hands
 * initialization to TaskExecutor as an InitTask, and obtains and sets up the SDK's ad manager from
 * the application context.
 */
package com.ak.torch.plcsjsdk;

import com.ak.base.context.AppContext;
import com.ak.common.task.TaskExecutor;
import com.ak.torch.base.config.PluginConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

public class CSJConfig extends PluginConfig {

    /**
     * Checked by init; once true, init returns without scheduling another task.
     */
    public static boolean initialized = false;

    @Override
    public final int getSdkType() {
        return 512;
    }

    @Override
    public final String getSdkVersion() {
        return "1.4.1036";
    }

    /**
     * Schedules SDK initialization unless it has already been done.
     */
    public static void init(String appId) {
        if (initialized)
            return;
        TaskExecutor.execute(new InitTask(appId));
    }

    public static TTAdManager getAdManager() {
        return TTAdManagerFactory.getInstance(AppContext.getContext());
    }

    /**
     * Asks for permissions if needed, then sets the app id and names the manager after the
     * application's package.
     */
    public static void configure(TTAdManager adManager, String appId) {
        adManager.requestPermissionIfNecessary(AppContext.getContext());
        adManager.setAppId(appId);
        adManager.setName(AppContext.getContext().getPackageName());
    }

}
