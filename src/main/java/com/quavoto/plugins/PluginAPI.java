/*
 * Public entry points the game calls to start the ad layer, show or hide banner, native,
 * interstitial and video ads, and pass lifecycle and exit events to channel classes. doInitSDK
 * stores the context, starts SDK setup on the thread pool, logs the user in and wakes each channel
 * in channelList. Every play method follows the same path. It wraps the caller's callback and
 * checks the busy flag and the config in PluginControlDataCenter. It then picks a ready
 * ControlItem through PluginHelp.findNextPushItem, marks the ad type as playing and hands the item
 * to its product module on the main thread. doInitSDK must run first, because the lifecycle and
 * exit methods read the context it stores.
 */
package com.quavoto.plugins;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.quavoto.plugin.func.UserManager;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.helper.GlobalHandler;
import com.quavoto.plugin.helper.PropertyHelper;
import com.quavoto.plugin.inf.ChannelBase;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.callbacks.BooleanResultCB;
import com.quavoto.plugins.callbacks.StringResultCB;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.PosControlItem;
import com.quavoto.plugins.log.LogManager;
import com.quavoto.plugins.module.BannerUtil;
import com.quavoto.plugins.module.NativeUtil;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.run.SDKInitRunnable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

/**
 * 对外开放的UI接口
 */
public class PluginAPI {
    /**
     * Names of the channels that get lifecycle and exit calls, kept in call order. doInitSDK
     * appends to this list on each call and does not check for duplicates. exitGame stops at the
     * first channel in this order that handles exit.
     */
    public final static ArrayList<String> channelList = new ArrayList<String>();

    /**
     * 初始化广告SDK需要游戏底层传入一个有效的context，以及一个用于初始化结束时的回调StringResultCB
     */
    public static void doInitSDK(Context context, final StringResultCB callback) {
        //把参数传递到AppConfig
        AppConfig.setContext(context);
        LastCacheGetter.doInit();
        //注册需要转发生命周期的渠道
        channelList.add("OPPO");
        channelList.add("HUAWEI");
        channelList.add("UMENG");
        // Debug mode is on only when the "debug" config value is exactly "1". A missing key reads
        // as "0", which leaves it off.
        AppConfig.isDebugModel = "1".equals(PropertyHelper.readConfig(context, "debug", "0"));
        //启动线程执行广告SDK的初始化操作
        ThreadPool.getThreadPool().execute(new SDKInitRunnable(callback));
        //账号登陆
        UserManager.userLogin(null);

        // A name with no matching channel class makes getChannel return null, so that channel is
        // skipped and the loop goes on.
        for (int i = 0; i < channelList.size(); i++) {
            ChannelBase channel = getChannel(context, channelList.get(i));
            if (channel != null) {
                //转发生命周期回调
                channel.onApplicatioinStart(context);
            }
        }
    }

    public static String getUid() {
        return UserManager.getUID();
    }

    /**
     * 播放Banner广告接口,广告播放结果通过BooleanResultCB进行回调
     */
    public static void playBanner(final BooleanResultCB cb) {
        LogHelper.printI("播放Banner");
        // Null-safe wrapper, so the logic below can report a result even when the caller passed no
        // callback.
        BooleanResultCB realCb = new BooleanResultCB() {
            @Override
            public void OnResult(boolean ret) {
                if (null != cb) {
                    cb.OnResult(ret);
                }
            }
        };
        //寻找Banner广告配置
        ControlItem target = PluginHelp.findNextPushItem(Integer.MAX_VALUE, SProduct.EMPTY, SType.Banner, true);
        // Integer.MAX_VALUE as the position makes findNextPushItem skip the position check, so any
        // ready banner unit can be chosen. With no ready unit, the callback gets false at once, on
        // the calling thread.
        if (target == null) {
            LogHelper.printI("播放Banner 11");
            //广告回调完成
            realCb.OnResult(false);
            return;
        } else {
            LogHelper.printI("播放Banner 222");
            // doPlayBannerLogic sets the banner busy flag before it posts to the main thread.
            doPlayBannerLogic(target, realCb);
        }

    }

