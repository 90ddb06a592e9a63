package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.IWRPassCallback;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;

import java.io.File;

/**
 * Sink-side option setters; every one reads values[0] without a length check, so an empty array
 * throws ArrayIndexOutOfBoundsException, except setOutsideSoDownloadCallback. The setters return 0
 * on success and -1 on rejection.
 */
public class LelinkCastImpl implements IBPI {

    Context mContext;

    private Session mSession;

    // Decoder 3 needs the HiSilicon mirror library, decoder 4 an AllWinner device
    private int setMirrorDecoder(Object... values) {
        SinkLog.i("LelinkCastImpl", "setMirrorDecoder value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer i = getObjValue(values[0], Integer.class);
            if (i != null) {
                if (i == 3) {
                    File hisiDecoder = new File("/system/lib/libskyplaymirror.so");
                    if (!hisiDecoder.exists()) {
                        SinkLog.w("LelinkCastImpl", "setMirrorDecoder invalid call, this device has no hisi so");
                        return -1;
                    }
                }
                if (i == 4) {
                    boolean supportAllWinnerDecoder = BuFeature.isSupportAllWinnerDecoder(mContext);
                    if (!supportAllWinnerDecoder) {
                        SinkLog.w("LelinkCastImpl", "setMirrorDecoder invalid call, this device not support AllWinner decoder");
                        return -1;
                    }
                }
            }
            // This runs for any Integer, including values other than 3 and 4, which skip the
            // device checks and are stored as is.
            Integer value = getObjValue(values[0], Integer.class);
            PreferenceStore.setMirrorDecoder(value);
            return 0;
        }
        return -1;
    }

