/*
 * Base class each ad product extends to load and play ad units through one fixed flow.
 * doInitProduct fetches the product's units of a type from PluginControlDataCenter, hands them to
 * that type's doLoad hook and starts a timeout. Subclasses then report through onUnitLoadResult,
 * onAdPlaySuc and onAdPlayFail, which settle the per-type ModuleStatus, fire the stored callbacks,
 * write logs and schedule reloads through the subclass's loadAd. The public play methods store the
 * play callback and position in that status before calling the doPlay hooks, so a result reported
 * afterwards reaches that callback. A static map shared by all modules holds each unit's view
 * object and ready flag.
 */
package com.quavoto.plugins.module.products;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.GlobalHandler;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.LastCacheGetter;
import com.quavoto.plugins.PluginControlDataCenter;
import com.quavoto.plugins.PluginStatusControl;
import com.quavoto.plugins.callbacks.BooleanResultCB;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.log.LogManager;
import com.quavoto.plugins.module.ModuleStatus;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 产品接口类，所有产品应该实现这个接口类的函数以及相关的视频接口实现
 * <p>
 * 下面定义了各种广告类型的加载函数，默认返回 false
 * Screen:    boolean doLoadScreenAd(List<ControlItem> units);      false;
 * Video:     boolean doLoadVideoAd(List<ControlItem> units);       false;
 * Banner:    boolean doLoadBannerAd(List<ControlItem> units);         false;
 * Native:    boolean doLoadNativeAd(List<ControlItem> units);      false;
 */

public abstract class Module {
    /**
     * Shared by every Module subclass: each unit's view object is stored under its key, and its
     * ready flag under the same key plus "_status".
     */
    private static HashMap<String, Object> dataMap = new HashMap<>();

    /**
     * One status per ad type for this module instance, holding the init state, the init and play
     * callbacks and the last play position.
     */
    private HashMap<SType, ModuleStatus> statusMap = new HashMap<>();
    /**
     * Counts reloads started after successful loads, per unit; a failed load resets the count to
     * 0.
     */
    private HashMap<ControlItem, Integer> reloadTimes = new HashMap<>();


    public abstract SProduct getProduct();

    public abstract boolean hasType(SType type);

    /**
     * Checked before each reload so a unit that is already ready is not loaded again.
     */
    public abstract boolean isLoadReady(ControlItem data);

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //需要实现的接口
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected boolean doLoadScreenAd(List<ControlItem> units) {
        return false;
    }

    protected boolean doLoadVideoAd(List<ControlItem> units) {
        return false;
    }

    protected boolean doLoadBannerAd(List<ControlItem> units) {
        return false;
    }

