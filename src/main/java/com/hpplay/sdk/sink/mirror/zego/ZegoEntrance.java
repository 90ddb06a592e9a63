/*
 * Connects a cloud mirror backend to the CloudMirrorEntrance contract. load only logs and reports
 * success, while init creates a MirrorSupport proxy, hands it the server listener and a
 * domain-type parameter, and starts it with the log directory and an upload-log switch. A second
 * init is dropped while the flag from an earlier call is set.
 */
package com.hpplay.sdk.sink.mirror.zego;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

public class ZegoEntrance extends CloudMirrorEntrance {
    private static final String TAG = "ZegoEntrance";

    @Override
    public synchronized boolean load(Context c) {
        SinkLog.i(TAG, "load");
        return true;
    }

    @Override
    public synchronized void init(Context c, String lid, int port) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        SinkLog.i(TAG, "init,1");
        isIniting = true;
        // After a successful init, a repeat call only signals server start to the listener again
        // and builds no new proxy.
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (null != mServerListener) {
                mServerListener.onServerStart();
            }
            return;
        }
        SinkLog.i(TAG, "init,2");
        mMirrorProxy = new MirrorSupport(c, "PLUGIN_MIRROR", "5", port);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setParams(new Object[]{BuUtils.getAuthSDKDomainType()});
        // The last argument comes from a preference and is true when that preference is unset.
        mMirrorProxy.init(c, lid, LogCache.getLogDir(c),
                Preference.getInstance().getBoolean("switch_zego_rtc_upload_log", true));
    }
}
