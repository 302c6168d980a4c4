/*
 * Connects the Torch ad SDK to the plugin's Module framework for three ad types: interstitial
 * screen ads, rewarded videos and banners. Loading creates one SDK loader per ControlItem, stores
 * it with setVdView and starts it through loadAd. Later calls fetch the same loader back with
 * getAdView to check readiness or to show it. The SDK listener callbacks become the base class
 * reports onUnitLoadResult, onAdPlaySuc and onAdPlayFail, each tied to the item its loader was
 * made for. The single instance starts the SDK on the first getInstance call.
 */
package com.quavoto.module.products;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.BannerUtil;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;

import java.util.List;

public class QihooModule extends Module {
    /**
     * Created lazily by getInstance, whose constructor runs the SDK initialisation, so the SDK is
     * set up once for as long as this field holds the instance.
     */
    private static QihooModule _instance = null;

    private QihooModule() {
        ProductConfig config = getConfig();
        // The product config and getActivity must already be available when getInstance is first
        // called, because both are read here before any loader is requested.
        TorchAd.initSdk(getActivity(), config.mAppId, true, true);
    }

    public static Module getInstance() {
        if (_instance == null) {
            _instance = new QihooModule();
        }
        return _instance;
    }

    @Override
    public SProduct getProduct() {
        return SProduct.qihoo;
    }

    @Override
    public boolean isLoadReady(ControlItem data) {
        // Screen and video ads ask their stored loader whether an ad is ready. A banner has no
        // loader check here and uses the status the base class keeps for the item instead. A type
        // with no stored loader, or any other type, counts as not ready.
        switch (data.mType) {
            case ScreenAd: {
                TorchRenderInterstitialAdLoader screenAd = (TorchRenderInterstitialAdLoader) getAdView(data);
                if (screenAd == null) {
                    return false;
                }
                return screenAd.isReady();
            }
            case Video: {
                TorchRenderRewardAdLoader videoAd = (TorchRenderRewardAdLoader) getAdView(data);
                if (videoAd == null) {
                    return false;
                }
                return videoAd.isReady();
            }
            case Banner: {
                return getAdStatus(data);
            }
            default:
                return false;
        }
    }