    protected boolean doLoadNativeAd(List<ControlItem> units) {
        return false;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 广告播放统一接口
     *
     * @param pos  位置
     * @param data 广告Unit
     * @return 是否开始播放
     */
    protected boolean doPlayScreenAd(int pos, ControlItem data) {
        return false;
    }

    protected boolean doPlayVideoAd(int pos, ControlItem data) {
        return false;
    }

    protected boolean doPlayBannerAd(int pos, DisplayInfo displayInfo, ControlItem data) {
        return false;
    }

    protected boolean doPlayNativeAd(int pos, DisplayInfo displayInfo, ControlItem data) {
        return false;
    }

    protected boolean doPlayOpenScreenAd(Activity activity, ControlItem data) {
        return false;
    }


    /**
     * Creates and stores an empty status on the first request for a type, so callers never get
     * null.
     */
    private ModuleStatus getStatus(SType type) {
        if (statusMap.containsKey(type)) {
            return statusMap.get(type);
        }

        ModuleStatus status = new ModuleStatus();
        statusMap.put(type, status);
        return status;
    }


    /**
     * 加载该产品指定类型的所有广告unit，加载开始后启动超时计时
     *
     * @param type     广告类型
     * @param callback 加载结果回调
     * @return 是否开始加载
     */
    public final boolean doInitProduct(final SType type, final BooleanResultCB callback) {
        LogHelper.printI(getProduct() + ", " + type + " 开始加载了。。");

        // The type is marked INITING before any result can arrive, because onUnitLoadResult and
        // the timeout both act only while it is still INITING.
        ModuleStatus status = getStatus(type);
        status.code = ModuleStatus.ModuleInitCode.INITING;
        // Kept so onUnitLoadResult can pass the first load result to the caller.
        status.mLifeCycle = callback;
        LogManager.getLogger().onStartLoadLog(getProduct(), type);


        final ArrayList<ControlItem> units = PluginControlDataCenter.findProductAllUnitsofType(getProduct(), type, true);

        // No units means nothing to load: init ends at once with a false result.
        if (units == null || units.isEmpty()) {

            if (callback != null) {
                callback.OnResult(false);
            }
            status.code = ModuleStatus.ModuleInitCode.END;

            println(type + " has no units");
            return false;
        }

        boolean ret = false;
        // Seconds allowed before the load counts as timed out: 30 for Video and 15 for the other
        // three types.
        int timeoutTimeLimit = 0;
        // Any other type, such as OpenScreen, matches no case, so ret stays false and init ends
        // with a false result.
        switch (type) {
            case ScreenAd:
                ret = doLoadScreenAd(units);
                timeoutTimeLimit = 15;
                break;
            case Video:
                ret = doLoadVideoAd(units);
                timeoutTimeLimit = 30;
                break;
            case Banner:
                ret = doLoadBannerAd(units);
                timeoutTimeLimit = 15;
                break;
            case Native:
                ret = doLoadNativeAd(units);
                timeoutTimeLimit = 15;
                break;
        }


        if (!ret) {
            if (callback != null) {
                callback.OnResult(false);
            }
            status.code = ModuleStatus.ModuleInitCode.END;
        } else {
            //如果没有结果回调，超时计时开始
            GlobalHandler.getInstance().waitForSeconds(timeoutTimeLimit, new BooleanResultCB() {
                @Override
                public void OnResult(boolean ret) {
                    // If no load result has moved the status to END within the limit, init ends,
                    // false is reported and a timeout is logged against a placeholder unit
                    // carrying only the type and product, with an empty unit param.
                    if (getStatus(type).code == ModuleStatus.ModuleInitCode.INITING) {
                        getStatus(type).code = ModuleStatus.ModuleInitCode.END;
                        if (callback != null) {
                            callback.OnResult(false);
                        }

                        ControlItem tmp = new ControlItem();
                        tmp.mType = type;
                        tmp.mProduct = getProduct();
                        tmp.mUnitParam = "";

                        LogManager.getLogger().onLoadResultLog(tmp, false, "timeout");
                    }
                }
            });
        }


        return ret;
    }

    /**
     * 广告加载结果回调
     *
     * @param item    广告Unit
     * @param suc     加载结果
     * @param message 关于结果的详细信息
     */
    protected void onUnitLoadResult(final ControlItem item, boolean suc, String message) {
        // A null item is ignored without touching any status or callback.
        if (item == null) {
            return;
        }

        final ModuleStatus status = getStatus(item.mType);
        // The init callback is called only while still INITING, so a later load result, or one
        // after the timeout, never reaches it a second time.
        if (status.code == ModuleStatus.ModuleInitCode.INITING && status.mLifeCycle != null) {
            status.mLifeCycle.OnResult(suc);
        }

        //Banner只在初始化阶段记录加载结果，避免重复日志
        if (item.mType != SType.Banner) {

            LogManager.getLogger().onLoadResultLog(item, suc, message);
        } else if (item.mType == SType.Banner
                && status.code == ModuleStatus.ModuleInitCode.INITING) {
            LogManager.getLogger().onLoadResultLog(item, suc, message);
        }

        // Marks the unit ready on success and not ready on failure in the shared map; this and the
        // END step below must stay after the INITING checks above, or the callback and Banner log
        // would never fire.
        setVdStatus(item, suc);
        //这一块定义初始化完毕
        status.code = ModuleStatus.ModuleInitCode.END;

        //开屏加载失败，直接callback
        if (item.mType == SType.OpenScreen && !suc) {
            if (status.mPlayCB != null) {
                status.mPlayCB.OnResult(false);
            }
        }

        // For types other than OpenScreen, a success schedules a check 3 seconds later that loads
        // the unit again if it can still play today and is not already ready.
        if (item.mType != SType.OpenScreen) {
            if (suc) {
                GlobalHandler.getInstance().waitForSeconds(3, new BooleanResultCB() {
                    @Override
                    public void OnResult(boolean ret) {
                        //如果没有广告可以播放了，就不load了
                        if (!PluginStatusControl.checkCanPlayToday(item)) {
                            return;
                        }

                        //如果已经准备好了，也不load了
                        if (isLoadReady(item)) {
                            return;
                        }

                        // At most four reloads follow in a row: with counts 0 to 3 the count is
                        // raised and loadAd runs; at 4 the check stops until a failed load resets
                        // it.
                        int times = 0;
                        if (reloadTimes.containsKey(item)) {
                            times = reloadTimes.get(item);
                        }

                        if (times > 3) {
                            return;
                        }

                        reloadTimes.put(item, times + 1);

                        loadAd(item);

                    }
                });
            } else {
                reloadTimes.put(item, 0);
            }
        }

    }


    /**
     * Logs the failure at the type's last play position, clears the type's play status, reports
     * false to the stored play callback and marks the unit not ready.
     */
    protected void onAdPlayFail(ControlItem data, String message) {
        LogManager.getLogger().onAdPlayResultLog(getCurrentPos(data.mType), data, message);

        PluginStatusControl.setPlayStatus(data.mType, false);
        ModuleStatus status = getStatus(data.mType);
        if (status.mPlayCB != null) {
            status.mPlayCB.OnResult(false);
        }

        setVdStatus(data, false);
    }


    protected void onAdPlaySuc(ControlItem data) {

        // The success log uses the message "1"; the play is then counted for today before any
        // reload decision.
        LogManager.getLogger().onAdPlayResultLog(getCurrentPos(data.mType), data, "1");

        PluginStatusControl.setPlayStatus(data.mType, false);
        ModuleStatus status = getStatus(data.mType);
        if (status.mPlayCB != null) {
            status.mPlayCB.OnResult(true);
        }

        //记录已经播出去了
        PluginStatusControl.addPlayedTimesToday(getCurrentPos(data.mType), data);

        //不是Banner和开屏就重新载入
        if (data.mType != SType.Banner && data.mType != SType.OpenScreen) {
            //播完后闲置状态改过来
            setVdStatus(data, false);

            //如果没有广告可以播放了，就不load了
            if (!PluginStatusControl.checkCanPlayToday(data)) {
                return;
            }

            //如果已经准备好了，也不load了
            if (isLoadReady(data)) {
                return;
            }

            loadAd(data);
        }
    }


    /**
     * 由子类去实现的广告加载函数
     *
     * @param data 广告Unit
     */


    protected abstract void loadAd(ControlItem data);

    /**
     * True if a class with the given name can be loaded; any Exception from Class.forName gives
     * false.
     */
    protected static boolean checkCode(String className) {
        try {
            Class.forName(className);
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    public boolean isSplashInMainActivity() {
        return true;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //播放接口
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final void playScreenAd(int pos, final ControlItem data, BooleanResultCB playCB) {

        LogManager.getLogger().onAdPlayStartLog(pos, data);

        ModuleStatus ms = getStatus(data.mType);

        // Stored before playback starts so onAdPlaySuc or onAdPlayFail can later report to this
        // callback and log at this position.
        ms.mPlayCB = playCB;
        ms.currentPos = pos;

        doPlayScreenAd(pos, data);

    }

    public final void playVideoAd(int pos, final ControlItem data, BooleanResultCB playCB) {
        LogManager.getLogger().onAdPlayStartLog(pos, data);

        // The status is taken from SType.Video whatever data.mType holds.
        ModuleStatus ms = getStatus(SType.Video);

        ms.mPlayCB = playCB;
        ms.currentPos = pos;

        doPlayVideoAd(pos, data);

    }

    public final void playBannerAd(int pos, DisplayInfo displayInfo, final ControlItem data, BooleanResultCB playCB) {
        LogManager.getLogger().onAdPlayStartLog(pos, data);

        ModuleStatus ms = getStatus(data.mType);
        ms.mPlayCB = playCB;
        ms.currentPos = pos;

        doPlayBannerAd(pos, displayInfo, data);
    }


    public final void playNativeAd(int pos, DisplayInfo displayInfo, final ControlItem data, final BooleanResultCB playCB) {
        LogManager.getLogger().onAdPlayStartLog(pos, data);

        ModuleStatus ms = getStatus(data.mType);
        ms.mPlayCB = playCB;
        ms.currentPos = pos;

        boolean ret = doPlayNativeAd(pos, displayInfo, data);

        // A false return is reported at once; otherwise the outcome comes later through
        // onAdPlaySuc or onAdPlayFail.
        if (!ret) {
            if (playCB != null) {
                playCB.OnResult(false);
            }
        }

    }


    /**
     * 播放开屏广告
     */
    public final void playOpenScreenAd(Activity activity, final ControlItem data, final BooleanResultCB playCB) {
        ModuleStatus ms = getStatus(data.mType);
        ms.mPlayCB = playCB;
        // Open screen plays always use position 0 and write no play-start log.
        ms.currentPos = 0;

        boolean ret = doPlayOpenScreenAd(activity, data);

        if (!ret) {
            if (playCB != null) {
                playCB.OnResult(false);
            }
        }

    }


    /**
     * Returns the position stored by the last play call for the type, or whatever a new
     * ModuleStatus holds if none was made.
     */
    protected int getCurrentPos(SType type) {
        ModuleStatus ms = getStatus(type);
        return ms.currentPos;
    }

    /**
     * Falls back to the cached config when the data center has none; the result may still be null.
     */
    protected ProductConfig getConfig() {
        ProductConfig config = PluginControlDataCenter.findProductCfg(getProduct());

        if (config == null) {
            config = LastCacheGetter.findProductCfg(getProduct());
        }

        return config;
    }


    /**
     * Example: for unit param "u1" the key is the product and the type, each followed by "_", then
     * "u1"; the ready flag uses this key plus "_status".
     */
    private static String getControlItemKey(ControlItem data) {
        return data.mProduct + "_" + data.mType + "_" + data.mUnitParam;
    }

    protected static Object getAdView(ControlItem data) {
        String key = getControlItemKey(data);

        // Returns null when no view was stored for the unit.
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        } else {
            return null;
        }
    }


    protected static void setVdView(ControlItem data, Object o) {

        dataMap.put(getControlItemKey(data), o);
    }

    /**
     * False for a null unit or one whose flag was never set.
     */
    protected static boolean getAdStatus(ControlItem data) {
        if (data == null) {
            return false;
        }

        String key = getControlItemKey(data) + "_status";

        if (dataMap.containsKey(key)) {
            return (boolean) dataMap.get(key);
        } else {
            return false;
        }
    }


    protected static void setVdStatus(ControlItem data, boolean status) {

        dataMap.put(getControlItemKey(data) + "_status", status);
    }


    protected void println(String message) {
        LogHelper.printI(getProduct() + " ==> " + message);
    }

    protected ViewGroup getRootView() {

        Activity activity = (Activity) AppConfig.getContext();
        return getRootView(activity);
    }

    /**
     * Returns null without an activity; otherwise the view with this fixed id, or the window's
     * decor view when no such view exists.
     */
    protected ViewGroup getRootView(Activity activity) {

        if (activity == null) {
            return null;
        }

        ViewGroup v = activity.findViewById(0x00000400);

        if (v != null) {
            return v;
        }

        return (ViewGroup) activity.getWindow().getDecorView();
    }

    protected Activity getActivity() {
        return (Activity) AppConfig.getContext();
    }
}
