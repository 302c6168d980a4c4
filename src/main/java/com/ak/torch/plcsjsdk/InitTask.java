package com.ak.torch.plcsjsdk;

/**
 * Configures the CSJ ad manager with the app id, then marks the SDK as initialized.
 */
public class InitTask implements Runnable {
    private final String mAppId;

    public InitTask(String appId) {
        mAppId = appId;
    }

    /**
     * The flag stays false when configuring fails, so a later CSJConfig.init tries again.
     */
    @Override
    public void run() {
        try {
            // The flag is set only after configure returns without throwing, so anyone who sees
            // true can use the configured manager.
            CSJConfig.configure(CSJConfig.getAdManager(), mAppId);
            CSJConfig.initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
