package com.quavoto.plugins.log;

import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

/**
 * @Function: 统计回调处理基类
 **/
public abstract class LogBase {

    /**
     * 调用广告加载
     *
     * @param product 广告平台
     * @param type    广告类型
     */
    public abstract void onStartLoadLog(SProduct product, SType type);

    /**
     * 广告加载结果上报
     *
     * @param data    广告数据
     * @param result  广告加载结果
     * @param message 结果说明
     */
    public abstract void onLoadResultLog(ControlItem data, boolean result, String message);

    /**
     * 开始播放
     *
     * @param position 播放位
     * @param data     当前广告对象
     */
    public abstract void onAdPlayStartLog(int position, ControlItem data);

    /**
     * 广告播放结果回调
     *
     * @param position 播放位
     * @param data     当前广告对象
     * @param result   播放结果
     */
    public abstract void onAdPlayResultLog(int position, ControlItem data, String result);

    /**
     * 媒体点击广告
     *
     * @param position 播放位
     */
    public abstract void onClickPlayVideoAdLog(int position);
}
