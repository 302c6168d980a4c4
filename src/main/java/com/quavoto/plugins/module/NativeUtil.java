/*
 * Shows one native ad view at a time in a full-screen overlay added to the current activity, and
 * fits it to a requested rectangle. showNative stores the close callback, empties the shared
 * container and adds the view off-screen. After a short delay it scales and translates the view
 * once its real size is known. hideAdClear empties and hides the same container and passes true to
 * the stored callback.
 */
package com.quavoto.plugins.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.GlobalHandler;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.callbacks.BooleanResultCB;
import com.quavoto.plugins.item.DisplayInfo;

/**
 * Function: 原生广告显示管理
 */
public class NativeUtil {
    /**
     * Overlay root tied to the activity that built it; getNativeContainer replaces it when
     * AppConfig's context changes.
     */
    private static ViewGroup mNativeRoot;
    private static BooleanResultCB mCloseCB = null;

    /**
     * 获取信息流容器
     *
     * @return 返回信息流容器对象
     */
    public static ViewGroup getNativeContainer() {
        // Built once per activity and added over its content; a new activity gets a new container.
        if (mNativeRoot == null || mNativeRoot.getContext() != AppConfig.getContext()) {
            Activity activity = ((Activity) AppConfig.getContext());

            mNativeRoot = new RelativeLayout(activity);
            ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(mNativeRoot, mainLayoutParams);
        }

        return mNativeRoot;
    }

    /**
     * 隐藏展示并清空容器
     */
    public static void hideAdClear() {
        if (mNativeRoot == null) {
            return;
        }

        mNativeRoot.removeAllViews();
        mNativeRoot.setVisibility(View.GONE);

        // The stored callback fires once; later hideAdClear calls find it cleared.
        if (mCloseCB != null) {
            BooleanResultCB closeCB = mCloseCB;
            mCloseCB = null;
            closeCB.OnResult(true);
        }
    }

    /**
     * 显示原生广告
     *
     * @param view        广告view
     * @param displayInfo 展示信息
     * @param closeCB     关闭回调
     */
    public static void showNative(final View view, final DisplayInfo displayInfo, BooleanResultCB closeCB) {
        // A later showNative overwrites this callback without invoking the earlier one.
        mCloseCB = closeCB;
        final ViewGroup root = getNativeContainer();

        // Only the newest ad view stays in the container.
        root.removeAllViews();

        LogHelper.printI("width=" + view.getWidth());
        LogHelper.printI("height=" + view.getHeight());

        // 先移出屏幕外，待布局完成取得实际尺寸后再定位
        view.setTranslationX(10000f);

        // Anchoring to the bottom-left corner makes the later translations offsets from that
        // corner.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        view.setLayoutParams(contentParams);
        root.addView(view);

        root.setVisibility(View.VISIBLE);

        // The 0.1 s wait gives layout time to set the view's real width and height, which are used
        // below as divisors.
        GlobalHandler.getInstance().waitForSeconds(0.1f, new BooleanResultCB() {
            @Override
            public void OnResult(boolean canClose) {
                LogHelper.printI("width=" + view.getWidth());
                LogHelper.printI("height=" + view.getHeight());

                float realWidth = view.getWidth();
                float realHeight = view.getHeight();

                // Each scale is target size over real size, e.g. a 200 px wide view with
                // displayInfo.width 100 gets scaleX 0.5.
                float scaleY = 1.0f * displayInfo.height / view.getHeight();
                float scaleX = 1.0f * displayInfo.width / view.getWidth();

                view.setTranslationX(displayInfo.xByLeftBottom);

                view.setScaleX(scaleX);
                // Scaling pivots on the view's centre by default, so at width 200 and scale 0.5
                // the left edge moves right by 50. Subtracting (1-0.5)*200/2 = 50 cancels that and
                // keeps the left edge at xByLeftBottom.
                view.setTranslationX(view.getTranslationX() - (1 - scaleX) * realWidth / 2);

                // Negated because screen Y grows downward, while yByLeftBottom is measured upward
                // from the bottom edge.
                view.setTranslationY(-displayInfo.yByLeftBottom);

                view.setScaleY(scaleY);
                // Same pivot correction for height: height 100 at scale 1.5 would push the bottom
                // edge down by 25. Adding (1-1.5)*100/2 = -25 lifts it back, so the bottom stays
                // anchored.
                view.setTranslationY(view.getTranslationY() + (1 - scaleY) * realHeight / 2);

                view.invalidate();
            }
        });
    }
}
