/*
 * Connects CloudMirrorEntrance to the mirror plugin with id "6". load always reports success, and
 * init builds the proxy only when no init is running and none has already succeeded.
 */
package com.hpplay.sdk.sink.mirror.ne;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.support.proxy.MirrorPluginProxy;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

public class NeEntrance extends CloudMirrorEntrance {
    private static final String TAG = "NeEntrance";

    @Override
    public boolean load(Context context) {
        SinkLog.i(TAG, "load");
        return true;
    }

    @Override
    public void init(Context context, String path, int scChannle) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        SinkLog.i(TAG, "init,1");
        isIniting = true;
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null)
                mServerListener.onServerStart();
            return;
        }
        SinkLog.i(TAG, "init,2");
        mMirrorProxy = new MirrorPluginProxy(context, "PLUGIN_MIRROR", "6", scChannle);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setExtras(new Object[]{BuUtils.getAuthSDKDomainType()});
        // The preference "switch_ne_rtc_upload_log" defaults to true when it has never been
        // stored.
        boolean uploadLog = Preference.getInstance().getBoolean("switch_ne_rtc_upload_log", true);
        mMirrorProxy.init(context, path, uploadLog);
    }
}
