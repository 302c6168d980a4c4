// Stand-in for the TorchAd SDK's AppContext: hands out the context that TorchAd.initSdk kept.
package com.ak.base.context;

import android.content.Context;

public final class AppContext {

    private static volatile Context sContext;

    private AppContext() {
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Called by TorchAd.initSdk.
     */
    public static void setContext(Context context) {
        sContext = context;
    }
}
