// Stand-in for the TorchAd ad SDK's entry point: keeps the context, starts the CSJ plug-in
// config when it is present, and makes render ad loaders.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.ak.base.context.AppContext;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.reflect.InvocationTargetException;

public final class TorchAd {

    private static final String TAG = RenderAdLoader.TAG;
    private static final String CSJ_CONFIG = "com.ak.torch.plcsjsdk.CSJConfig";

    private TorchAd() {
    }

    public static void initSdk(Context context, String appId, boolean flag1, boolean flag2) {
        Log.i(TAG, "initSdk: appId=" + appId + ", " + flag1 + ", " + flag2);
        AppContext.setContext(context);
        // Plug-ins are looked up by name, so this stand-in does not depend on them.
        try {
            Class<?> config = Class.forName(CSJ_CONFIG);
            config.getMethod("init", String.class).invoke(null, appId);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "no CSJ plug-in");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "CSJ plug-in init failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "CSJ plug-in cannot be started", e);
        }
    }

    public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity,
            TorchAdSpace space, TorchAdViewLoaderListener listener) {
        return new TorchRenderInterstitialAdLoader(activity, space, listener);
    }

    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity,
            TorchAdSpace space, TorchAdRewordLoaderListener listener) {
        return new TorchRenderRewardAdLoader(activity, space, listener);
    }

    public static TorchRenderBannerAdLoader getRenderBannerAdLoader(Activity activity,
            TorchAdSpace space, ViewGroup container, TorchAdViewLoaderListener listener) {
        return new TorchRenderBannerAdLoader(activity, space, container, listener);
    }

    /**
     * Test hook: the next loadAds of any loader answers onAdLoadFailed(errCode, errMsg).
     */
    public static void failNextLoad(int errCode, String errMsg) {
        RenderAdLoader.failNextLoad(errCode, errMsg);
    }
}
