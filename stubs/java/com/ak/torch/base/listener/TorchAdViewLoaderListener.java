// Stand-in for the TorchAd SDK's TorchAdViewLoaderListener: load and display events of an
// interstitial or banner ad.
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener {

    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onAdLoadSuccess(String id);

    void onAdLoadFailed(int errCode, String errMsg);
}
