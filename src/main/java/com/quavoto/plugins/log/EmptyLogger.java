/*
 * Implements every LogBase callback by writing a one-line local log entry and nothing more, so no
 * event reaches a server. Load and play-start events go through printI, play results through
 * printE.
 */
package com.quavoto.plugins.log;

import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

/**
 * @Function: 空实现
 **/
public class EmptyLogger extends LogBase {

    @Override
    public void onStartLoadLog(SProduct product, SType type) {
        LogHelper.printI("[" + product + ", " + type + "] onStartLoadLog");
    }

    @Override
    public void onLoadResultLog(ControlItem data, boolean result, String message) {
        LogHelper.printI("[" + data.mProduct + ", " + data.mType + ", " + data.mUnitParam + "] onLoadResultLog >>> [" + result + ", " + message + "]");
    }

    @Override
    public void onAdPlayStartLog(int position, ControlItem data) {
        LogHelper.printI("[" + data.mProduct + ", " + data.mType + ", " + data.mUnitParam + ", " + position + "] onAdPlayStartLog");
    }

    @Override
    public void onAdPlayResultLog(int position, ControlItem data, String result) {
        // Unlike the other ad callbacks, the play result line leaves out mUnitParam.
        LogHelper.printE("[" + data.mProduct + ", " + data.mType + ", " + position + "] onAdPlayResultLog == " + result);
    }

    @Override
    public void onClickPlayVideoAdLog(int position) {
        LogHelper.printI(position + " onClickPlayVideoAdLog");
    }
}
