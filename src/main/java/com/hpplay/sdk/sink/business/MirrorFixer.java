/*
 * Remembers the last mirroring source seen on PROTOCOL_LELINK2 so a repeated cast from the same
 * source can be recognised. fixMirror returns true when a first or different source replaces the
 * remembered one. isFixed matches a mirror video cast against it by source UID, then by MAC.
 * saveFixedDevice persists a UID to preferences. The instance is held statically, and initInstance
 * replaces it, discarding the remembered source.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorFixer {
    private static final String TAG = "MirrorFixer";
    private static MirrorFixer sInstance;
    private OutParameters mPreUnDecodeCastInfo;

    private MirrorFixer() {
    }

    /**
     * Always builds a fresh instance, so the previously remembered source is lost.
     */
    public static MirrorFixer initInstance() {
        synchronized (MirrorFixer.class) {
            if (sInstance != null) {
                sInstance = null;
                SinkLog.i(TAG, "createMirrorFixer release pre fixer");
            }
            sInstance = new MirrorFixer();
        }
        return sInstance;
    }

    public static MirrorFixer getInstance() {
        return sInstance;
    }

    public static void release() {
        synchronized (MirrorFixer.class) {
            sInstance = null;
        }
    }

    public boolean fixMirror(OutParameters unDecodeCastInfo) {
        SinkLog.i(TAG, "fixMirror " + unDecodeCastInfo);
        // Null input or another protocol returns false and leaves the remembered source unchanged.
        if (unDecodeCastInfo == null || unDecodeCastInfo.protocol != Bridge.PROTOCOL_LELINK2) {
            return false;
        }
        // The first qualifying call remembers the source and reports it as new.
        if (mPreUnDecodeCastInfo == null) {
            mPreUnDecodeCastInfo = unDecodeCastInfo;
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so two casts without a UID count as the same
        // source and return false.
        if (TextUtils.equals(unDecodeCastInfo.sourceUid, mPreUnDecodeCastInfo.sourceUid)) {
            return false;
        } else {
            mPreUnDecodeCastInfo = unDecodeCastInfo;
            return true;
        }
    }

    public void sendFixMsg(Context context, OutParameters unDecodeCastInfo) {
        PassParser.getInstance().sendMirrorFixMessage(context, unDecodeCastInfo, 1);
    }

    public boolean isFixed(OutParameters unDecodeCastInfo) {
        if (mPreUnDecodeCastInfo == null) {
            return false;
        }
        if (unDecodeCastInfo == null) {
            return false;
        }
        // Only mirror casts of video are matched. If the stored UID is empty or differs, the
        // source MAC is compared instead.
        if (unDecodeCastInfo.castType == Bridge.CASTTYPE_MIRROR && unDecodeCastInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (!TextUtils.isEmpty(mPreUnDecodeCastInfo.sourceUid)
                    && TextUtils.equals(mPreUnDecodeCastInfo.sourceUid, unDecodeCastInfo.sourceUid)) {
                SinkLog.i(TAG, "isFixed success");
                return true;
            } else if (!TextUtils.isEmpty(mPreUnDecodeCastInfo.sourceMac) &&
                    TextUtils.equals(mPreUnDecodeCastInfo.sourceMac, unDecodeCastInfo.sourceMac)) {
                SinkLog.i(TAG, "isFixed success");
                return true;
            }
            SinkLog.i(TAG, "isFixed failed");
            return false;
        } else {
            return false;
        }
    }

    public void saveFixedDevice(OutParameters unDecodeCastInfo) {
        if (unDecodeCastInfo == null) {
            return;
        }
        SinkLog.i(TAG, "saveFixedDevice " + unDecodeCastInfo.sourceUid);
        // An empty UID is not saved, so preferences only receive identifiable devices.
        if (TextUtils.isEmpty(unDecodeCastInfo.sourceUid)) {
            return;
        }
        PreferenceStore.addFullMirrorDevice(unDecodeCastInfo.sourceUid);
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