    private int setDLNAEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_1 value: " + values[0]);
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        // The value is already known to be an Integer; parseInt of its string gives the same
        // number.
        PreferenceStore.setDlnaEnable(Integer.parseInt(values[0].toString()));
        return 0;
    }

    private int setUPCInfo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_2 value: " + values[0]);
        if (values[0] == null || (!(values[0] instanceof String))) {
            return -1;
        }
        PreferenceStore.setDlnaUpc(values[0].toString());
        return 0;
    }

    private int setADEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_3 value: " + values[0]);
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        PreferenceStore.setAdEnableState(Integer.parseInt(values[0].toString()));
        return 0;
    }

    private int setDataReportEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_4 value: " + values[0]);
        if (values[0] == null || (!(values[0] instanceof Integer))) {
            return -1;
        }
        PreferenceStore.setDataReportState(Integer.parseInt(values[0].toString()));
        // The store is written first so that the report switch picks up the new state.
        SinkDataReport.getInstance().updateSwitch();
        return 0;
    }

    private int setSnapShotListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_5 value: " + values[0]);
        if (values[0] == null) {
            // Passing null clears the listener and counts as success. The same null-clears rule
            // holds for every callback setter here.
            mSession.mSnapShotListener = null;
            return 0;
        }
        if (values[0] instanceof ISnapShotListener) {
            mSession.mSnapShotListener = (ISnapShotListener) values[0];
            return 0;
        }
        return -1;
    }

    private int setMdnsEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_6 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Only 0 and 1 are accepted; other numbers are rejected and the stored value stays.
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMdnsEnable(i);
            return 0;
        }
        return -1;
    }

    private int setCastPort(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_7 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null) {
            PreferenceStore.setCastPort(i);
            return 0;
        }
        return -1;
    }

    private int setFrameCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value: " + values[0]);
        boolean result = false;
        if (values[0] == null) {
            mSession.mFrameCallback = null;
            result = true;
        } else {
            IFrameCallback b = getObjValue(values[0], IFrameCallback.class);
            if (b != null) {
                mSession.mFrameCallback = b;
                result = true;
            } else {
                result = false;
            }
        }
        // Each optional argument is read only when present. When the video or audio type is
        // absent, its default (1001 or 2000) is stored. When a type is present but outside the
        // accepted set, the stored value is left as it was. Only the frame flag is left unchanged
        // when it is absent.
        if (values.length > 1) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 1: " + values[1]);
            Integer videoType = getObjValue(values[1], Integer.class);
            // Accepted video frame types are 0, 1000 and 1001.
            if (videoType != null && (videoType == 0 || videoType == 1001 || videoType == 1000)) {
                PreferenceStore.setVideoFrameType(videoType);
            }
        } else {
            PreferenceStore.setVideoFrameType(1001);
        }
        if (values.length > 2) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 2: " + values[2]);
            Integer audioType = getObjValue(values[2], Integer.class);
            // Accepted audio frame types are 2000 and 2001.
            if (audioType != null && (audioType == 2000 || audioType == 2001)) {
                PreferenceStore.setAudioFrameType(audioType);
            }
        } else {
            PreferenceStore.setAudioFrameType(2000);
        }
        if (values.length > 3) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_8 value 3: " + values[3]);
            // The frame flag is applied only for a Boolean; other types are skipped without
            // affecting the result.
            if (values[3] instanceof Boolean) {
                PreferenceStore.setFrameFlag(((Boolean) values[3]).booleanValue());
            }
        }
        // The return code reflects only the callback argument; a rejected video or audio type is
        // ignored silently and can still yield 0.
        if (result) {
            return 0;
        }
        return -1;
    }

    private int setLogCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_9 value: " + values[0]);
        if (values[0] == null) {
            APIConstants.sLogCallback = null;
            return 0;
        }
        ILogCallback p = getObjValue(values[0], ILogCallback.class);
        if (p != null) {
            APIConstants.sLogCallback = p;
            return 0;
        }
        return -1;
    }

    private int setVideoLogoEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_10 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setVideoLogo(i);
        }
        return -1;
    }

    private int setMirrorLogoEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_11 value: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMirrorLogo(i);
        }
        return -1;
    }

    private int setPermissionMode(Object... values) {
        // This is rejected before logging when the SDK is free, so nothing is stored or logged in
        // that case.
        if (Feature.isSdkFree()) return -1;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_12 value 0: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // When the value is not an Integer, nothing is stored, yet the method still returns 0.
        if (i != null) {
            PreferenceStore.setPermissionMode(i);
            // The permission mode is written to the store and then pushed to the license manager,
            // so both hold the same value.
            LicenseManager.getInstance().setLicenseMode(i);
        }
        return 0;
    }

    private int setDidType(Object... values) {
        if (Feature.isSdkFree()) return -1;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_13 value 0: " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null) {
            PreferenceStore.setDidType(i);
        }
        return 0;
    }

    private int setPermissionSN(Object... values) {
        if (Feature.isSdkFree()) return -1;
        // A null argument throws NullPointerException here. Any object is accepted through its
        // toString().
        String str = values[0].toString();
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_14 value:" + str);
        PreferenceStore.setPermissionSn(str);
        return 0;
    }

    private int setBackPath(Object... values) {
        if (Feature.isSdkFree()) return -1;
        // A null argument throws NullPointerException here; non-String objects are stored through
        // toString().
        String str = values[0].toString();
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_15 values[0]:" + str);
        PreferenceStore.setPermissionBackpath(str);
        return 0;
    }

    private int setICastReadyCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_16 values[0]: " + values[0]);
        if (values[0] == null) {
            mSession.mCastReadyCallback = null;
            return 0;
        }
        // The instanceof test runs first, so getObjValue only sees a matching type.
        if (values[0] instanceof ICastReadyCallback) {
            ICastReadyCallback l = getObjValue(values[0], ICastReadyCallback.class);
            if (l != null) {
                mSession.mCastReadyCallback = l;
                return 0;
            }
        }
        return -1;
    }

    private int setMusicUI(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_17 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null && (i == 1 || i == 0)) {
            PreferenceStore.setMusicuiEnable(i);
            return 0;
        }
        return -1;
    }

    public int setAppInfo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_18 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null && (i == 1 || i == 0)) {
            // The 0 or 1 flag is stored as its string form, "0" or "1".
            PreferenceStore.setAppInfo(i + "");
            return 0;
        }
        return -1;
    }

    public int setLogo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_19 " + values[0]);
        if (values[0] == null) {
            PreferenceStore.setLogo(null);
        } else {
            // A non-String argument comes back from getObjValue as whatever it returns for a type
            // mismatch, and that result is stored; the method still returns 0.
            String logo = getObjValue(values[0], String.class);
            PreferenceStore.setLogo(logo);
        }
        return 0;
    }

    public int setPinMode(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_20 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        // Accepted pin modes are 0, 1, 2 and 100; anything else is rejected without storing.
        if (i != null && (i == 0 || i == 1 || i == 2 || i == 100)) {
            PreferenceStore.setPinMode(i);
            return 0;
        }
        return -1;
    }

    public int setPinCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_21 " + values[0]);
        // The creator may be null, so pin code start and stop are skipped while keeping the
        // callback change.
        PinCodeCreator creator = PinCodeCreator.getInstance();
        if (values[0] == null) {
            mSession.mPinCodeCallback = null;
            if (creator != null) creator.stopPinCode();
        } else if (values[0] instanceof IPinCodeCallback) {
            mSession.mPinCodeCallback = (IPinCodeCallback) values[0];
            // Pin code generation uses the session's current server port, so that port should be
            // set before this call.
            if (creator != null) creator.createPinCode(mContext, mSession.serverPort);
        } else {
            return -1;
        }
        return 0;
    }

    // Maps the mode to the pair of video and mirror setting flags
    public int setVideoSetting(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_22 " + values[0]);
        Integer i = getObjValue(values[0], Integer.class);
        if (i != null) {
            switch (i) {
                case 0:
                    PreferenceStore.setVideoSetting(1);
                    PreferenceStore.setMirrorSetting(1);
                    break;
                case 1:
                    PreferenceStore.setVideoSetting(1);
                    PreferenceStore.setMirrorSetting(0);
                    break;
                case 2:
                    PreferenceStore.setVideoSetting(0);
                    PreferenceStore.setMirrorSetting(1);
                    break;
                case 3:
                    PreferenceStore.setVideoSetting(0);
                    PreferenceStore.setMirrorSetting(0);
                    break;
                default:
                    return -1;
            }
            return 0;
        }
        return -1;
    }

    private int setDlnaName(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_23 " + values[0]);
        if (values[0] == null) {
            SinkLog.w("LelinkCastImpl", "setAliasName values is Invalid");
            return -1;
        } else {
            // Any non-null object is accepted and stored by its toString().
            String aliasName = values[0].toString();
            PreferenceStore.setDlnaNameAlias(aliasName);
            SinkLog.i("LelinkCastImpl", "setAliasName aliasName: " + aliasName);
            return 0;
        }
    }

    private int setPassCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_24 value: " + values[0]);
        if (values[0] == null) {
            mSession.mPassCallback = null;
            return 0;
        }
        if (values[0] instanceof IPassCallback) {
            mSession.mPassCallback = (IPassCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setWRPassCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_WR_PASS_LISTENER value: " + values[0]);
        if (values[0] == null) {
            mSession.mWRPassCallback = null;
            return 0;
        }
        if (values[0] instanceof IWRPassCallback) {
            mSession.mWRPassCallback = (IWRPassCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setCloudMirrorCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_CLOUNDMIRROR_LISTENER value: " + values[0]);
        if (values[0] == null) {
            // Unlike the other callbacks, this writes to the Session singleton rather than the
            // mSession field.
            Session.getInstance().mICloudMirrorCallback = null;
            return 0;
        }
        if (values[0] instanceof ICloudMirrorCallback) {
            Session.getInstance().mICloudMirrorCallback = (ICloudMirrorCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setOutsideSoDownloadCallback(Object... values) {
        // This is the only setter that guards against a null or empty argument array.
        if (values == null || values.length < 1) {
            SinkLog.w("LelinkCastImpl", "setOutsideSoDownloadCallback,value is invalid");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setOutsideSoDownloadCallback value: " + values[0]);
        if (values[0] == null) {
            Session.getInstance().mIOutSideSoDownloadListener = null;
            return 0;
        }
        if (values[0] instanceof IOutSideSoDownloadListener) {
            Session.getInstance().mIOutSideSoDownloadListener = (IOutSideSoDownloadListener) values[0];
            return 0;
        }
        return -1;
    }

    /**
     * A null argument clears the server URL and succeeds; a non-String or non-"http" value is
     * rejected and leaves the current URL.
     */
    private int setConferenceServerUrl(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_26 value: " + values[0]);
        if (values[0] == null) {
            CloudAPI.sConferenceServerUrl = null;
            return 0;
        } else {
            if (values[0] instanceof String) {
                String conferenceServerUrl = values[0].toString();
                if (conferenceServerUrl.startsWith("http")) {
                    if (conferenceServerUrl.endsWith("/")) {
                        conferenceServerUrl = conferenceServerUrl.substring(0, conferenceServerUrl.lastIndexOf("/"));
                    }
                    CloudAPI.sConferenceServerUrl = conferenceServerUrl;
                    // The dynamic URLs are refreshed only after the new base is stored, so they
                    // are derived from it.
                    CloudAPI.updateDynamicUrls();
                    return 0;
                }
            }
        }
        return -1;
    }

    private int setConferenceCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_27 value: " + values[0]);
        if (values[0] == null) {
            mSession.mConferenceCallback = null;
            return 0;
        }
        if (values[0] instanceof IConferenceCallback) {
            mSession.mConferenceCallback = (IConferenceCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setBusinessCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_30 value: " + values[0]);
        if (values[0] == null) {
            mSession.mBusinessCallback = null;
            return 0;
        }
        if (values[0] instanceof IBusinessCallback) {
            mSession.mBusinessCallback = (IBusinessCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setConnectParameterCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_31 value: " + values[0]);
        if (values[0] == null) {
            mSession.mConnectParameterCallback = null;
            return 0;
        }
        if (values[0] instanceof IConnectParameterCallback) {
            mSession.mConnectParameterCallback = (IConnectParameterCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setMultipleSpeedEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_33 value: " + values[0]);
        // Any Integer is stored; no range is enforced.
        if (values[0] instanceof Integer) {
            Integer i = getObjValue(values[0], Integer.class);
            PreferenceStore.setMultipleSpeed(i);
            return 0;
        }
        return -1;
    }

    private int setConferenceMediaProjection(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_34 value: " + values[0]);
        // MediaProjection needs API level 21. Below that, even a null clear is rejected.
        if (Build.VERSION.SDK_INT < 21) {
            SinkLog.i("LelinkCastImpl",
                    "setConferenceMediaProjection sdk int less than 21:" + Build.VERSION.SDK_INT);
            return -1;
        }
        if (values[0] == null) {
            // The cast selects the MediaProjection overload for the null literal.
            ConferenceManager.getInstance().setMediaProjection2((MediaProjection) null);
            return 0;
        }
        if (values[0] instanceof MediaProjection) {
            ConferenceManager.getInstance().setMediaProjection2((MediaProjection) values[0]);
            return 0;
        }
        return -1;
    }

    private int setMouseListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_35 value: " + values[0]);
        boolean result = false;
        if (values[0] == null) {
            mSession.mIMouseListener = null;
            result = true;
        } else {
            IMouseListener b = getObjValue(values[0], IMouseListener.class);
            if (b != null) {
                mSession.mIMouseListener = b;
                result = true;
            } else {
                result = false;
            }
        }
        if (result) {
            return 0;
        }
        return -1;
    }

    private int setFpsListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_36 value: " + values[0]);
        boolean result = false;
        if (values[0] == null) {
            mSession.mIFpsListener = null;
            result = true;
        } else {
            IFpsListener fpsListener = getObjValue(values[0], IFpsListener.class);
            if (fpsListener != null) {
                mSession.mIFpsListener = fpsListener;
                result = true;
            } else {
                result = false;
            }
        }
        if (result) {
            return 0;
        }
        return -1;
    }

}
