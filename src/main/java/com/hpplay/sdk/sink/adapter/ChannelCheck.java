/*
 * Tells which channel the running app belongs to by comparing fixed id strings with a current
 * value. Most checks read Session.getInstance().mAppId at call time, so answers follow whatever id
 * the session holds at that moment. isPptvChannel reads the build channel from AppIdHelper
 * instead, and isFutureSourceApp reads the sender's channel from the incoming parameters. Some
 * checks compare case-sensitively with equals and others use equalsIgnoreCase. Every comparison
 * calls the method on the constant, so a null id gives false rather than an exception.
 */
package com.hpplay.sdk.sink.adapter;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ChannelCheck {
    public static final String APP_ID_18660 = "18660";
    public static final String APP_ID_10215 = "10215";
    public static final String APP_ID_16963 = "16963";
    public static final String APP_ID_18221 = "18221";
    public static final String APP_ID_18300 = "18300";
    public static final String APP_ID_19388 = "19388";
    public static final String APP_ID_16372 = "16372";
    public static final String APP_ID_2005 = "2005";
    public static final String APP_ID_22583 = "22583";
    public static final String APP_ID_21521 = "21521";
    public static final String APP_ID_10497 = "10497";
    public static final String APP_ID_22343 = "22343";
    public static final String APP_ID_22121 = "22121";
    private static final String TAG = "Channel";

    public static boolean isAppA() {
        // Case-sensitive match on 18660; a null session id simply fails the match.
        return APP_ID_18660.equals(Session.getInstance().mAppId);
    }

    public static boolean isAppB() {
        return APP_ID_10215.equals(Session.getInstance().mAppId);
    }

    public static boolean isAppC() {
        return APP_ID_16372.equals(Session.getInstance().mAppId);
    }

    public static boolean isAppD() {
        return APP_ID_2005.equals(Session.getInstance().mAppId);
    }

    /**
     * 是否需要显示点击结束播放的界面
     */
    public static boolean needClickFinishUi() {
        // True for either of the two ids 22583 or 21521, or when the stored int under
        // key_show_click_finish_play_ui is 1; an unset key reads as 0 and so adds nothing.
        return isAppF() || isAppG() || Preference.getInstance().getInt("key_show_click_finish_play_ui", 0) == 1;
    }

    public static boolean isAppF() {
        return APP_ID_22583.equalsIgnoreCase(Session.getInstance().mAppId);
    }

    public static boolean isAppG() {
        return APP_ID_21521.equalsIgnoreCase(Session.getInstance().mAppId);
    }

    /** The dual-display channel (app id 2005): casts open on the second display. */
    public static boolean isDualDisplayChannel() {
        // Delegates to isAppD, so this is the same test against id 2005.
        return isAppD();
    }

    /** The compact finish-click style, for the first of the two click-finish channels. */
    public static boolean isCompactFinishStyle() {
        return isAppF();
    }

    /** Smooth mirror zoom with the INFO key, for the second of the two click-finish channels. */
    public static boolean isSmoothScaleEnable() {
        return isAppG();
    }

    public static boolean isAppH() {
        // Matches either of two ids, 10497 or 22343, ignoring case; the session id is read once
        // for each comparison.
        return APP_ID_10497.equalsIgnoreCase(Session.getInstance().mAppId) ||
                APP_ID_22343.equalsIgnoreCase(Session.getInstance().mAppId);
    }

    /**
     * 发送方的渠道是否为APP_ID_22121
     */
    public static boolean isFutureSourceApp(OutParameters outParameters) {
        // Looks at the sender's sourceChannel carried in outParameters, not at the local session
        // id; null parameters give false without logging.
        if(outParameters!=null && APP_ID_22121.equalsIgnoreCase(outParameters.sourceChannel)) {
            SinkLog.w(TAG, "isPartnerSourceAppid,source app is partner");
            return true;
        }
        return false;
    }

    /**
     * PPTV builds: the channel is pptv or pptvbox.
     */
    public static boolean isPptvChannel() {
        String channel = AppIdHelper.getChannel();
        // Compares the build channel from AppIdHelper, not the app id, with the two Feature
        // constants, ignoring case.
        return Feature.APK_PPTV.equalsIgnoreCase(channel) || Feature.APK_PPTVBOX.equalsIgnoreCase(channel);
    }

    @Deprecated
    public static boolean isVendorDongle() {
        String appId = Session.getInstance().mAppId;
        // True for any of three ids: 16963, 18221 or 18300.
        if (APP_ID_16963.equalsIgnoreCase(appId)
                || APP_ID_18221.equalsIgnoreCase(appId)
                || APP_ID_18300.equalsIgnoreCase(appId)) {
            SinkLog.i(TAG, "isVendorDongle");
            return true;
        } else {
            return false;
        }
    }

    /**
     * dongle app 在aml芯片上
     */
    @Deprecated
    public static boolean isVendorAmlogicDongle() {
        String appId = Session.getInstance().mAppId;
        // Checks two of the three ids that isVendorDongle accepts, so any id passing here also
        // passes isVendorDongle.
        if (APP_ID_18221.equalsIgnoreCase(appId)
                || APP_ID_18300.equalsIgnoreCase(appId)) {
            SinkLog.i(TAG, "isVendorAmlogicDongle");
            return true;
        } else {
            return false;
        }
    }
}
