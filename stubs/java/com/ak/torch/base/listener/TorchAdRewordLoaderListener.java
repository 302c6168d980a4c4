// Stand-in for the TorchAd SDK's TorchAdRewordLoaderListener: load and play events of a
// rewarded video ad.
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener {

    void onAdLoadSuccess(String id);

    void onAdLoadFailed(int errCode, String errMsg);

    void onAdShow();

    void onAdVideoPlay();

    void onAdVideoStop();

    void onAdClick();

    void onAdClose(boolean isCompletePlay);
}
