/*
 * Applies host-app options passed as untyped varargs. Each setter reads values[0] (setFreeAd also
 * reads values[1]), converts it, and then either stores it in Session, PreferenceStore, Preference
 * or a feature singleton, or forwards a message through PassMessageParser. Setters return 0 for
 * accepted input. Several also return 0 for rejected input after logging, while others return -1.
 * Most conversions go through castValue, which yields null rather than throwing on a type
 * mismatch, so a wrong type usually clears or skips the target. The direct casts near the end
 * throw instead.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.remote.OnRemoteListener;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.api.IRedirectListener;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.feature.ICastRejectCallback;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMicroCallback;
import com.hpplay.sdk.sink.feature.PlayerconfigSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.freead.FreeAdRequest;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.transceiver.IHostSetChangeListener;
import com.hpplay.sdk.sink.transceiver.INotifyMirrorListener;
import com.hpplay.sdk.sink.transceiver.bean.ChangeHostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;

public class OptionSetter {

    private static final String TAG = "OptionSetter";

    /**
     * Any value that is not an IMediaController, including null, clears the session controller, so
     * passing null is how a caller removes it.
     */
    public static int setMediaController(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_69 " + values[0]);
        if (values[0] != null && values[0] instanceof IMediaController) {
            Session.getInstance().mAppMediaController = (IMediaController) values[0];
        } else {
            Session.getInstance().mAppMediaController = null;
        }
        return 0;
    }

    /**
     * Follows the same rule as setMediaController: a value that is not an IDingServerCallback
     * resets the Ding server callback to null.
     */
    public static int setDingServerCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_85 " + values[0]);
        if (values[0] != null && values[0] instanceof IDingServerCallback) {
            DingEntrance.getInstance().setServerCallback((IDingServerCallback) values[0]);
        } else {
            DingEntrance.getInstance().setServerCallback(null);
        }
        return 0;
    }

    //设置弹窗模式
    public static int setPopMode(Object... values) {
        SinkLog.i(TAG, "setPopMode LEBO_OPTION_92 " + values[0]);
        // Non-Integer input is only logged and still returns 0, so callers cannot tell that the
        // option was ignored.
        if (values[0] instanceof Integer) {
            Integer popWindowMode = castValue(values[0], Integer.class);
            if (popWindowMode != null) {
                PreferenceStore.setPreferPopMode(popWindowMode);
                return 0;
            }
        }
        SinkLog.w(TAG, "setPopMode values is Invalid");
        return 0;
    }

    /**
     * Null clears the callback and returns 0. An object of any other type leaves the current
     * callback in place and returns -1.
     */
    public static int setMediaPlayerCallback(Object... values) {
        SinkLog.i(TAG, "setMediaPlayerCallBack LEBO_OPTION_101 value: " + values[0]);
        if (values[0] == null) {
            Session.getInstance().mMediaPlayerCallback = null;
            return 0;
        } else if (values[0] instanceof IMediaPlayerCallback) {
            Session.getInstance().mMediaPlayerCallback = (IMediaPlayerCallback) values[0];
            return 0;
        }
        return -1;
    }

    //设置 音频设置最大缓冲区大小
    public static int setAudioBufferSize(Object... values) {
        SinkLog.i(TAG, "setAudioBufferSize LEBO_OPTION_102 value: " + values[0]);

        // Follows the same pattern as setPopMode: only an Integer is stored, and anything else is
        // logged but still returns 0.
        if (values[0] instanceof Integer) {
            Integer audioBuffersize = castValue(values[0], Integer.class);
            if (audioBuffersize != null) {
                PreferenceStore.setPreferAudioBuffersize(audioBuffersize);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioBufferSize values is Invalid");
        return 0;
    }

    //设置 音频超时时间
    public static int setAudioTimeOut(Object... values) {
        SinkLog.i(TAG, "setAudioTimeOut LEBO_OPTION_103 value: " + values[0]);

        // An Integer replaces the stored audio timeout; any other type is logged and the stored
        // value stays unchanged.
        if (values[0] instanceof Integer) {
            Integer audioTimeOut = castValue(values[0], Integer.class);
            if (audioTimeOut != null) {
                PreferenceStore.setPreferAudioTimeout(audioTimeOut);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioTimeOut values is Invalid");
        return 0;
    }

    //设置设置是否放帧
    public static int setAudioDropframe(Object... values) {
        SinkLog.i(TAG, "setAudioDropframe LEBO_OPTION_104 value: " + values[0]);

        // The Integer is stored as given, with no range check, so any value including negatives
        // reaches the preference.
        if (values[0] instanceof Integer) {
            Integer audioDropframe = castValue(values[0], Integer.class);
            if (audioDropframe != null) {
                PreferenceStore.setPreferAudioDropframe(audioDropframe);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioDropframe values is Invalid");
        return 0;
    }

    //设置投屏广告
    public static int setFreeAd(Object... values) {
        // Unlike the setters above, this one checks the array itself, so a null or empty array
        // returns -1 instead of throwing.
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setFreeAd values length is Invalid");
            return -1;
        }
        Integer freeAdType = castValue(values[0], Integer.class);
        SinkLog.i(TAG, "setFreeAd freeAd:" + freeAdType);
        // Only 0 and 1 are accepted. For example, 2, or the String "1" (which castValue turns into
        // null), returns -1 without configuring anything.
        if (freeAdType == null || (freeAdType != 0 && freeAdType != 1)) {
            SinkLog.w(TAG, "setFreeAd values is Invalid");
            return -1;
        }
        String openid = null;
        // The openid is optional. A non-String second value becomes null through castValue and is
        // passed on as null.
        if (values.length > 1) {
            openid = castValue(values[1], String.class);
            SinkLog.i(TAG, "setFreeAd openid:" + openid);
        }
        FreeAdRequest.getInstance().configure(freeAdType, openid);
        return 0;
    }

    //设置投屏广告回调
    public static int setFreeAdCallback(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setFreeAdCallback values is Invalid");
            return -1;
        }
        // castValue gives null both for a wrong type and for null itself. Either case returns -1
        // and keeps the previous callback.
        ICheckADControlCallback checkADControlCallback = castValue(values[0], ICheckADControlCallback.class);
        if (checkADControlCallback == null) {
            SinkLog.w(TAG, "setFreeAdCallback is null");
            return -1;
        }
        SinkLog.i(TAG, "setFreeAdCallback checkADControlCallback:" + checkADControlCallback);
        FreeAdRequest.getInstance().setCallback(checkADControlCallback);

        return 0;
    }

    //是否开镜像多通道
    public static int setMirrorMultiChannel(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirrorMultiChannel values is Invalid");
            return -1;
        }
        Integer channelNum = castValue(values[0], Integer.class);
        if (channelNum == null) {
            SinkLog.w(TAG, "setMirrorMultiChannel wrong value");
            return -1;
        }
        // Only the value 1 enables multi-channel; 0, 2 or any other integer disables it.
        Session.getInstance().enableMirrorMultiChannel = channelNum == 1;
        return 0;
    }

    //设置超级屏ID
    public static int setSuperDeviceId(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setSuperDeviceID values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setSuperDeviceID");
        // A non-String or null value stores null. The VIP authorization runs after the store
        // either way, so it sees the new id.
        PreferenceStore.setSuperDeviceId(castValue(values[0], String.class));
        VipAuthManager.getInstance().vipAuth();
        return 0;
    }

    //设置接收者重定向监听器
    public static int setRedirectListener(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setRedirectListener values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setRedirectListener");
        // A listener of the wrong type becomes null here and clears any previously set redirect
        // listener.
        IRedirectListener listener = castValue(values[0], IRedirectListener.class);
        Session.getInstance().mRedirectListener = listener;
        return 0;
    }

    public static int setMirrorSmoothMode(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirrorSmoothMode values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setMirrorSmoothMode " + values[0]);
        // A null or non-Integer value returns -1 and leaves the smooth-mode preference unchanged.
        Integer smoothMode = castValue(values[0], Integer.class);
        if (smoothMode == null) {
            return -1;
        }
        PreferenceStore.setSmoothMode(smoothMode);
        return 0;
    }

    public static int setRejectCallback(Object... values) {
        // These setters index values[0] without a length check, so callers must pass at least one
        // value. A wrong type clears the stored callback rather than failing.
        ICastRejectCallback call = castValue(values[0], ICastRejectCallback.class);
        SinkLog.w(TAG, "setRejectCallback " + call);
        Session.getInstance().mCastRejectCallback = call;
        return 0;
    }

    public static int setMicroCallback(Object... values) {
        IMicroCallback call = castValue(values[0], IMicroCallback.class);
        SinkLog.w(TAG, "setMicroCallback " + call);
        Session.getInstance().mMicroCallback = call;
        return 0;
    }

    public static int setNotifyMirrorListener(Object... values) {
        INotifyMirrorListener listener = castValue(values[0], INotifyMirrorListener.class);
        SinkLog.w(TAG, "setNotifyMirrorListener " + listener);
        Session.getInstance().mNotifyMirrorListener = listener;
        return 0;
    }

    public static int setRemoteServerListener(Object... values) {
        OnRemoteListener listener = castValue(values[0], OnRemoteListener.class);
        SinkLog.w(TAG, "setRemoteServerListener " + listener);
        Session.getInstance().mRemoteListener = listener;
        return 0;
    }

    public static int setDebugMessage(Object... values) {
        // values[0] must be non-null, since toString is called on it directly.
        MacAddressUtil.setMacAddress(values[0].toString());
        return 0;
    }

    public static int setHostSet(Object... values) {
        // These casts are direct, so a value of the wrong type throws ClassCastException to the
        // caller instead of being logged.
        PassMessageParser.getInstance().sendHostMessage((HostSetBean) values[0]);
        return 0;
    }

    public static int setHostSetChangeListener(Object... values) {
        Session.getInstance().mHostSetChangeListener = (IHostSetChangeListener) values[0];
        return 0;
    }

    public static int setSourceMirror(Object... values) {
        PassMessageParser.getInstance().sendSinkNotifySourceCastMessage((SinkNotifySourceMirrorBean) values[0]);
        return 0;
    }

    public static int setChangeHostSet(Object... values) {
        PassMessageParser.getInstance().sendHostSetChangeMessage((ChangeHostSetBean) values[0]);
        return 0;
    }

    public static int setPlayerconfigSetting(Object... values) {
        // Non-PlayerconfigSetting input is ignored and returns 0. Any exception from toJson or
        // from storing is caught and logged, so this setter always returns 0.
        if (values[0] == null || !(values[0] instanceof PlayerconfigSetting)) {
            return 0;
        }
        try {
            PlayerconfigSetting setting = (PlayerconfigSetting) values[0];
            if (setting != null) {
                if (!TextUtils.isEmpty(setting.toJson())) {
                    SinkLog.i(TAG, "setPlayerconfigSetting setting.toJson() " + setting.toJson());
                    // The JSON replaces whatever was stored under this key. An empty JSON string
                    // leaves the previous value in place.
                    Preference.getInstance().putString("player_config_obj_json_str", setting.toJson());
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "setPlayerconfigSetting failed " + e);
        }
        return 0;
    }

    /**
     * Class.cast returns null for a null argument and throws ClassCastException for a wrong type,
     * which is caught here. The result is null in both cases, so a type mismatch never escapes
     * this method.
     */
    private static <T> T castValue(Object values, Class<T> clazz) {
        T callback = null;
        try {
            callback = clazz.cast(values);
        } catch (Exception e1) {
            SinkLog.w(TAG, "getObjValue failed " + e1);
        }
        return callback;
    }

}
