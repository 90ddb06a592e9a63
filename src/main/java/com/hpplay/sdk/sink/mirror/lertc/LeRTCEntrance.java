/*
 * Connects CloudMirrorEntrance to the mirror plugin with id "7". It reports the plugin as loaded
 * without checking, guards init with the inherited isIniting and isInitSuccess flags, and sends a
 * single option request through getAnswer.
 */
package com.hpplay.sdk.sink.mirror.lertc;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.support.proxy.MirrorPluginProxy;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.support.option.OptionParameter;

public class LeRTCEntrance extends CloudMirrorEntrance {
    private static final String TAG = "LeRTCEntrance";

    @Override
    public boolean load(Context context) {
        return true;
    }


    @Override
    public void init(Context context, String pluginPath, int scChannle) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        isIniting = true;
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) mServerListener.onServerStart();
            return;
        }
        SinkLog.w(TAG, "init");
        mMirrorProxy = new MirrorPluginProxy(context, "PLUGIN_MIRROR",
                "7", scChannle);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setExtras(new Object[]{BuUtils.getAuthSDKDomainType()});
        mMirrorProxy.init(context, pluginPath);
    }

    /**
     * Requires a prior init, because mMirrorProxy is used without a null check. It sends option
     * 50003 with the app, room and user IDs in that order.
     */
    public void getAnswer(String appId, String roomId, String uId) {
        OptionParameter optionParameter = new OptionParameter();
        optionParameter.option = 50003;
        optionParameter.values = new Object[]{appId, roomId, uId};
        mMirrorProxy.getOption(optionParameter);
    }

}