    @Override
    public boolean hasType(SType type) {
        // Lists the same three types that isLoadReady and loadAd handle. Adding a type here needs
        // matching branches there and its own load and play methods.
        switch (type) {
            case ScreenAd:
            case Video:
            case Banner:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean doLoadScreenAd(List<ControlItem> units) {
        // Returns false only for a null or empty list. Otherwise it returns true at once, because
        // each unit's real outcome arrives later through onUnitLoadResult in its listener.
        if (units == null || units.isEmpty()) {
            return false;
        }
        for (int i = 0; i < units.size(); i++) {
            // Captured as final so each anonymous listener reports against its own unit, even
            // after the loop has moved on to the next one.
            final ControlItem item = units.get(i);
            LogHelper.printI("doLoadScreenAd>> " + item.mUnitParam);
            TorchRenderInterstitialAdLoader adLoader = TorchAd.getRenderInterstitialAdLoader(getActivity(),
                    new TorchAdSpace(item.mUnitParam), new TorchAdViewLoaderListener() {
                        @Override
                        public void onAdShow() {
                            println("onAdShow");
                        }

                        @Override
                        public void onAdClose() {
                            println("onAdClose");
                            // A screen ad counts as played when it is closed, not when it is
                            // shown, so success reaches the base class only after the ad is
                            // dismissed.
                            onAdPlaySuc(item);
                        }

                        @Override
                        public void onAdClick() {
                            println("onAdClick");
                        }

                        @Override
                        public void onAdLoadSuccess(String id) {
                            println("onAdLoadSuccess");
                            // A successful load passes the SDK's id along with the result.
                            onUnitLoadResult(item, true, id);
                        }

                        @Override
                        public void onAdLoadFailed(int errCode, String errMsg) {
                            println("onAdLoadFailed: " + errMsg);
                            // On failure the error message takes the id's place, and the numeric
                            // errCode is not passed on.
                            onUnitLoadResult(item, false, errMsg);
                        }
                    });
            // The loader must be stored before loadAd runs, because loadAd looks it up with
            // getAdView and does nothing when none is found.
            setVdView(item, adLoader);
            loadAd(item);
        }
        return true;
    }

    @Override
    protected boolean doPlayScreenAd(int loc, ControlItem data) {
        // Reads the loader stored during load. If the unit was never loaded there is nothing to
        // show, so the play is reported as failed with "cache error" and false is returned.
        TorchRenderInterstitialAdLoader screenAd = (TorchRenderInterstitialAdLoader) getAdView(data);
        if (screenAd == null) {
            onAdPlayFail(data, "cache error");
            return false;
        }
        // Success is not reported here; it comes later from the listener's onAdClose.
        screenAd.show();
        return true;
    }

    @Override
    protected boolean doLoadVideoAd(List<ControlItem> units) {
        if (units == null || units.isEmpty()) {
            return false;
        }
        for (int i = 0; i < units.size(); i++) {
            // Same pattern as the screen ad loop: one loader per unit, each with a listener bound
            // to its own item.
            final ControlItem item = units.get(i);
            LogHelper.printI("doLoadVideoAd>> " + item.mUnitParam);
            TorchRenderRewardAdLoader adLoader = TorchAd.getRenderRewardAdLoader(getActivity(),
                    new TorchAdSpace(item.mUnitParam), new TorchAdRewordLoaderListener() {
                        @Override
                        public void onAdLoadSuccess(String id) {
                            println("onAdLoadSuccess");
                            onUnitLoadResult(item, true, id);
                        }

                        @Override
                        public void onAdLoadFailed(int errCode, String errMsg) {
                            println("onAdLoadFailed: " + errMsg);
                            onUnitLoadResult(item, false, errMsg);
                        }

                        @Override
                        public void onAdShow() {
                            println("onAdShow");
                        }

                        @Override
                        public void onAdVideoPlay() {
                            println("onAdVideoPlay");
                        }

                        @Override
                        public void onAdVideoStop() {
                            println("onAdVideoStop");
                        }

                        @Override
                        public void onAdClick() {
                            println("onAdClick");
                        }

                        @Override
                        public void onAdClose(boolean isCompletePlay) {
                            println("onAdClose: " + isCompletePlay);
                            // A rewarded video counts as played only when the SDK says it ran to
                            // completion. Closing it early reports a failure with the reason
                            // "skip".
                            if (isCompletePlay) {
                                onAdPlaySuc(item);
                            } else {
                                onAdPlayFail(item, "skip");
                            }
                        }
                    });
            // Same order as for screen ads: store the loader first, then load it.
            setVdView(item, adLoader);
            loadAd(item);
        }
        return true;
    }

    @Override
    protected boolean doPlayVideoAd(int loc, ControlItem data) {
        TorchRenderRewardAdLoader videoAd = (TorchRenderRewardAdLoader) getAdView(data);
        if (videoAd == null) {
            onAdPlayFail(data, "cache error");
            return false;
        }
        // As with screen ads, the result comes from onAdClose, which tells a full play apart from
        // a skip.
        videoAd.show();
        return true;
    }

    @Override
    protected boolean doLoadBannerAd(List<ControlItem> units) {
        if (units == null || units.isEmpty()) {
            return false;
        }
        for (int i = 0; i < units.size(); i++) {
            final ControlItem item = units.get(i);
            // Unlike the other two types, the banner loader is given BannerUtil's container when
            // it is created.
            TorchRenderBannerAdLoader adLoader = TorchAd.getRenderBannerAdLoader(getActivity(),
                    new TorchAdSpace(item.mUnitParam), BannerUtil.getContainer(),
                    new TorchAdViewLoaderListener() {
                        @Override
                        public void onAdShow() {
                            println("onAdShow");
                            // Banners report success on onAdShow rather than on close.
                            onAdPlaySuc(item);
                        }

                        @Override
                        public void onAdClose() {
                            println("onAdClose");
                        }

                        @Override
                        public void onAdClick() {
                            println("onAdClick");
                        }

                        @Override
                        public void onAdLoadSuccess(String id) {
                            println("onAdLoadSuccess");
                            onUnitLoadResult(item, true, id);
                        }

                        @Override
                        public void onAdLoadFailed(int errCode, String errMsg) {
                            println("onAdLoadFailed: " + errMsg);
                            onUnitLoadResult(item, false, errMsg);
                        }
                    });
            setVdView(item, adLoader);
            loadAd(item);
        }

        return true;
    }

    @Override
    protected boolean doPlayBannerAd(int loc, DisplayInfo displayInfo, ControlItem data) {
        TorchRenderBannerAdLoader bannerAd = (TorchRenderBannerAdLoader) getAdView(data);
        // Without a stored loader the container is not shown.
        if (bannerAd == null) {
            onAdPlayFail(data, "cache error");
            return false;
        }
        // The banner already stands in the container since its load; it only has to be shown.
        BannerUtil.show();
        // Success is also reported here, straight after the container is shown, in addition to any
        // report from the listener's onAdShow.
        onAdPlaySuc(data);
        return true;
    }

    @Override
    protected void loadAd(ControlItem data) {
        // Starts loading the loader stored for the item, chosen by its type. A missing loader or
        // an unhandled type returns without any call, so the item gets no onUnitLoadResult for
        // that attempt.
        switch (data.mType) {
            case ScreenAd: {
                TorchRenderInterstitialAdLoader screenAd = (TorchRenderInterstitialAdLoader) getAdView(data);
                if (screenAd == null) {
                    return;
                }
                screenAd.loadAds();
                break;
            }
            case Video: {
                TorchRenderRewardAdLoader videoAd = (TorchRenderRewardAdLoader) getAdView(data);
                if (videoAd == null) {
                    return;
                }
                videoAd.loadAds();
                break;
            }
            case Banner: {
                TorchRenderBannerAdLoader bannerAd = (TorchRenderBannerAdLoader) getAdView(data);
                if (bannerAd == null) {
                    return;
                }
                bannerAd.loadAds();
                break;
            }
            default: {
            }
        }
    }
}
