/*
 * Cloud mirror entrance whose load step only logs and reports success. Its init builds a
 * MirrorSupport proxy named "PLUGIN_MIRROR" with type "6" for the given port, gives it the
 * inherited server listener and the auth domain type, then starts mirroring with a log-upload
 * switch read from preferences.
 */
package com.hpplay.sdk.sink.mirror.ne;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class NeEntrance extends CloudMirrorEntrance {
    private static final String TAG = "NeEntrance";

    @Override
    public boolean load(Context context) {
        SinkLog.i(TAG, "load");
        return true;
    }

    @Override
    public void init(Context context, String guid, int port) {
        // Re-entry guard on the inherited flag: a call while an init is marked in progress returns
        // before any proxy is touched.
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        SinkLog.i(TAG, "init,1");
        isIniting = true;
        // After an earlier successful init, no new proxy is built; the listener still gets
        // onServerStart, so callers receive their start callback.
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) {
                mServerListener.onServerStart();
            }
            return;
        }
        SinkLog.i(TAG, "init,2");
        mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "6", port);
        // The listener and auth domain type are set before initMirror, so they are in place when
        // mirroring starts.
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setAuthSDKDomainType(SinkUtils.getAuthorServerType());
        // The "switch_ne_rtc_upload_log" preference defaults to true when it is unset.
        mMirrorProxy.initMirror(context, guid, Preference.getInstance().getBoolean("switch_ne_rtc_upload_log", true));
    }
}
