/*
 * Decides whether an incoming mirror should be kept on the current multi-channel session. That
 * holds only when the feature is enabled and the running player is mirroring over one of two
 * mirror protocols from the same source UID.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MultiChannel {

    private static final String TAG = "MultiChannel";

    /**
     * Each failed check logs its reason and returns false. The source comparison treats two null
     * UIDs as equal.
     */
    public static boolean keepMultiChannel(String sourceUID, int mirrorType) {
        if (!isSupportMultiChannel()) {
            return false;
        }
        OutParameters curPlayer = UILife.getInstance().getCurrentPlayerInfo();
        if (curPlayer == null) {
            SinkLog.i(TAG, "keepMultiChannel ignore, has no player");
            return false;
        }
        // castType 2 为镜像
        if (curPlayer.castType != Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not in mirror");
            return false;
        }
        // 6: 乐联镜像，103: 云镜像
        boolean isMirror = curPlayer.protocol == Bridge.PROTOCOL_LELINK2
                || curPlayer.protocol == Bridge.PROTOCOL_CLOUD_MIRROR;
        if (!isMirror) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not lelink or cloud mirror");
            return false;
        }
        boolean isSameSource = TextUtils.equals(curPlayer.sourceUid, sourceUID);
        if (!isSameSource) {
            SinkLog.i(TAG, "keepMultiChannel ignore, " + curPlayer.sourceUid + "/" + sourceUID);
            return false;
        }
        SinkLog.i(TAG, "keepMultiChannel true " + curPlayer.sourceUid + " / " + sourceUID);
        return true;
    }

    /**
     * Both the session flag and the BuFeature check must be true. The flag is read again for the
     * return value.
     */
    public static boolean isSupportMultiChannel() {
        boolean enable = Session.getInstance().enableMirrorMultiChannel;
        if (!enable) {
            return false;
        }
        if (!BuFeature.isSupportYoume()) {
            return false;
        }
        return Session.getInstance().enableMirrorMultiChannel;
    }
}
