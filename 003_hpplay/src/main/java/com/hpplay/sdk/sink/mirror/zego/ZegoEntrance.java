/*
 * Cloud mirror entrance whose synchronized load only logs and returns true. Its synchronized init
 * builds a MirrorSupport proxy with type "5", attaches the shared server listener and auth domain
 * type, and starts mirroring with the guid, the LogCache log directory and a log-upload switch.
 */
package com.hpplay.sdk.sink.mirror.zego;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class ZegoEntrance extends CloudMirrorEntrance {
    private static final String TAG = "ZegoEntrance";

    @Override
    public synchronized boolean load(Context context) {
        SinkLog.i(TAG, "load");
        return true;
    }

    @Override
    public synchronized void init(Context context, String guid, int port) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        SinkLog.i(TAG, "init,1");
        isIniting = true;
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) {
                mServerListener.onServerStart();
            }
            return;
        }
        SinkLog.i(TAG, "init,2");
        mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "5", port);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setAuthSDKDomainType(SinkUtils.getAuthorServerType());
        // The "switch_zego_rtc_upload_log" preference defaults to true when it is unset; the log
        // directory comes from LogCache for this context.
        mMirrorProxy.initMirror(context, guid, LogCache.getLogDir(context), Preference.getInstance().getBoolean("switch_zego_rtc_upload_log", true));
    }
}
