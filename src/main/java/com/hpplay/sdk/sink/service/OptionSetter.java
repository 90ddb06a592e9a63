/*
 * Static entry points that apply SDK options, each taking its arguments as Object varargs and
 * returning 0 when accepted or -1 when rejected. Values are checked with instanceof or castOrNull,
 * then stored in Session fields, PreferenceStore, Preference or a manager singleton, where other
 * code reads them. Setters treat a wrong type differently: some clear a listener, some reject the
 * value, and some cast directly and throw. Most read values[0] without a length check, so callers
 * must pass at least one argument.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.remote.OnRemoteListener;
import com.hpplay.sdk.sink.freead.FreeAdManager;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.api.IRedirectListener;
import com.hpplay.sdk.sink.feature.ICastRejectCallback;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMicroCallback;
import com.hpplay.sdk.sink.feature.PlayerconfigSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.IHostSetChangeListener;
import com.hpplay.sdk.sink.transceiver.INotifyMirrorListener;
import com.hpplay.sdk.sink.transceiver.bean.ChangeHostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;

public class OptionSetter {

    private static final String TAG = "OptionSetter";

    public static int setMediaController(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_69 " + values[0]);
        // Any value that is not an IMediaController, a wrong type included, clears the controller
        // rather than keeping the old one.
        if (values[0] != null && values[0] instanceof IMediaController) {
            Session.getInstance().mAppMediaController = (IMediaController) values[0];
        } else {
            Session.getInstance().mAppMediaController = null;
        }
        return 0;
    }

    public static int setDingServerCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_85 " + values[0]);
        // Same rule as setMediaController: a wrong type clears the callback.
        if (values[0] != null && values[0] instanceof IDingServerCallback) {
            DingEntrance.getInstance().setServerCallback((IDingServerCallback) values[0]);
        } else {
            DingEntrance.getInstance().setServerCallback(null);
        }
        return 0;
    }

    public static int setPopMode(Object... values) {
        SinkLog.i(TAG, "setPopMode LEBO_OPTION_92 " + values[0]);
        // Every path returns 0, so an invalid pop mode shows up only in the log.
        if (values[0] instanceof Integer) {
            Integer popMode = castOrNull(values[0], Integer.class);
            if (popMode != null) {
                PreferenceStore.setPreferPopMode(popMode);
                return 0;
            } else {
                SinkLog.w(TAG, "setPopMode values is Invalid");
                return 0;
            }
        } else {
            SinkLog.w(TAG, "setPopMode values is Invalid");
            return 0;
        }
    }

    public static int setMediaPlayerCallback(Object... values) {
        SinkLog.i(TAG, "setMediaPlayerCallBack LEBO_OPTION_101 value: " + values[0]);
        Object object = values[0];
        // Null clears the callback and succeeds, while a wrong type returns -1 and keeps the
        // previous callback.
        if (object == null) {
            Session.getInstance().mMediaPlayerCallback = null;
            return 0;
        }
        if (object instanceof IMediaPlayerCallback) {
            Session.getInstance().mMediaPlayerCallback = (IMediaPlayerCallback) object;
            return 0;
        }
        return -1;
    }

    public static int setAudioBufferSize(Object... values) {
        SinkLog.i(TAG, "setAudioBufferSize LEBO_OPTION_102 value: " + values[0]);
        // As in setPopMode, a non-Integer is logged, nothing is stored, and 0 is still returned.
        if (values[0] instanceof Integer) {
            Integer audioBufferSize = castOrNull(values[0], Integer.class);
            if (audioBufferSize != null) {
                PreferenceStore.setPreferAudioBuffersize(audioBufferSize);
                return 0;
            } else {
                SinkLog.w(TAG, "setAudioBufferSize values is Invalid");
                return 0;
            }
        } else {
            SinkLog.w(TAG, "setAudioBufferSize values is Invalid");
            return 0;
        }
    }

    public static int setAudioTimeOut(Object... values) {
        SinkLog.i(TAG, "setAudioTimeOut LEBO_OPTION_103 value: " + values[0]);
        // Same handling as setAudioBufferSize: a non-Integer is logged and ignored, and 0 is
        // returned.
        if (values[0] instanceof Integer) {
            Integer timeout = castOrNull(values[0], Integer.class);
            if (timeout != null) {
                PreferenceStore.setPreferAudioTimeout(timeout);
                return 0;
            } else {
                SinkLog.w(TAG, "setAudioTimeOut values is Invalid");
                return 0;
            }
        } else {
            SinkLog.w(TAG, "setAudioTimeOut values is Invalid");
            return 0;
        }
    }

    public static int setAudioDropframe(Object... values) {
        SinkLog.i(TAG, "setAudioDropframe LEBO_OPTION_104 value: " + values[0]);
        // Same handling again: only an Integer reaches PreferenceStore, and the result is always
        // 0.
        if (values[0] instanceof Integer) {
            Integer flag = castOrNull(values[0], Integer.class);
            if (flag != null) {
                PreferenceStore.setPreferAudioDropframe(flag);
                return 0;
            } else {
                SinkLog.w(TAG, "setAudioDropframe values is Invalid");
                return 0;
            }
        } else {
            SinkLog.w(TAG, "setAudioDropframe values is Invalid");
            return 0;
        }
    }

    public static int setFreeAd(Object... values) {
        // Unlike the setters above, this one checks for null or empty varargs before it reads
        // values[0].
        if (values != null && values.length >= 1) {
            Integer isFreeAd = castOrNull(values[0], Integer.class);
            SinkLog.i(TAG, "setFreeAd freeAd:" + isFreeAd);
            // Only 0 and 1 are accepted; for example, 2 or a String returns -1 and leaves
            // FreeAdManager unchanged.
            if (isFreeAd == null || (isFreeAd != 0 && isFreeAd != 1)) {
                SinkLog.w(TAG, "setFreeAd values is Invalid");
                return -1;
            }
            String openId = null;
            // The openId is optional; a missing second argument or a non-String value passes null.
            if (values.length >= 2) {
                openId = castOrNull(values[1], String.class);
                SinkLog.i(TAG, "setFreeAd openid:" + openId);
            }
            FreeAdManager.getInstance().setFreeAdParams(isFreeAd, openId);
            return 0;
        } else {
            SinkLog.w(TAG, "setFreeAd values length is Invalid");
            return -1;
        }
    }

    public static int setFreeAdCallback(Object... values) {
        if (values != null && values.length >= 1) {
            ICheckADControlCallback checkADControlCallback = castOrNull(values[0], ICheckADControlCallback.class);
            // A null or wrong-type callback is rejected with -1 instead of clearing the current
            // one.
            if (checkADControlCallback == null) {
                SinkLog.w(TAG, "setFreeAdCallback is null");
                return -1;
            }
            SinkLog.i(TAG, "setFreeAdCallback checkADControlCallback:" + checkADControlCallback);
            FreeAdManager.getInstance().setCallback(checkADControlCallback);
            return 0;
        } else {
            SinkLog.w(TAG, "setFreeAdCallback values is Invalid");
            return -1;
        }
    }

    public static int setMirrorMultiChannel(Object... values) {
        if (values != null && values.length >= 1) {
            Integer enable = castOrNull(values[0], Integer.class);
            if (enable == null) {
                SinkLog.w(TAG, "setMirrorMultiChannel wrong value");
                return -1;
            }
            // Only exactly 1 enables multi-channel mirroring; 0, 2 or -1 all disable it.
            Session.getInstance().enableMirrorMultiChannel = (enable == 1);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorMultiChannel values is Invalid");
            return -1;
        }
    }

    public static int setSuperDeviceID(Object... values) {
        if (values != null && values.length >= 1) {
            SinkLog.i(TAG, "setSuperDeviceID");
            // A non-String argument stores null, and the id is stored before vipAuth is called.
            PreferenceStore.setSuperDeviceId(castOrNull(values[0], String.class));
            VipAuthSDK.getInstance().vipAuth();
            return 0;
        } else {
            SinkLog.w(TAG, "setSuperDeviceID values is Invalid");
            return -1;
        }
    }

    public static int setRedirectListener(Object... values) {
        if (values != null && values.length >= 1) {
            SinkLog.i(TAG, "setRedirectListener");
            IRedirectListener listener = castOrNull(values[0], IRedirectListener.class);
            // A null or wrong-type value clears the listener and still returns 0.
            Session.getInstance().mRedirectListener = listener;
            return 0;
        } else {
            SinkLog.w(TAG, "setRedirectListener values is Invalid");
            return -1;
        }
    }

    public static int setMirrorSmoothMode(Object... values) {
        if (values != null && values.length >= 1) {
            SinkLog.i(TAG, "setMirrorSmoothMode " + values[0]);
            Integer mode = castOrNull(values[0], Integer.class);
            // Any Integer is stored without a range check; a non-Integer returns -1.
            if (mode == null) {
                return -1;
            } else {
                PreferenceStore.setSmoothMode(mode);
                return 0;
            }
        } else {
            SinkLog.w(TAG, "setMirrorSmoothMode values is Invalid");
            return -1;
        }
    }

    public static int setRejectCallback(Object... values) {
        // This setter and the next three never reject a value: a wrong type becomes null through
        // castOrNull and clears the Session field.
        ICastRejectCallback callback = castOrNull(values[0], ICastRejectCallback.class);
        SinkLog.w(TAG, "setRejectCallback " + callback);
        Session.getInstance().mCastRejectCallback = callback;
        return 0;
    }

    public static int setMicroCallback(Object... values) {
        IMicroCallback callback = castOrNull(values[0], IMicroCallback.class);
        SinkLog.w(TAG, "setMicroCallback " + callback);
        Session.getInstance().mMicroCallback = callback;
        return 0;
    }

    public static int setNotifyMirrorListener(Object... values) {
        INotifyMirrorListener listener = castOrNull(values[0], INotifyMirrorListener.class);
        SinkLog.w(TAG, "setNotifyMirrorListener " + listener);
        Session.getInstance().mNotifyMirrorListener = listener;
        return 0;
    }

    public static int setRemoteServerListener(Object... values) {
        OnRemoteListener listener = castOrNull(values[0], OnRemoteListener.class);
        SinkLog.w(TAG, "setRemoteServerListener " + listener);
        Session.getInstance().mRemoteListener = listener;
        return 0;
    }

    public static int setMac(Object... values) {
        // values[0] must be non-null, since toString is called on it directly.
        MacUtil.setMac(values[0].toString());
        return 0;
    }

    public static int setHostSet(Object... values) {
        // This setter and the next three cast directly, so a wrong type throws ClassCastException,
        // and nothing here catches it.
        PassParser.getInstance().sendHostMessage((HostSetBean) values[0]);
        return 0;
    }

    public static int setHostSetChangeListener(Object... values) {
        Session.getInstance().mHostSetChangeListener = (IHostSetChangeListener) values[0];
        return 0;
    }

    public static int setSourceMirror(Object... values) {
        PassParser.getInstance().sendSinkNotifySourceCastMessage((SinkNotifySourceMirrorBean) values[0]);
        return 0;
    }

    public static int setChangeHostSet(Object... values) {
        PassParser.getInstance().sendHostSetChangeMessage((ChangeHostSetBean) values[0]);
        return 0;
    }

    public static int setPlayerconfigSetting(Object... values) {
        // Only a PlayerconfigSetting is saved, as its JSON under player_config_obj_json_str. An
        // empty JSON string is skipped, any exception from toJson or the write is logged, and
        // every path returns 0.
        if (values[0] != null && values[0] instanceof PlayerconfigSetting) {
            try {
                PlayerconfigSetting setting = (PlayerconfigSetting) values[0];
                if (setting != null && !TextUtils.isEmpty(setting.toJson())) {
                    SinkLog.i(TAG, "setPlayerconfigSetting setting.toJson() " + setting.toJson());
                    Preference.getInstance().putString("player_config_obj_json_str", setting.toJson());
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "setPlayerconfigSetting failed " + e);
            }
        }
        return 0;
    }

    /**
     * Class.cast returns null for a null object and throws ClassCastException for a wrong type;
     * both end as null here, so callers cannot tell an absent value from a wrong type.
     */
    private static <T> T castOrNull(Object object, Class<T> tClass) {
        T tClassCast;
        try {
            tClassCast = tClass.cast(object);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
            tClassCast = null;
        }
        return tClassCast;
    }
}
