package com.quavoto.plugins.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;

/**
 * @Function: Banner/信息流广告显示管理
 */
public class BannerUtil {

    /**
     * Remembers the item last added, so a repeat display of the same view can skip re-adding it.
     */
    private static ControlItem mCurrentDisplayItem = null;
    private static FrameLayout mContainer;

    /**
     * 初始化显示容器</br>
     */
    public static void doInit() {
        // Runs once per activity; later calls reuse the container while that activity is the context.
        if (mContainer != null && mContainer.getContext() == AppConfig.getContext()) {
            return;
        }

        LogHelper.printE("AppConfig.getContext()=" + AppConfig.getContext());

        RelativeLayout root = new RelativeLayout(AppConfig.getContext());
        ViewGroup.LayoutParams rootParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParam);

        mContainer = new FrameLayout(AppConfig.getContext());
        RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mContainer.setLayoutParams(containerParam);
        root.addView(mContainer);

        // AppConfig.getContext() must be an Activity here, or this cast throws.
        Activity activity = ((Activity) AppConfig.getContext());
        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
        // The full-screen root goes straight onto the decor view, so the bottom-aligned container
        // draws above the activity content.
        vg.addView(root);
    }

    /**
     * 清空容器</br>
     */
    public static void clear() {
        if (mContainer == null) {
            return;
        }

        LogHelper.printE("clear banner");
        mContainer.removeAllViews();
    }

    /**
     * 显示Banner容器</br>
     */
    public static void show() {
        if (mContainer == null) {
            return;
        }

        LogHelper.printE("show:" + mContainer.getVisibility());
        if (mContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        mContainer.setVisibility(View.VISIBLE);
        mContainer.invalidate();
    }

    /**
     * 隐藏Banner容器</br>
     */
    public static void hide() {
        if (mContainer == null) {
            return;
        }

        LogHelper.printE("hide:" + mContainer.getVisibility());
        if (mContainer.getVisibility() == View.GONE) {
            return;
        }

        mContainer.setVisibility(View.GONE);
        mContainer.invalidate();
    }

    /**
     * 获取容器</br>
     *
     * @return 返回容器对象
     */
    public static FrameLayout getContainer() {
        // doInit creates the container lazily, and again for a new activity, so callers never get
        // null while the context is an Activity.
        doInit();
        return mContainer;
    }

    /**
     * 显示Banner/信息流广告</br>
     *
     * @param data   当前广告对象
     * @param adView 广告view
     * @param bottom 未使用
     */
    public static void displayBanner(ControlItem data, View adView, boolean bottom) {
        LogHelper.printE("displayBanner:" + data.mProduct + ", " + adView);
        doInit();
        LogHelper.printE("displayBanner:" + mContainer + ", " + mContainer.getChildCount());

        LogHelper.printE("displayBanner: adView.getParent()=" + adView.getParent());
        LogHelper.printE("displayBanner: data=" + data);
        LogHelper.printE("mCurrentDisplayItem: data=" + mCurrentDisplayItem);

        // Any other existing child blocks the new view, so clear() must run first to swap banners.
        if (mContainer.getChildCount() > 0 && (data != mCurrentDisplayItem || adView.getParent() != mContainer)) { //容器中已有广告时不做处理
            return;
        }

        // The same banner still in the container is shown again, e.g. after hide().
        if (data == mCurrentDisplayItem && adView.getParent() == mContainer) {
            show();
        } else {
            mCurrentDisplayItem = data;

            clear();
            // adView must have no parent, or addView throws.
            mContainer.addView(adView);
            show();
        }
    }
}
