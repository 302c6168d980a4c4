/*
 * Connects the Umeng analytics SDK to the channel lifecycle: a lazily created single instance
 * initializes the SDK at application start and forwards game pause and resume to MobclickAgent.
 */
package com.quavoto.plugin.plat;

import android.app.Activity;
import android.content.Context;

import com.quavoto.plugin.helper.PropertyHelper;
import com.quavoto.plugin.helper.Tools;
import com.quavoto.plugin.inf.ChannelBase;
import com.quavoto.plugin.util.LogHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 *  友盟统计
 */

public class ChannelUMENG implements ChannelBase {

    private static ChannelUMENG _instance = null;
    private ChannelUMENG(){
    }
    /**
     * Creates the instance on the first call and returns that same instance afterwards; callers
     * see it only through the interface.
     */
    public static ChannelBase getInstance(){
        if(_instance == null){
            _instance = new ChannelUMENG();
        }

        return _instance;
    }

    @Override
    public void onApplicatioinStart(Context context) {
        String umengKey = PropertyHelper.readConfig(context,"umeng_key","");
        // The channel name is the channel id with a C in front, so an id of 12 becomes C12.
        String channel = "C" + Tools.readGameInfo().channelId;
        LogHelper.printI(umengKey +" ==> " + channel);
        UMConfigure.init(context,umengKey,channel,UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    @Override
    public boolean exitGame() {
        return false;
    }

    @Override
    public void onGamePause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onGameResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

}
