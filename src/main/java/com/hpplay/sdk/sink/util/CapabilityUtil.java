/*
 * Decides whether multi-channel mirroring may stay on when a new projection arrives, by combining
 * the session flag, a feature check and the state of the current player.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CapabilityUtil {
    private static final String TAG = "MultiChannel";

    /**
     * True only when the session asks for multi-mirror and the feature is supported. On that
     * branch enableMirrorMultiChannel is true.
     */
    public static boolean isMultiChannelEnabled() {
        // && binds tighter than ?:, so both checks form the condition, and the result is false
        // unless both hold.
        return Session.getInstance().enableMirrorMultiChannel
                && BuFeature.isSupportYoume()
                ? Session.getInstance().enableMirrorMultiChannel : false;
    }

    /**
     * Returns true only when multi-channel is enabled and the current player runs a mirror cast
     * over PROTOCOL_LELINK2 or PROTOCOL_CLOUD_MIRROR whose sourceUid equals nextSourceUid. Each
     * failed check is logged and yields false.
     */
    public static boolean shouldKeepMultiChannel(String nextSourceUid, int projectionType) {
        if (!isMultiChannelEnabled()) {
            return false;
        }
        boolean keepMultiChannel = false;
        OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
        if (outParameters == null) {
            SinkLog.i(TAG, "keepMultiChannel ignore, has no player");
        } else if (outParameters.castType != Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not in mirror");
        } else if (outParameters.protocol != Bridge.PROTOCOL_LELINK2
                && outParameters.protocol != Bridge.PROTOCOL_CLOUD_MIRROR) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not lelink or cloud mirror");
        } else if (!TextUtils.equals(outParameters.sourceUid, nextSourceUid)) {
            SinkLog.i(TAG, "keepMultiChannel ignore, "
                    + outParameters.sourceUid + "/" + nextSourceUid);
        } else {
            keepMultiChannel = true;
            SinkLog.i(TAG, "keepMultiChannel true "
                    + outParameters.sourceUid + " / " + nextSourceUid);
        }
        return keepMultiChannel;
    }
}
