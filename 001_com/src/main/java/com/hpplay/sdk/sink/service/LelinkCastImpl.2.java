package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.IHotelPayListener;
import com.hpplay.sdk.sink.api.IHotelStatusListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.IHotelInfoListener;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;

public class LelinkCastImpl implements IBPI {

    private static final String TAG = "LelinkCastImpl";

    Bridge mBridge;

    Context mContext;

    private ConfigControl mConfig;
    private Session mSession;

    /**
     * Returns -1 when no uuid is given and 0 when no connect info is known for that uuid;
     * otherwise it returns the source's mirrorSwitchSpace value.
     */
    public int isSourceSupportMirror2WR(Object... obj) {
        if (obj != null && obj.length > 0) {
            // The first argument is taken as the source uuid through toString, so a null first
            // element throws here.
            String uuid = obj[0].toString();
            ConnectBean connectBean = PassParser.getInstance().getConnectBean(uuid);
            if (connectBean == null) {
                SinkLog.w(TAG, "isSourceSupportMirror2WR not find source info");
                return 0;
            }
            return connectBean.mirrorSwitchSpace;
        }
        return -1;
    }

    public int setMirror2WRSwitch(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirror2WRSwitch, values is Invalid");
            return -1;
        }
        Integer switchSpace = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirror2WRSwitch value:" + switchSpace);
        // Only 0 and 1 are stored; null, a non-Integer value or any other number returns -1 and
        // leaves the stored value unchanged.
        if (switchSpace == null || (switchSpace != 0 && switchSpace != 1)) {
            return -1;
        }
        Preference.getInstance().putInt("key_sink_support_mirror2wr", switchSpace);
        return 0;
    }

    public int setDolbyAudio(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setDolbyAudio, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setDolbyAudio " + values[0]);
        // The instanceof test already rejects null and non-Integer values, so the later null check
        // is a second guard after conversion.
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setPlayDolbyAudio(state);
            return 0;
        }
        return -1;
    }

    public int showClickFinishPlayUi(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "showClickFinishPlayUi,values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "showClickFinishPlayUi,values:  " + values[0]);
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setShowClickFinishPlayUi(state);
            return 0;
        }
        return -1;
    }

    public int setHotelDirectionMacType(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setHotelDirectionMacType values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setHotelDirectionMacType " + values[0]);
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            // Mac type accepts only 1 or 2, unlike the neighbouring switches, which take 0 or 1.
            if (type == null || (type != 1 && type != 2)) {
                return -1;
            }
            Preference.getInstance().putInt("key_hotel_mac_type", type);
            return 0;
        }
        return -1;
    }

    public int setHotelRightsListener(Object... values) {
        SinkLog.i(TAG, "setHotelRightsListener: " + values[0]);
        // values[0] is read without a length check, so an empty argument list throws here; null in
        // the first slot clears the listener.
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setRightsListener(null);
            return 0;
        }
        if (values[0] instanceof IRightsListener) {
            HotelDirectionRightsManager.getInstance().setRightsListener((IRightsListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelRightsListener values is Invalid");
        return -1;
    }

    public int setHotelInfoListener(Object... values) {
        SinkLog.i(TAG, "setHotelInfoListener: " + values[0]);
        // A null first value clears the listener; any other type that is not IHotelInfoListener
        // returns -1 and leaves the old listener in place.
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelInfoListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelInfoListener) {
            HotelDirectionRightsManager.getInstance().setHotelInfoListener((IHotelInfoListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelInfoListener values is Invalid");
        return -1;
    }

    public int setHotelStatusListener(Object... values) {
        SinkLog.i(TAG, "setHotelStatusListener: " + values[0]);
        // A null first value clears the listener; values[0] is read without a length check.
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelStatusListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelStatusListener) {
            HotelDirectionRightsManager.getInstance().setHotelStatusListener((IHotelStatusListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelStatusListener values is Invalid");
        return -1;
    }

    public int setHotelPayListener(Object... values) {
        SinkLog.i(TAG, "setHotelPayListener: " + values[0]);
        // A null first value clears the listener; values[0] is read without a length check.
        if (values[0] == null) {
            HotelDirectionRightsManager.getInstance().setHotelPayListener(null);
            return 0;
        }
        if (values[0] instanceof IHotelPayListener) {
            HotelDirectionRightsManager.getInstance().setHotelPayListener((IHotelPayListener) values[0]);
            return 0;
        }
        SinkLog.w(TAG, "setHotelPayListener values is Invalid");
        return -1;
    }

    public int setCloseSpeed(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setCloseSpeed, values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setCloseSpeed " + values[0]);
        // Only an Integer 0 or 1 is accepted; anything else returns -1 without storing.
        if (values[0] instanceof Integer) {
            Integer state = getObjValue(values[0], Integer.class);
            if (state == null || (state != 0 && state != 1)) {
                return -1;
            }
            PreferenceStore.setPlayCloseSpeed(state);
            return 0;
        }
        return -1;
    }

    /**
     * Returns an Object because handlers return either int or whatever their own setter returns;
     * -1 is the shared failure result.
     */
    private Object setPrivateOption(int option, Object... values) {
        // Every handler below reads values[0], so an empty or null argument list is rejected here
        // once rather than in each handler.
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + "invalid values");
            return -1;
        }
        // Outside the Lebo APK, an option must also be enabled in the config before it is
        // dispatched; when mConfig is null the check is skipped and every option passes through.
        if (!ConfigControl.isLeboApk && mConfig != null) {
            if (!mConfig.isFeatureEnabled(option)) {
                SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + " invalid feature");
                return -1;
            }
        }
        // Option codes are dispatched by exact value; an unmatched code falls to the default
        // branch and returns -1, so a new option needs its own case here as well as any feature
        // gating above.
        switch (option) {
            case 65552:
                return useLelinkPlayer(values);
            case 393217:
                return setDLNAEnable(values);
            case 393218:
                return setUPCInfo(values);
            case 393219:
                return setADEnable(values);
            case 393220:
                return setDataReportEnable(values);
            case 393221:
                return setSnapShotListener(values);
            case 393222:
                return setMdnsEnable(values);
            case 393223:
                return setCastPort(values);
            case 393224:
                return setFrameCallback(values);
            case 393225:
                return setLogCallback(values);
            case 393232:
                return setVideoLogoEnable(values);
            case 393233:
                return setMirrorLogoEnable(values);
            case 393234:
                return setPermissionMode(values);
            case 393235:
                return setDidType(values);
            case 393236:
                return setPermissionSN(values);
            case 393237:
                return setBackPath(values);
            case 393238:
                return setICastReadyCallback(values);
            case 393240:
                return setAppInfo(values);
            case 393241:
                return setLogo(values);
            case 393248:
                return setPinMode(values);
            case 393249:
                return setPinCallback(values);
            case 393254:
                return setConferenceServerUrl(values);
            case 393255:
                return setConferenceCallback(values);
            case 393264:
                return setBusinessCallback(values);
            case 393265:
                return setConnectParameterCallback(values);
            case 393267:
                return setMultipleSpeedEnable(values);
            case 393268:
                return setConferenceMediaProjection(values);
            case 393269:
                return setMouseListener(values);
            case 393273:
                return setCustomerId(values);
            case 393282:
                return showSkyworthDongle4KVideo(values);
            case 393283:
                return setCustomerSetting(values);
            case 393284:
                return enableCHFeature(values);
            case 393286:
                return setDirectionListener(values);
            case 393288:
                return setPinCodeSetting(values);
            case 393289:
                return setSurfaceViewShowCallback(values);
            case 393297:
                return loginVipAuth(values);
            case 393299:
                return setTeleControlCallBack(values);
            case 393303:
                return setActivityCallback(values);
            case 393304:
                return setCastLagCallback(values);
            case 393305:
                return setDidData(values);
            case 393312:
                return setServerPorts(values);
            case 393315:
                return setMultipleReverseControl(values);
            case 393316:
                return setMultipleType(values);
            case 393318:
                return setLelinkFpEnable(values);
            case 393320:
                return setPreId(values);
            case 393321:
                return LeboOptionSetter.setLeboOption69(values);
            case 393329:
                return setMirrorLogoHide(values);
            case 393330:
                return setRotateTVPlan(values);
            case 393331:
                return setDomain(values);
            case 393332:
                return setHisiDonglePlayerMode(values);
            case 393333:
                return setBackView(values);
            case 393335:
                return setBroadcastState(values);
            case 393336:
                return setRotateLockCallBack(values);
            case 393337:
                return setILockSwitchCallback(values);
            case 393344:
                return setCustomLaunch(values);
            case 393345:
                return setHisenseSystemFlag(values);
            case 393346:
                return setRightsListener(values);
            case 393348:
                return setNativeCIBNControlSwitch(values);
            case 393349:
                return LeboOptionSetter.setLeboOption85(values);
            case 393351:
                return setPlayInfoCallBack(values);
            case 393360:
                return setHisenScaleViewEnable(values);
            case 393362:
                return LeboOptionSetter.setLeboOption92(values);
            case 393366:
                return setIMMsgCallback(values);
            case 393367:
                return setMirrorMenuShowType(values);
            case 393368:
                return setPreemptViewShow(values);
            case 393474:
                return LeboOptionSetter.setLeboOption102(values);
            case 393475:
                return LeboOptionSetter.setLeboOption103(values);
            case 393476:
                return LeboOptionSetter.setLeboOption104(values);
            case 393477:
                return LeboOptionSetter.setLeboOption105(values);
            case 393478:
                return LeboOptionSetter.setLeboOption106(values);
            case 393479:
                return LeboOptionSetter.setLeboOption107(values);
            case 393480:
                return LeboOptionSetter.setLeboOption108(values);
            case 393488:
                return LeboOptionSetter.setLeboOption110(values);
            case 393489:
                return setScrollTextSetting(values);
            case 393490:
                return setDrectionUseBroadcast(values);
            case 393491:
                return setUserPhoneNum(values);
            default:
                SinkLog.w(TAG, "setOption 2 invalid option");
                return -1;
        }
    }

    private int setPromoteChannelID(Object... values) {
        // No check is made on the argument list, so an empty list throws; a value that does not
        // convert to a String stores null as the channel id.
        String channelId = getObjValue(values[0], String.class);
        SinkLog.i(TAG, "setPromoteChannelID,value: " + channelId);
        Session.getInstance().mPromoteChannelID = channelId;
        return 0;
    }

    private int setIMMsgCallback(Object... values) {
        IMMsgCallback callback = getObjValue(values[0], IMMsgCallback.class);
        // A null or wrong-typed callback is rejected and the existing callback is kept, so this
        // setter cannot clear it.
        if (callback != null) {
            Session.getInstance().mIMMsgCallback = callback;
            return 0;
        }
        return -1;
    }

    private int setPreemptListener(Object... values) {
        SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK needs more params");
            return -1;
        }
        // Passing null clears the listener and returns success; a non-null value of the wrong type
        // is rejected.
        if (values[0] == null) {
            Session.getInstance().mPreemptListener = null;
            return 0;
        }

        if (values[0] instanceof IPreemptListener) {
            Session.getInstance().mPreemptListener = (IPreemptListener) values[0];
            return 0;
        } else {
            SinkLog.i(TAG, "OPTION_PREEMPT_CALLBACK invalid params");
            return -1;
        }
    }

    private int setPreemptViewShow(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "LEBO_OPTION_98 needs more params");
            return -1;
        }
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "LEBO_OPTION_98 value:" + invalue);
        if (invalue == null) {
            SinkLog.i(TAG, "LEBO_OPTION_98 invalid params");
            return -1;
        }
        // Any non-zero integer counts as true here, unlike the sibling setters that accept only 0
        // or 1.
        PreferenceStore.setPreemptViewShow(invalue == 0 ? false : true);
        return 0;
    }

    private int setPhotoSavePath(Object... values) {
        String path = getObjValue(values[0], String.class);
        // The path must name an existing directory; an empty path, a missing path or a plain file
        // returns -1 and nothing is stored.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            PreferenceStore.setPhotoDir(path);
            return 0;
        } else {
            return -1;
        }
    }

    private int setOpenServiceAgreement(Object... values) {
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setOpenServiceAgreement," + invalue);
        if (invalue == null) {
            return -1;
        }

        if (invalue != 0 && invalue != 1) {
            return -1;
        }
        // 0 maps to false and 1 to true; other values were already rejected above.
        PreferenceStore.setOpenServiceAgree(invalue == 0 ? false : true);
        return 0;
    }

    private int setRightsListener(Object... values) {
        IRightsListener invalue = getObjValue(values[0], IRightsListener.class);
        // Unlike the hotel listener setters, null is rejected here, so this listener cannot be
        // cleared through this call.
        if (invalue == null) {
            return -1;
        }
        Session.getInstance().mRightsListener = invalue;
        return 0;
    }

    private int setNativeCIBNControlSwitch(Object... values) {
        Integer invalue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setNativeCNControlSwitch," + invalue);
        if (invalue == null) {
            return -1;
        }
        if (invalue != 0 && invalue != 1) {
            return -1;
        }
        PreferenceStore.setNativeCibnControlSwitch(invalue);
        return 0;
    }

    private int setMirrorMenuShowType(Object... values) {
        Integer inValue = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirrorMenuShowType obj: " + inValue);
        if (inValue == null) {
            return -1;
        }
        if (inValue != 0 && inValue != 1) {
            SinkLog.w(TAG, "setMirrorMenuShowType values is Invalid");
            return -1;
        }
        PreferenceStore.setMirrorMenuShowType(inValue);
        return 0;
    }

    private int setMirrorLogoHide(Object... values) {
        Object inValue = values[0];
        SinkLog.i(TAG, "setMirrorLogoHide logoHide: " + inValue);
        if (inValue == null) {
            SinkLog.w(TAG, "setMirrorLogoHide values is Invalid");
            return -1;
        }
        // The cast throws ClassCastException if the caller passes a non-Boolean; only null is
        // screened out.
        PreferenceStore.setMirrorLogoHide((Boolean) inValue);
        return 0;
    }

    private int setRotateTVPlan(Object... values) {
        SinkLog.i(TAG, "setRotateTVPlan value:" + values[0]);
        Integer inValue = getObjValue(values[0], Integer.class);

        if (inValue == null) {
            return -1;
        }

        // Only the plans 0, 1, 2, 3, 4 and 10 are accepted; any other integer is rejected before
        // anything is stored.
        if (inValue != 0 && inValue != 1 && inValue != 10 && inValue != 2 && inValue != 3 && inValue != 4) {
            return -1;
        }
        // The plan is persisted before the live views are updated, so a view created later still
        // reads the new plan; views already on screen are told directly.
        Preference.getInstance().setRotatePlan(inValue);
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView != null) {
            playerView.changeRotatePlan(inValue);
        }

        PhotoView photoView = UILife.getInstance().getPhotoView();
        // Only PhotoImageView exposes changeRotatePlan, so other PhotoView types keep their
        // current rotation until they are recreated.
        if (photoView != null && photoView instanceof PhotoImageView) {
            ((PhotoImageView) photoView).changeRotatePlan(inValue);
        }
        return 0;
    }

    private Object setRotateLockCallBack(Object... values) {
        SinkLog.i(TAG, "setRotateLockStateCallBack LEBO_OPTION_78 value: " + values[0]);
        // A null argument clears the callback and counts as success, so callers unregister by
        // passing null.
        if (values[0] == null) {
            mSession.mRotateLockCallback = null;
            return 0;
        }
        if (values[0] instanceof IRotateLockCallback) {
            mSession.mRotateLockCallback = (IRotateLockCallback) values[0];
            return 0;
        }
        return -1;
    }

    private int setDomain(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_73 " + values[0]);
        Integer domain = getObjValue(values[0], Integer.class);
        if (domain == null) {
            return -1;
        }
        // The domain is stored first, then the cloud API is pointed at it, and the auth and switch
        // singletons are released so they do not keep state from the old domain; the running
        // service still has to be restarted to pick it up.
        PreferenceStore.setAuthDomain(domain);
        CloudAPI.updateDomain(domain);
        AuthSDK.getInstance().release();
        Switch.getInstance().release();
        SinkLog.i(TAG, "app should restart server");
        return 0;
    }

    private int setHisiDonglePlayerMode(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_74 " + values[0]);
        Integer playMode = getObjValue(values[0], Integer.class);
        if (playMode == null) {
            return -1;
        }
        // The result comes from the bridge, so success and failure codes are whatever the bridge
        // returns.
        return mBridge.setHisiDonglePlayerMode(playMode);
    }

    private int setBroadcastState(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_77 " + values[0]);
        Integer status = getObjValue(values[0], Integer.class);
        if (status == null) {
            return -1;
        }
        // Only 0 and 1 are stored; other integers return -1.
        if (status != 0 && status != 1) {
            return -1;
        }
        PreferenceStore.setBroadcastState(status.intValue());
        return 0;
    }

    private int setDeviceName(Object... values) {
        Object status = values[0];
        SinkLog.i(TAG, "setDeviceName deviceName: " + status);
        if (status == null) {
            SinkLog.w(TAG, "setDeviceName values is Invalid");
            return -1;
        }
        // The name goes to both the stored preference and the live bridge, so it takes effect now
        // and survives a restart; any non-null object is turned into its toString form.
        PreferenceStore.setDeviceName(status.toString());
        mBridge.setDeviceName(status.toString());
        return 0;
    }

    private int setVolumeType(Object... values) {
        SinkLog.i(TAG, "setVolumeType value: " + values[0]);
        Integer volumeType = getObjValue(values[0], Integer.class);
        // Volume types 0 to 3 are accepted; other values and null return -1.
        if (volumeType == null ||
                (volumeType != 1
                        && volumeType != 2
                        && volumeType != 3
                        && volumeType != 0
                )) {
            return -1;
        }
        PreferenceStore.setVolumeType(volumeType);
        // The stored type is written before the volume control is refreshed, because the refresh
        // reads the setting from the context.
        VolumeControl.updateVolumeType(mContext);
        return 0;
    }

}
