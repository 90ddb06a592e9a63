/*
 * Keeps one process-wide MirrorFixer, which holds the parameters of the source a mirror session is
 * pinned to. createMirrorFixer replaces any earlier instance with a fresh one that has no fixed
 * source. fixMirror records a source, isFixed checks later casts against it by uid or MAC, and
 * saveFixedDevice stores a uid in preferences. getInstance returns null until createMirrorFixer
 * has run, and again after releaseInstance or clearInstance.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorFixer {
    private static final String TAG = "MirrorFixer";
    private static MirrorFixer instance;
    private OutParameters fixedParameters;

    private MirrorFixer() {
    }

    /**
     * Each call gives a new object, so the source fixed in the previous instance is lost.
     */
    public static MirrorFixer createMirrorFixer() {
        synchronized (MirrorFixer.class) {
            if (instance != null) {
                instance = null;
                SinkLog.i(TAG, "createMirrorFixer release pre fixer");
            }
            instance = new MirrorFixer();
        }
        return instance;
    }

    public static MirrorFixer getInstance() {
        return instance;
    }

    public static void releaseInstance() {
        synchronized (MirrorFixer.class) {
            instance = null;
        }
    }

    /**
     * Remembers the source of a protocol 6 connection; returns true when the fixed source changed.
     */
    public boolean fixMirror(OutParameters outParameters) {
        boolean isSuccess = false;
        SinkLog.i(TAG, "fixMirror " + outParameters);
        // Null input or any protocol other than 6 leaves the fixed source unchanged and returns
        // false.
        if (outParameters != null && outParameters.protocol == 6) {
            if (fixedParameters == null) {
                isSuccess = true;
                fixedParameters = outParameters;
            } else {
                // The same sourceUid, including both being null, keeps the stored parameters and
                // reports no change.
                if (TextUtils.equals(outParameters.sourceUid, fixedParameters.sourceUid)) {
                    isSuccess = false;
                } else {
                    isSuccess = true;
                    fixedParameters = outParameters;
                }
            }
        }
        return isSuccess;
    }

    public void startMirror(Context context, OutParameters outParameters) {
        // Passes the given parameters and the constant 1 to PassMessageParser; no state in this
        // object changes.
        PassMessageParser.getInstance().sendMirrorFixMessage(context, outParameters, 1);
    }

    public boolean isFixed(OutParameters outParameters) {
        boolean isSuccess = false;
        // Only casts with castType 2 and mimeType 102 can match; any other cast, or no fixed
        // source yet, returns false.
        if (fixedParameters != null && outParameters != null &&
                outParameters.castType == 2 &&
                outParameters.mimeType == 102) {
            // The uid is checked first and the MAC is the fallback. An empty stored value never
            // matches, so two empty uids do not count as the same source.
            if (!TextUtils.isEmpty(fixedParameters.sourceUid)
                    && TextUtils.equals(fixedParameters.sourceUid, outParameters.sourceUid)
            ) {
                isSuccess = true;
                SinkLog.i(TAG, "isFixed success");
            } else if (!TextUtils.isEmpty(fixedParameters.sourceMac)
                    && TextUtils.equals(fixedParameters.sourceMac, outParameters.sourceMac)) {
                isSuccess = true;
                SinkLog.i(TAG, "isFixed success");
            } else {
                isSuccess = false;
                SinkLog.i(TAG, "isFixed failed");
            }
        }
        return isSuccess;
    }

    public void saveFixedDevice(OutParameters outParameters) {
        if (outParameters != null) {
            SinkLog.i(TAG, "saveFixedDevice " + outParameters.sourceUid);
            // Null or empty uids are not stored.
            if (!TextUtils.isEmpty(outParameters.sourceUid)) {
                PreferenceStore.addFullMirrorDevice(outParameters.sourceUid);
            }
        }
    }

    public static void clearInstance() {
        instance = null;
    }
}
