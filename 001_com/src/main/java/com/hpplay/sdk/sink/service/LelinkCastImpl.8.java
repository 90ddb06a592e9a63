package com.hpplay.sdk.sink.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.api.IVodListener;
import com.hpplay.sdk.sink.api.PreemptCastInfo;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.IPublicConnectListener;
import com.hpplay.sdk.sink.feature.IWrStateCallback;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

import org.json.JSONObject;

public class LelinkCastImpl implements IBPI {

    Context mContext;

    Bridge mBridge;

    private NetworkReceiver mNetworkReceiver;

    private Session mSession;

    boolean isPinCodeOpenWhenStart = false;

    private int refreshPinCode(Object... types) {
        SinkLog.i("LelinkCastImpl", "0x6003");
        // A first argument of Integer -1 stops pin refresh instead of resetting it; any other
        // value, or no argument, falls through to the reset path below.
        if (types.length > 0) {
            if (types[0] instanceof Integer) {
                Integer status = getObjValue(types[0], Integer.class);
                SinkLog.i("LelinkCastImpl", "0x6003 status:" + status);
                if (status == -1) {
                    PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
                    if (pinCodeCreator != null) {
                        pinCodeCreator.stopRefresh();
                        return 0;
                    }
                    return -1;
                }
            }
        }
        // Refreshing needs all three: pin code enabled at start, a local server port, and a stored
        // remote port above zero; if any is missing the call returns -1 without touching the pin
        // code.
        if (isPinCodeOpenWhenStart && mSession.serverPort > 0 && PreferenceStore.getRemotePort() > 0) {
            PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
            if (pinCodeCreator != null) {
                pinCodeCreator.resetPinCode(mSession.serverPort);
                return 0;
            }
        }
        return -1;
    }

