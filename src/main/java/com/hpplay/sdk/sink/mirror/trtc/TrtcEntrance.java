/*
 * Connects CloudMirrorEntrance to the mirror plugin with id "1". load always returns true, and
 * init creates the proxy with the auth SDK domain type unless an init is in progress or has
 * already succeeded.
 */
package com.hpplay.sdk.sink.mirror.trtc;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.support.proxy.MirrorPluginProxy;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

public class TrtcEntrance extends CloudMirrorEntrance {
    private static final String TAG = "TrtcEntrance";


    @Override
    public synchronized boolean load(Context context) {
        return true;
    }

    @Override
    public void init(Context context, String path, int scChannle) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        isIniting = true;
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null)
                mServerListener.onServerStart();
            return;
        }
        mMirrorProxy = new MirrorPluginProxy(context, "PLUGIN_MIRROR"
                , "1", scChannle);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setExtras(new Object[]{BuUtils.getAuthSDKDomainType()});
        mMirrorProxy.init(context, path);
    }
}