    /**
     * 隐藏Banner广告接口
     */
    public static void hideBanner() {
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                BannerUtil.hide();
            }
        });
    }

    public static void showBanner() {
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                BannerUtil.show();
            }
        });
    }

    /**
     * 播放原声广告的接口<br>
     *
     * @param position 广告位置<br>
     * @param x_left   广告位置的左边距（左下角为原点）<br>
     * @param y_bottom 广告位置的下边距（左下角为原点）<br>
     * @param width    广告的显示宽度<br>
     * @param height   广告的显示高度<br>
     * @param cb       原声广告播放状态的回调接口<br>
     */
    public static void playNative(final int position, final int x_left, final int y_bottom, final int width, final int height, final BooleanResultCB cb) {
        // The rectangle is measured from the bottom-left corner. For example, x_left 0 and
        // y_bottom 0 put the ad in the lower-left corner.
        final DisplayInfo di = new DisplayInfo();
        di.height = height;
        di.width = width;
        di.xByLeftBottom = x_left;
        di.yByLeftBottom = y_bottom;
        LogHelper.printI("位置:" + position + " 请求播放原生广告");
        BooleanResultCB realCb = new BooleanResultCB() {
            @Override
            public void OnResult(boolean ret) {
                LogHelper.printI("位置:" + position + "的原生广告播放结果:" + ret);
                if (null != cb) {
                    cb.OnResult(ret);
                }
            }
        };
        // A second native request made while one is flagged as playing gets false at once. No unit
        // is picked, so no weight changes.
        if (PluginStatusControl.checkIsPlaying(SType.Native)) {
            realCb.OnResult(false);
            LogHelper.printI("playing");
            return;
        }
        //检查是否已注入相应广告链
        if (!PluginHelp.checkCanPlay(SType.Native)) {
            //直接返回
            realCb.OnResult(false);
            LogHelper.printI("no ready");
            return;
        }
        //寻找一个原生广告的配置
        ControlItem target = PluginHelp.findNextPushItem(position, SProduct.EMPTY, SType.Native, true);
        // A null target here means checkCanPlay found some ready native unit, but none of them may
        // be used at this position.
        if (target == null) {
            realCb.OnResult(false);
            LogHelper.printI("no ready");
            return;
        } else {
            doPlayNativeLogic(position, target, di, realCb);
        }

    }

    /**
     * 根据位置配置PosControlItem和广告加载状态,播放视频或插屏广告<br>
     *
     * @param position 广告位置，小于0为视频广告<br>
     * @param cb       游戏广告播放结果回调接口，广告播放之后，会返回相应的结果<br>
     */
    public static void playScreenOrVideo(final int position, final BooleanResultCB cb) {
        LogHelper.printI("位置:" + position + " 请求播放广告");
        // After passing the result on, this wrapper shows a toast only when a video (negative
        // position) failed. For example, position -1 with ret false shows the "tips" config text,
        // or the default text. The toast is skipped when "auto_tips" is "off". Interstitial
        // results and successful results never show a toast.
        BooleanResultCB realCB = new BooleanResultCB() {
            @Override
            public void OnResult(boolean ret) {
                LogHelper.printI("位置:" + position + " 广告播放结果:" + ret);
                if (null != cb) {
                    cb.OnResult(ret);
                }
                if (ret || position >= 0) return;
                //应用层的限制
                String key = PropertyHelper.readConfig(AppConfig.getContext(), "auto_tips", "");
                if ("off".equals(key)) {
                    return;
                }
                GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips = PropertyHelper.readConfig(AppConfig.getContext(), "tips", "视频资源正在补充，请稍后重试或者重启游戏");
                        Toast.makeText(AppConfig.getContext(), tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The sign of the position picks which busy flag to check: 0 or more means interstitial,
        // negative means video.
        if (PluginStatusControl.checkIsPlaying(position >= 0 ? SType.ScreenAd : SType.Video)) {
            realCB.OnResult(false);
            LogHelper.printI("playing");
            return;
        }

        // Fault and EMPTY mean no type and no forced product have been chosen yet. The steps below
        // narrow them down.
        SType playAdType = SType.Fault;
        SProduct playAdProduct = SProduct.EMPTY;
        //广告播放上报
        if (position < 0) {
            // The video request is reported before any checks, so it is logged even when no ad
            // ends up playing.
            LogManager.getLogger().onClickPlayVideoAdLog(position);
        }
        //首先要询问配置中心，看看有没有对位置的特殊配置,原生广告也是独立一种广告类型，不加到该逻辑中
        PosControlItem posControl = PluginControlDataCenter.findPosConfig(position);
        // An interstitial position needs a position config to play at all. A video position
        // without one takes the final else branch and defaults to Video.
        if (posControl == null && position >= 0) {
            //插屏位置在配置中心没有配置则直接返回
            LogHelper.printI("no_advance");
            realCB.OnResult(false);
            return;
        } else if (posControl != null) {
            //确保没有超出开关里设置的当天的调用次数
            if (posControl.mMaxLimitToday > 0 &&
                    PluginStatusControl.getPlayedTimesToday(position) >= posControl.mMaxLimitToday) {
                //直接返回
                LogHelper.printI("pos_day_limit");
                // A daily limit of 0 or less means no limit. For example, mMaxLimitToday 3 with 3
                // plays already today ends here with false.
                realCB.OnResult(false);
                return;
            }
            //优先使用配置中心的广告类型
            playAdType = posControl.mType;
            // A Fault type in the position config means the default type is used, chosen by the
            // sign of the position.
            if (playAdType == SType.Fault) {
                playAdType = (position >= 0) ? SType.ScreenAd : SType.Video;
            }
            // mForceProduct may be EMPTY, which means any product may serve this position.
            playAdProduct = posControl.mForceProduct;
            //如果是插屏的情况需要考虑概率情况
            if (playAdType == SType.ScreenAd) {
                //概率滤过
                Random rander = new Random();
                // mRate is a percent chance. nextInt(100) gives 0 to 99, so mRate 30 lets only
                // draws 0 to 29 through, about 30%. A value of 100 or more always passes, and 0 or
                // less never does. Only interstitials go through this roll.
                if (rander.nextInt(100) >= posControl.mRate) {
                    //概率执行失败直接返回
                    LogHelper.printI("rate_skip");
                    realCB.OnResult(false);
                    return;
                }
            }
        } else {
            // A negative position with no position config is always treated as a video request.
            playAdType = SType.Video;
        }
        //再进一步确保强制执行的厂商里，必须有该广告配置
        if (playAdProduct != SProduct.EMPTY && !PluginHelp.checkCanPlay(playAdProduct, playAdType)) {
            // The forced product has no loaded unit of this type. The force is dropped and the
            // type goes back to the default for the position's sign, so any product may serve it.
            playAdProduct = SProduct.EMPTY;
            playAdType = (position >= 0) ? SType.ScreenAd : SType.Video;
        }
        //依据配置的广告类型确保执行下去
        if (playAdType != SType.Fault) {
            // When no product has a loaded unit of the configured type, the type falls back to the
            // default for the position's sign. The fallback may not be ready either, and then
            // findNextPushItem below returns null.
            if (!PluginHelp.checkCanPlay(playAdType)) {
                playAdType = (position >= 0) ? SType.ScreenAd : SType.Video;
            }
        }

        //寻找一个可以执行的广告配置进行执行,强制有指定广告产商的情况就在该广告中找

        //广告类型滤过完成后开始进行广告位置滤过
        ControlItem target = PluginHelp.findNextPushItem(position, playAdProduct, playAdType, true);
        // With no target, an interstitial fails at once. A video may instead fall back to an
        // interstitial.
        if (target == null) {
            if (position >= 0) {
                LogHelper.printI("no_ready");
                //播放结果回调
                realCB.OnResult(false);
            } else {
                // For a video that has no ready unit, a ready interstitial is tried as a substitute.
                target = PluginHelp.findNextPushItem(Integer.MAX_VALUE, SProduct.EMPTY, SType.ScreenAd, true);
                // The substitute search ignores both the position and the forced product.
                if (target == null) {
                    //播放结果回调
                    realCB.OnResult(false);
                } else {
                    //视频代插屏的情况下，需要控制插屏的弹出频率
                    if (PluginStatusControl.checkCanAutoConvertVideoToScreenAd_SDK()) {
                        // The substitute keeps the video's negative position and the same wrapper.
                        // If it fails, the toast rule above still applies. The time of the last
                        // substitution is saved only after the substitute has been dispatched.
                        doPlayScreenAdLogic(position, target, realCB);
                        //视频代插屏的情况下记录最近一次的播放时间
                        PluginStatusControl.setmLastVideoConvertToScreenAdTime_SDK();
                    } else {
                        //视频转插屏失败不做任何其他操作
                        realCB.OnResult(false);
                    }
                }
            }
        } else {
            //播放视频广告逻辑
            if (playAdType == SType.Video) {
                // Any type other than Video, including a type taken from the position config, goes
                // to the interstitial path.
                doPlayVideoLogic(position, target, realCB);
            } else {
                //播放插屏广告逻辑
                doPlayScreenAdLogic(position, target, realCB);
            }
        }

    }

    /**
     * The busy flag is set on the calling thread before the runnable is posted. A second request
     * that arrives before the main thread runs the runnable therefore already sees this type as
     * busy through checkIsPlaying.
     */
    private static void doPlayVideoLogic(final int position, final ControlItem data, final BooleanResultCB callback) {
        PluginStatusControl.setPlayStatus(SType.Video, true);
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                data.mProduct.getModule().playVideoAd(position, data, callback);
            }
        });
    }

    private static void doPlayScreenAdLogic(final int position, final ControlItem data, final BooleanResultCB callback) {
        PluginStatusControl.setPlayStatus(SType.ScreenAd, true);
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                data.mProduct.getModule().playScreenAd(position, data, callback);
            }
        });
    }

    private static void doPlayBannerLogic(final ControlItem data, final BooleanResultCB callback) {
        PluginStatusControl.setPlayStatus(SType.Banner, true);
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Banners have no position or display area, so -1 and null are passed.
                data.mProduct.getModule().playBannerAd(-1, null, data, callback);
            }
        });
    }

    private static void doPlayNativeLogic(final int position, final ControlItem data, final DisplayInfo displayInfo, final BooleanResultCB callback) {
        PluginStatusControl.setPlayStatus(SType.Native, true);
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                data.mProduct.getModule().playNativeAd(position, displayInfo, data, callback);
            }
        });
    }

    /***
     * 隐藏原声广告
     */
    public static void hideNative() {
        //隐藏原声广告的UI主要这里只是执行隐藏操作，无关广告平台调用
        GlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the native UI is hidden here. No ad platform is called.
                NativeUtil.hideAdClear();
            }
        });
    }

    /****
     * 应用层App onPause生命周期回调
     */
    public static void onGamePause() {
        // The context given to doInitSDK must be an Activity, or the cast inside this loop throws.
        for (int i = 0; i < channelList.size(); i++) {
            ChannelBase channel = getChannel(AppConfig.getContext(), channelList.get(i));
            if (channel != null) {
                //转发生命周期回调
                channel.onGamePause((Activity) AppConfig.getContext());
            }
        }
    }

    /***
     * 应用层App onResume生命周期回调
     */
    public static void onGameResume() {
        for (int i = 0; i < channelList.size(); i++) {
            ChannelBase channel = getChannel(AppConfig.getContext(), channelList.get(i));
            if (channel != null) {
                //转发生命周期回调
                channel.onGameResume((Activity) AppConfig.getContext());
            }
        }
    }

    /****
     * 退出时候调用
     */
    public static void exitGame() {
        // Channels are asked in list order, and the first one that returns true from exitGame ends
        // the loop. If none handles the exit, the app's own process is killed.
        boolean bDeal = false;
        for (int i = 0; i < channelList.size(); i++) {
            ChannelBase channel = getChannel(AppConfig.getContext(), channelList.get(i));
            if (channel != null) {
                //已有渠道处理则不再转发给其他渠道
                if(channel.exitGame()){
                    bDeal = true;
                    break;
                }
            }
        }

        //没有处理exitGame，就执行结束进程操作
        if(!bDeal){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Builds the class name from a fixed prefix and the upper-cased channel name, so "oppo"
     * becomes ChannelOPPO. It then calls that class's static getInstance. A missing class or
     * method, or any other exception, is logged and gives null. An empty name also gives null.
     */
    private static ChannelBase getChannel(Context context, String channelName) {
        LogHelper.printI("channelName=" + channelName);
        if ("".equals(channelName)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName("com.quavoto.plugin.plat.Channel" + channelName.toUpperCase());

            Method method = clazz.getDeclaredMethod("getInstance");
            return (ChannelBase) method.invoke(null);
        } catch (Exception e) {
            LogHelper.printE("getChannel Exception: " + e.getMessage());

        }
        return null;
    }

    public static  boolean checkCanPlayAtPosition(int position, SType type){
        return PluginHelp.checkCanPlayAtPosition(position, type);
    }
    /**
     * Converts the numeric type code with SType.getType and then runs the typed check.
     */
    public static  boolean checkCanPlayAtPosition(int position, int type){
        return checkCanPlayAtPosition(position, SType.getType(type));
    }
}
