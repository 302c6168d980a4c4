// Stand-in for the TorchAd SDK's rewarded video loader: showing answers onAdShow,
// onAdVideoPlay, onAdVideoStop and onAdClose(true).
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.RenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader extends RenderAdLoader {

    private final TorchAdRewordLoaderListener mListener;

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace space,
            TorchAdRewordLoaderListener listener) {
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
        mListener.onAdVideoPlay();
        mListener.onAdVideoStop();
        mListener.onAdClose(true);
    }
}
