/*
 * Decides whether multi-channel mirroring is on and, if it is, whether the current mirror channel
 * should be kept for a given source. keepMultiChannel reads the current player info from UILife
 * and returns true only for a mirror cast over one of two protocols from the same source UID; each
 * other case logs its reason and returns false.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Decides whether a mirror channel stays open when multi-channel mirroring is enabled.
 */
public class MultiChannelUtils {
    private static final String TAG = "MultiChannel";

    /**
     * 多路镜像是否开启
     */
    public static boolean isMultiChannelEnabled() {
        // Returns early when the session flag is off, so BuFeature is never queried.
        if (!Session.getInstance().enableMirrorMultiChannel) {
            return false;
        }
        // Both the session flag and cloud mirror type 4 (Youme) must be enabled.
        return BuFeature.isSupportYoume() ? Session.getInstance().enableMirrorMultiChannel : false;
    }

    /**
     * 是否保留当前通道
     */
    public static boolean keepMultiChannel(String sourceUid, int castType) {
        // Stays false when multi-channel is disabled, and nothing is logged on that path.
        boolean keep = false;
        if (isMultiChannelEnabled()) {
            OutParameters playParameters = UILife.getInstance().getCurrentPlayerInfo();
            if (playParameters == null) {
                SinkLog.i(TAG, "keepMultiChannel ignore, has no player");
                return false;
            }
            // 2: mirror cast
            if (playParameters.castType != Bridge.CASTTYPE_MIRROR) {
                SinkLog.i(TAG, "keepMultiChannel ignore, not in mirror");
                return false;
            }
            // 6: lelink, 103: cloud mirror
            if ((playParameters.protocol != Bridge.PROTOCOL_LELINK2)
                    && (playParameters.protocol != Bridge.PROTOCOL_CLOUD_MIRROR)) {
                SinkLog.i(TAG, "keepMultiChannel ignore, not lelink or cloud mirror");
                return false;
            }
            // TextUtils.equals counts two nulls as equal, so a null sourceUid matches a player
            // whose sourceUid is also null.
            if (!TextUtils.equals(playParameters.sourceUid, sourceUid)) {
                SinkLog.i(TAG, "keepMultiChannel ignore, " + playParameters.sourceUid + "/" + sourceUid);
                return false;
            }
            SinkLog.i(TAG, "keepMultiChannel true " + playParameters.sourceUid + " / " + sourceUid);
            keep = true;
        }
        return keep;
    }
}