    private int sendPassData(int cmdInner, Object... types) {
        // The same routine serves three commands; 24581 logs as 0x6005 and every other command,
        // 8211 included, logs as 0x6004.
        String codeid = cmdInner == 24581 ? "0x6005" : "0x6004";
        if (types.length < 1) {
            SinkLog.w("LelinkCastImpl", codeid + " invalid input");
            return -1;
        }
        Object msgb = types[0];
        if (msgb == null || !(msgb instanceof PassBean)) {
            return -1;
        }
        PassBean stringBean = (PassBean) types[0];
        // The handler field must be 1 or 2, and the session id and message must be non-empty;
        // anything else is rejected before any JSON parsing.
        if (TextUtils.isEmpty(stringBean.passSessionID)
                || TextUtils.isEmpty(stringBean.msg)
                || stringBean.in == null
                || (stringBean.in.handler != 1 && stringBean.in.handler != 2)) {
            SinkLog.w("LelinkCastImpl", codeid + " invalid msg content");
            return -1;
        }
        try {
            // the message must be valid JSON
            new JSONObject(stringBean.msg);
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", codeid + " check msg " + e);
            return -1;
        }
        // If cmdInner matches none of the branches below, the content stays empty and subType
        // stays 0, yet the message is still sent.
        int subType = 0;
        String cotent = "";
        // Third-party pass messages use subType 10000, vendor messages 100 and WR messages 48; the
        // receiver relies on these numbers to tell them apart.
        if (cmdInner == 24580) {
            if (TextUtils.isEmpty(stringBean.in.sourceAppID)) {
                SinkLog.w("LelinkCastImpl", codeid + " must provide source appID");
                return -1;
            }
            cotent = MessageCreator.buildPassThirdMessage(mContext, stringBean);
            subType = 10000;
        } else if (cmdInner == 24581) {
            if (!ConfigControl.isVendorApk) {
                SinkLog.w("LelinkCastImpl", codeid + " this is not a acme app");
                return -1;
            }
            cotent = MessageCreator.buildPassVendorMessage(mContext, stringBean);
            subType = 100;
        } else if (cmdInner == 8211) {
            cotent = MessageCreator.buildPassWRMessage(mContext, stringBean);
            subType = 48;
        }
        // When no cuid is mapped but the session itself exists, the sink is the first to send on
        // this session, so the session id is used as the address.
        String info = PassParser.getInstance().getPassSessionCuid(stringBean.passSessionID);
        if (info == null) {
            if (PassParser.getInstance().getPassSession(stringBean.passSessionID) == null) {
                SinkLog.w("LelinkCastImpl", codeid + " has no valid cu");
                return -1;
            } else {
                SinkLog.i("LelinkCastImpl", "sendPassData,sink first send pass to source");
                info = stringBean.passSessionID;
            }
        }
        int no = BridgeContext.getInstance().bridge.sendPassThroughData(info, cotent, subType);
        SinkLog.i("LelinkCastImpl", codeid + " result: " + no);
        // Any non-zero bridge result is folded into -1, so callers cannot see the bridge's own
        // error code.
        if (no == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Expects at least two non-null arguments; fewer throws ArrayIndexOutOfBoundsException and a
     * null throws NullPointerException, since nothing here is caught.
     */
    private int senMicroPass(Object... types) {
        String cu = types[0].toString();
        String cotent = types[1].toString();
        String info = PassParser.getInstance().getPassSessionCuid(cu);
        if (info == null) {
            SinkLog.w("LelinkCastImpl", "senMicroPass has no valid cu");
            return -1;
        }
        int no = PassParser.getInstance().sendMicroMessage(info, cotent);
        if (no == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns 0 only when the first argument is an Integer and a ConferenceManager instance
     * exists.
     */
    private int reportConferenceUpdateState(Object[] types) {
        SinkLog.i("LelinkCastImpl", "0x6006 reportConferenceUpdateState");
        if (types == null || types.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6006 invalid input");
            return -1;
        }
        if (types[0] instanceof Integer) {
            ConferenceManager conferenceManager = ConferenceManager.getInstance();
            if (conferenceManager != null) {
                conferenceManager.updateState((Integer) types[0]);
                return 0;
            }
        }
        return -1;
    }

    /**
     * 0 resumes playback and 1 pauses it; any other integer is accepted and returns 0 without
     * acting. An empty array throws, because obj[0] is read in the log line before any check.
     */
    private int pauseMirror(Object... obj) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_7 value:" + obj[0]);
        if (PlayerActiveControl.getInstance() == null) {
            SinkLog.w("LelinkCastImpl", "ACME_ACTION_7 fail getPlayerActiveControl null");
            return -1;
        }
        Integer iValue = getObjValue(obj[0], Integer.class);
        if (iValue != null) {
            if (iValue == 0) {
                PlayerActiveControl.getInstance().start();
            } else if (iValue == 1) {
                PlayerActiveControl.getInstance().pause();
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "ACME_ACTION_7 values is Invalid");
        return -1;
    }

    private int refreshDirectionQR() {
        SinkLog.i("LelinkCastImpl", "0x6008 refreshDirectionQR");
        if (mSession.getCustomSetting() != null) {
            CreateUtils.notifyDirectionQRReady(mContext);
            return 0;
        }
        return -1;
    }

    /**
     * Both the broadcast-IP edits here and the clear below only apply while a custom setting
     * exists; without one they return -1.
     */
    private int addDirectionIp(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "0x6014 deleteDirectionIp");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (objects == null || objects.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6014 invalid input");
            return -1;
        }
        Object address = objects[0];
        mBridge.addBroadcastIp(address.toString());
        return 0;
    }

    private int deleteDirectionIp(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "0x6009 deleteDirectionIp");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (objects == null || objects.length < 1) {
            SinkLog.w("LelinkCastImpl", "0x6009 invalid input");
            return -1;
        }
        Object address = objects[0];
        mBridge.removeBroadcastIp(address.toString());

        return 0;
    }

    private int cleanDirectionIplist() {
        SinkLog.i("LelinkCastImpl", "0x6010 cleanDirectionIplist");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        mBridge.clearBroadcastIp();
        return 0;
    }

    /**
     * Only 0 and 1 are accepted. When mBridge is null the value is dropped, yet 0 is still
     * returned.
     */
    private int setDrectionUseBroadcast(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_OPTION_112 setDrectionUseBroadcast");
        try {
            SinkLog.i("LelinkCastImpl", "setDrectionUseBroadcast: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            if (value != null && (value == 0 || value == 1)) {
                SinkLog.i("LelinkCastImpl", "setDrectionUseBroadcast mBridge: " + mBridge);
                if (mBridge != null) {
                    mBridge.setDrectionUseBroadcast(value);
                }
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setUserPhoneNum(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_OPTION_113 setUserPhoneNum");
        try {
            // A null or missing argument throws inside the try and ends as -1.
            Session.getInstance().mUserPhoneNum = objects[0].toString();
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int refreshConferencePinCode(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_11");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            conferenceManager.refreshPinCode();
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "refreshConferencePinCode values is Invalid");
            return -1;
        }
    }

    private int closeConferenceRemoteDeivce(Object[] objects) {
        SinkLog.i("LelinkCastImpl", "ACME_ACTION_12");
        ConferenceManager conferenceManager = ConferenceManager.getInstance();
        if (conferenceManager != null) {
            conferenceManager.closeRemoteDevice();
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "closeConferenceRemoteDeivce values is Invalid");
            return -1;
        }
    }

    /**
     * A null direction throws NullPointerException on unboxing; the catch turns that into -1. 0
     * requests landscape and 1 portrait.
     */
    private int changePlayerDirection(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 " + objects[0]);
            Integer direction = getObjValue(objects[0], Integer.class);
            Activity activity = UILife.getInstance().getActivity();
            if (activity == null) {
                SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
                return -1;
            }
            if (direction == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return 0;
            } else if (direction == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return 0;
            }
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
            return -1;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
            SinkLog.i("LelinkCastImpl", "ACME_ACTION_13 invalid call");
        }
        return -1;
    }

    private int checkPinCode(Object... objects) {
        SinkLog.i("LelinkCastImpl", "0x2013");
        PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
        if (pinCodeCreator != null) {
            pinCodeCreator.checkPinCode();
            return 0;
        }
        return -1;
    }

    /**
     * Returns 0 only when the preempt processor accepts the user's choice; a null or
     * non-PreemptCastInfo argument gives -1.
     */
    private int userPreemptOption(Object... obj) {
        if (obj != null && obj.length >= 1) {
            PreemptCastInfo info = getObjValue(obj[0], PreemptCastInfo.class);
            SinkLog.i("LelinkCastImpl", "userPreemptOption info:" + info);
            if (info != null) {
                if (PreemptProcessor.getInstance(mContext).userOption(info)) {
                    return 0;
                }
            }
        } else {
            SinkLog.i("LelinkCastImpl", "userPreemptOption need more params");
        }
        return -1;
    }

    /**
     * The VOD entry points below only log and return fixed results: -1, null, or 0 for the type.
     */
    private int vodInit(Object... values) {
        SinkLog.i("LelinkCastImpl", "vodInit");
        return -1;
    }

    private int toVodBuyRecord(Object... values) {
        SinkLog.i("LelinkCastImpl", "toVodBuyRecord");
        return -1;
    }

    private int startVodVideo(Object... values) {
        SinkLog.i("LelinkCastImpl", "startVodVideo ");
        return -1;
    }

    private String getRecommendMediaData(Object... values) {
        SinkLog.i("LelinkCastImpl", "getRecommendMediaData ");
        return null;
    }

    private int getVodType(Object... values) {
        SinkLog.i("LelinkCastImpl", "getVodType 0");
        return 0;
    }

    private int enablePlayerAngleRotate(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "enablePlayerAngleRotate: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            if (value != null && (value == 0 || value == 1)) {
                UILife.getInstance().enablePlayerAngleRotate(value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setSaveCloudStream(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setSaveCloudStream: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // A null value throws NullPointerException when compared; it is caught and gives -1
            // instead of being stored.
            if (value != 1 && value != 0) {
                SinkLog.i("LelinkCastImpl", "error value : " + value);
                return -1;
            }
            Preference.getInstance().putInt("key_save_cloud_mirror_stream", value);
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setRTCProtocol(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setRTCProtocol: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            // Only protocol values 0, 1, 4, 5, 6 and 7 are stored. Every accepted change forces
            // the public cast client to reconnect so the new protocol takes effect.
            if (value != 0
                    && value != 4
                    && value != 5
                    && value != 6
                    && value != 1
                    && value != 7) {
                SinkLog.i("LelinkCastImpl", "error value : " + value);
                return -1;
            }
            PreferenceStore.setKeyRtcProtocol(value.intValue());
            PublicCastClient.getInstance().reconnect();
            return 0;
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }


    private int setActivityOrientationStatus(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "setActivityOrientationStatus: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            if (value != null && (value == 0
                    || value == 1)) {
                Preference.getInstance().putInt("set_activity_orienttation", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        return -1;
    }

    private int setWrSwitchCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SET_WRSWITCH_LISTENER value: " + values[0]);
        if (!Feature.isSupportWr()) {
            return -1;
        }
        // A null argument clears the callback, but only when WR is supported; otherwise the call
        // returns -1 first.
        if (values[0] == null) {
            Session.getInstance().mIWrStateCallback = null;
            return 0;
        }
        if (values[0] instanceof IWrStateCallback) {
            Session.getInstance().mIWrStateCallback = (IWrStateCallback) values[0];
            return 0;
        }
        return -1;
    }

    /**
     * Returns 0 when WR is unsupported; otherwise the stored switch, which defaults to 1 when
     * never set.
     */
    private int getWrSwitch() {
        if (!Feature.isSupportWr()) {
            return 0;
        }
        int wrSwitch = Preference.getInstance().getInt("wr_switch", 1);
        return wrSwitch;
    }

    private int enableShowFavoriteWindow(Object[] objects) {
        try {
            SinkLog.i("LelinkCastImpl", "enableShowFavoriteWindow: " + objects[0]);
            Integer value = getObjValue(objects[0], Integer.class);
            if (value != null && (value == 0 || value == 1)) {
                Preference.getInstance().putInt("show_favorite_window", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "enableShowFavoriteWindow: " + e);
        }
        return -1;
    }

    /**
     * An empty or null array clears the listener and returns 0; an object of the wrong type
     * returns -1 and keeps the previous listener.
     */
    private int setPublicConnectListener(Object[] objects) {
        if (objects != null && objects.length > 0) {
            SinkLog.i("LelinkCastImpl", "setPublicConnectListener " + objects[0]);
            if (objects[0] instanceof IPublicConnectListener) {
                mSession.mPublicConnectListener = (IPublicConnectListener) objects[0];
            } else {
                return -1;
            }
        } else {
            mSession.mPublicConnectListener = null;
            SinkLog.i("LelinkCastImpl", "setPublicConnectListener null");
        }
        return 0;
    }

    private int setMirrorStopReasonListener(Object[] objects) {
        if (objects != null && objects.length > 0) {
            SinkLog.i("LelinkCastImpl", "setMirrorStopReasonListener " + objects[0]);
            if (objects[0] instanceof IMirrorStopReasonListener) {
                mSession.mMirrorStopReasonListener = (IMirrorStopReasonListener) objects[0];
            } else {
                return -1;
            }
        } else {
            mSession.mMirrorStopReasonListener = null;
            SinkLog.i("LelinkCastImpl", "setMirrorStopReasonListener null");
        }
        return 0;
    }

    /**
     * The value is saved to preferences before the bridge is called, so it stays stored even when
     * the bridge reports failure. An empty array or a null mBridge throws here.
     */
    private int setAudioProtocol(Object[] objects) {
        Integer value = getObjValue(objects[0], Integer.class);
        SinkLog.i("LelinkCastImpl", "setAudioProtocol " + value);
        if (value == null) {
            return -1;
        }
        Preference.getInstance().putInt("key_audio_protocol", value);
        return mBridge.setAudioProtocol(value);
    }

    /**
     * Any Integer value is stored; there is no range check.
     */
    private int setBackExitDirectly(Object[] values) {
        try {
            SinkLog.i("LelinkCastImpl", "setBackExitDirectly: " + values[0]);
            if (values[0] instanceof Integer) {
                Integer value = getObjValue(values[0], Integer.class);
                Preference.getInstance().putInt("back_exit_directly", value);
                return 0;
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "setBackExitDirectly: " + e);
        }
        return -1;
    }

    private int setHttpserverPort(Object[] values) {
        try {
            SinkLog.i("LelinkCastImpl", "setHttpserverPort: " + values[0]);
            if (values[0] instanceof Integer) {
                Integer value = getObjValue(values[0], Integer.class);
                // The server state is reset to 0 first, so a positive port also clears an earlier
                // -100. Only -100 is kept as a state; zero and other negatives return -1 after the
                // reset has already been written.
                Preference.getInstance().putInt("key_httpserver_state", 0);
                if (value > 0) {
                    PreferenceStore.setRemotePort(value);
                    return 0;
                } else if (value == -100) {

                    Preference.getInstance().putInt("key_httpserver_state", value);
                    return 0;
                }
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", "setHttpserverPort: " + e);
        }
        return -1;
    }

    /**
     * values[0] is read in the log line before the length check, so an empty array throws instead
     * of clearing the listener.
     */
    private int setVodListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "setVodListener listener: " + values[0]);
        if (values != null && values.length > 0) {
            SinkLog.i("LelinkCastImpl", "setVodListener " + values[0]);
            if (values[0] instanceof IVodListener) {
                mSession.mIVodListener = (IVodListener) values[0];
            } else {
                return -1;
            }
        } else {
            mSession.mIVodListener = null;
            SinkLog.i("LelinkCastImpl", "setVodListener null");
        }
        return 0;
    }


    /**
     * A new receiver replaces the field without unregistering the old one, so calling this twice
     * leaves the first receiver registered.
     */
    private void registerReceiver() {
        SinkLog.i("LelinkCastImpl", "registerReceiver mNetworkReceiver: " + mNetworkReceiver);
        mNetworkReceiver = new NetworkReceiver(mContext);
        try {
            mContext.registerReceiver(mNetworkReceiver, mNetworkReceiver.getIntentFilter());
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
    }

    /**
     * The field is nulled even when unregistering throws, so a failed unregister is not retried.
     */
    private void unRegisterReceiver() {
        SinkLog.i("LelinkCastImpl", "unRegisterReceiver mNetworkReceiver: " + mNetworkReceiver);
        try {
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver.release();
            }
        } catch (Exception e) {
            SinkLog.w("LelinkCastImpl", e);
        }
        mNetworkReceiver = null;
    }


}
