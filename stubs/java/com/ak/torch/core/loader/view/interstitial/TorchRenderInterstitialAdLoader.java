// Stand-in for the TorchAd SDK's interstitial loader: showing answers onAdShow then onAdClose.
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.RenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader extends RenderAdLoader {

    private final TorchAdViewLoaderListener mListener;

    public TorchRenderInterstitialAdLoader(Activity activity, TorchAdSpace space,
            TorchAdViewLoaderListener listener) {
        super(activity, space);
        mListener = listener;
    }

    @Override
    protected void answerLoadSuccess(String id) {
        mListener.onAdLoadSuccess(id);
    }

    @Override
    protected void answerLoadFailed(int errCode, String errMsg) {
        mListener.onAdLoadFailed(errCode, errMsg);
    }

    @Override
    protected void answerShow() {
        mListener.onAdShow();
        mListener.onAdClose();
    }
}
