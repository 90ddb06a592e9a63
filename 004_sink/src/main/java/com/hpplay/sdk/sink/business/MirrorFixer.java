/*
 * Remembers the parameters of one fixed source and checks later requests against them. getInstance
 * replaces the shared instance with a fresh one on every call, so any remembered parameters are
 * dropped, while getCurrent returns the instance that exists now, which is null after release or
 * reset. fixMirror records protocol-6 requests, isFixed matches castType 2 / mimeType 102 requests
 * against the record by source uid or MAC, and saveFixedDevice stores a uid in preferences.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorFixer {
    private static final String TAG = "MirrorFixer";

    private static MirrorFixer instance;

    private MirrorFixer() {
    }

    public static MirrorFixer getInstance() {
        synchronized (MirrorFixer.class) {
            if (instance != null) {
                instance = null;
                SinkLog.i(TAG, "createMirrorFixer release pre fixer");
            }
            instance = new MirrorFixer();
        }
        return instance;
    }

    public static MirrorFixer getCurrent() {
        return instance;
    }

    public static void release() {
        synchronized (MirrorFixer.class) {
        	instance = null;
        }
    }
    
    public static void reset() {
        instance = null;
    }

    private OutParameters fixedParams;

	public boolean fixMirror(OutParameters parameters) {
        SinkLog.i(TAG, "fixMirror " + parameters);
        boolean result = false;
        // Outcomes: null or non-6 protocol gives false; the first protocol-6 request is stored and
        // gives true; one with the same sourceUid (two nulls count as equal) gives false and keeps
        // the record; a different sourceUid replaces it and gives true.
        if (parameters != null && parameters.protocol == 6) {
            if (fixedParams == null) {
                fixedParams = parameters;
                result = true;
            } else if (TextUtils.equals(parameters.sourceUid, fixedParams.sourceUid)) {
                result = false;
            } else {
                result = true;
            	fixedParams = parameters;
            }
        }
        return result;
    }

    public void startMirror(Context context, OutParameters parameters) {
        PassParser.getInstance().sendMirrorFixMessage(context, parameters, 1);
    }

    public boolean isFixed(OutParameters parameters) {
        boolean result = false;
        if (fixedParams != null && parameters != null &&
                parameters.castType == 2 && parameters.mimeType == 102) {
            // The uid is tried before the MAC, and an empty stored value never matches, so a
            // request with both fields empty is never reported as fixed.
            if (!TextUtils.isEmpty(fixedParams.sourceUid) && TextUtils.equals(fixedParams.sourceUid, parameters.sourceUid)) {
                SinkLog.i(TAG, "isFixed success");
                result = true;
            } else if (!TextUtils.isEmpty(fixedParams.sourceMac) && TextUtils.equals(fixedParams.sourceMac, parameters.sourceMac)) {
                SinkLog.i(TAG, "isFixed success");
                result = true;
            } else {
                SinkLog.i(TAG, "isFixed failed");
            }
        }
        return result;
    }

	public void saveFixedDevice(OutParameters parameters) {
        if (parameters != null) {
            SinkLog.i(TAG, "saveFixedDevice " + parameters.sourceUid);
            // Nothing is written for an empty or null uid.
            if (!TextUtils.isEmpty(parameters.sourceUid)) {
                SinkPreferences.setPermissionDidData(parameters.sourceUid);
            }
        }
    }
}
