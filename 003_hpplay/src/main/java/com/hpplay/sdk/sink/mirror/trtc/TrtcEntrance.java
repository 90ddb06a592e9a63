/*
 * Cloud mirror entrance that reports load success without doing any work. On init it creates a
 * MirrorSupport proxy with type "1" for the given port, passes it the shared server listener and
 * auth domain type, and starts mirroring with the guid.
 */
package com.hpplay.sdk.sink.mirror.trtc;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class TrtcEntrance extends CloudMirrorEntrance {
    private static final String TAG = "TrtcEntrance";

    @Override
    public synchronized boolean load(Context context) {
        return true;
    }

    @Override
    public void init(Context context, String guid, int port) {
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        isIniting = true;
        // The already-initialised case keeps the existing proxy and only replays onServerStart to
        // the listener.
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) {
                mServerListener.onServerStart();
            }
            return;
        }
        mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "1", port);
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setAuthSDKDomainType(SinkUtils.getAuthorServerType());
        // Unlike the other entrances here, initMirror gets only the guid, with no log directory or
        // upload switch.
        mMirrorProxy.initMirror(context, guid);
    }

}
