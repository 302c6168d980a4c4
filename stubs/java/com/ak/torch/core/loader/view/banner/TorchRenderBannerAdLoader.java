// Stand-in for the TorchAd SDK's banner loader: a successful load puts a plain placeholder ad
// view into the container, answers onAdLoadSuccess and then shows it (onAdShow).
package com.ak.torch.core.loader.view.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.RenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderBannerAdLoader extends RenderAdLoader {

    private final ViewGroup mContainer;
    private final TorchAdViewLoaderListener mListener;

    public TorchRenderBannerAdLoader(Activity activity, TorchAdSpace space, ViewGroup container,
            TorchAdViewLoaderListener listener) {
        super(activity, space);
        mContainer = container;
        mListener = listener;
    }

    @Override
    protected void answerLoadSuccess(String id) {
        if (mContainer != null) {
            TextView adView = new TextView(mContainer.getContext());
            adView.setText("Ad");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.BLACK);
            adView.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
            mContainer.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            Log.w("TorchAd", "banner has no container to put its view into");
        }
        mListener.onAdLoadSuccess(id);
        // A banner is shown as soon as it is loaded.
        show();
    }

    @Override
    protected void answerLoadFailed(int errCode, String errMsg) {
        mListener.onAdLoadFailed(errCode, errMsg);
    }

    @Override
    protected void answerShow() {
        mListener.onAdShow();
    }
}
