/*
 * Holds the protocol constants of the pass channel: the two handler ids, the frame markers
 * MessageCreator wraps around header and body, the manifest type and version of each message,
 * subscribe and status codes, and SUPPORTED_MESSAGE_LIST, a TYPE,VERSION; string of supported
 * types. Most types come as a pair, NAME for the manifestType and NAME_VERSION for the manifestVer
 * written into DescribeBean. SUPPORTED_MESSAGE_LIST is assembled once, at class initialization,
 * from fixed entries plus checks on ConfigControl, BuFeature and the Android API level, so its
 * content depends on the device and on those checks at that moment.
 */
package com.hpplay.sdk.sink.pass;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassMessageConfig {
    /**
     * Values for DescribeBean.handler; most builders use HANDLER_TWO, while the enterprise-right,
     * decode-delay and so-load messages use HANDLER_ONE.
     */
    public static final int HANDLER_ONE = 1;
    public static final int HANDLER_TWO = 2;
    /**
     * HEAD_MARK opens and TAIL_MARK closes each frame; parserMessage splits on TAIL_MARK, so that
     * mark must not appear inside a header or body.
     */
    public static final String HEAD_MARK = "L[[[[[";
    public static final String TAIL_MARK = "]]]]]L";
    /**
     * Session modes checked by PassSessionBean.isSupportMessage; any other mode value is rejected
     * there.
     */
    public static final int PASS_VERSION_ONE = 1;
    public static final int PASS_VERSION_TWO = 2;
    /**
     * Written as DescribeBean.ver into every header newDescribeBean creates.
     */
    public static final int DESCRIBE_VERSION = 1;
    /**
     * MESSAGE_ANY (-1) is the manifest type of error messages and is accepted by sessions of
     * either mode.
     */
    public static final int MESSAGE_ANY = -1;
    public static final int MESSAGE_ANY_VERSION = 1;
    public static final int MESSAGE_ONE = 1;
    public static final int MESSAGE_ONE_VERSION = 3;
    public static final int MESSAGE_TWO = 2;
    public static final int MESSAGE_TWO_VERSION = 3;
    public static final int HARASS = 3;
    public static final int HARASS_VERSION = 3;
    /**
     * CONNECT_VERSION 13 is repeated as the literal "4,13" in SUPPORTED_MESSAGE_LIST; the two have
     * to be changed together.
     */
    public static final int CONNECT = 4;
    public static final int CONNECT_VERSION = 13;
    public static final int MESSAGE_FIVE = 5;
    public static final int MESSAGE_FIVE_VERSION = 1;
    public static final int MESSAGE_SIX = 6;
    public static final int MESSAGE_SIX_VERSION = 1;
    public static final int MESSAGE_SEVEN = 7;
    public static final int MESSAGE_SEVEN_VERSION = 1;
    public static final int MESSAGE_EIGHT = 8;
    public static final int MESSAGE_EIGHT_VERSION = 1;
    public static final int MULTI_MIRROR_STATE = 9;
    public static final int MULTI_MIRROR_STATE_VERSION = 1;
    public static final int MULTI_MIRROR_DEVICE = 10;
    public static final int MULTI_MIRROR_DEVICE_VERSION = 1;
    public static final int REVERSE_CONTROL = 11;
    public static final int REVERSE_CONTROL_VERSION = 1;
    public static final int MIME_RATE = 12;
    public static final int MIME_RATE_VERSION = 1;
    public static final int MIRROR_FULL = 13;
    public static final int MIRROR_FULL_VERSION = 1;
    public static final int PASS_DECODER = 14;
    public static final int PASS_DECODER_VERSION = 1;
    public static final int MESSAGE_15 = 15;
    public static final int MESSAGE_15_VERSION = 1;
    public static final int PLAYER_RATE = 16;
    public static final int PLAYER_RATE_VERSION = 1;
    public static final int AUDIO_SECRET_CONNECT = 17;
    public static final int AUDIO_SECRET_CONNECT_VERSION = 1;
    public static final int AUDIO_SECRET_STATUS = 18;
    public static final int AUDIO_SECRET_STATUS_VERSION = 1;
    public static final int AUDIO_SECRET_STOP = 19;
    public static final int AUDIO_SECRET_STOP_VERSION = 1;
    /**
     * Type 20 is still advertised as "20,1;" by the feature method that adds it when either of its
     * BuFeature checks passes.
     */
    @Deprecated
    public static final int MESSAGE_20 = 20;
    public static final int MESSAGE_20_VERSION = 1;
    public static final int DATA_REPORT = 21;
    public static final int DATA_REPORT_VERSION = 1;
    public static final int MESSAGE_22 = 22;
    public static final int MESSAGE_22_VERSION = 1;
    /**
     * Version 2, unlike most types; MessageCreator passes the literal 2 and the list advertises
     * "23,2".
     */
    public static final int ENTERPRISE_RIGHT = 23;
    public static final int ENTERPRISE_RIGHT_VERSION = 2;
    public static final int MESSAGE_24 = 24;
    public static final int MESSAGE_24_VERSION = 1;
    public static final int MESSAGE_25 = 25;
    public static final int MESSAGE_25_VERSION = 1;
    public static final int MIRROR_CONTROL = 26;
    public static final int MIRROR_CONTROL_VERSION = 1;
    public static final int PC_EVENT = 27;
    public static final int PC_EVENT_VERSION = 1;
    public static final int MESSAGE_28 = 28;
    public static final int MESSAGE_28_VERSION = 1;
    public static final int REMOTE_CONTROL_EVENT = 29;
    public static final int REMOTE_CONTROL_EVENT_VERSION = 1;
    public static final int MESSAGE_30 = 30;
    public static final int MESSAGE_30_VERSION = 1;
    public static final int MESSAGE_31 = 31;
    public static final int MESSAGE_31_VERSION = 1;
    public static final int MESSAGE_33 = 33;
    public static final int MESSAGE_33_VERSION = 1;
    public static final int DEVICE_INFO = 34;
    public static final int DEVICE_INFO_VERSION = 1;
    public static final int MESSAGE_35 = 35;
    public static final int MESSAGE_35_VERSION = 1;
    public static final int MESSAGE_36 = 36;
    public static final int MESSAGE_36_VERSION = 1;
    public static final int PLAYER_RATE_SECOND = 37;
    public static final int PLAYER_RATE_SECOND_VERSION = 1;
    // Must be initialized before SUPPORTED_MESSAGE_LIST, which reads it
    public static boolean EXTENDED_MESSAGES_ENABLED = true;
    public static final int MESSAGE_38 = 38;
    public static final int MESSAGE_38_VERSION = 1;
    public static final int MESSAGE_39 = 39;
    public static final int MESSAGE_39_VERSION = 1;
    public static final int MESSAGE_40 = 40;
    public static final int MESSAGE_40_VERSION = 1;
    public static final int HOST_SET = 41;
    public static final int HOST_SET_VERSION = 1;
    public static final int MESSAGE_42 = 42;
    public static final int MESSAGE_42_VERSION = 1;
    public static final int SOURCE_MIRROR_NOTIFY = 43;
    public static final int SOURCE_MIRROR_NOTIFY_VERSION = 1;
    public static final int MESSAGE_44 = 44;
    public static final int MESSAGE_44_VERSION = 1;
    public static final int MIRROR_DECODE_DELAY = 45;
    public static final int MIRROR_DECODE_DELAY_VERSION = 1;
    public static final int HARASS_CODE = 46;
    public static final int HARASS_CODE_VERSION = 1;
    public static final int MESSAGE_47 = 47;
    public static final int MESSAGE_47_VERSION = 1;
    public static final int PASS_WR = 48;
    public static final int PASS_WR_VERSION = 1;
    public static final int MESSAGE_49 = 49;
    public static final int MESSAGE_49_VERSION = 1;
    public static final int MESSAGE_50 = 50;
    public static final int MESSAGE_50_VERSION = 1;
    public static final int RECEIVER_PROPERTIES = 51;
    public static final int RECEIVER_PROPERTIES_VERSION = 1;
    public static final int MESSAGE_52 = 52;
    public static final int MESSAGE_52_VERSION = 1;
    public static final int MESSAGE_53 = 53;
    public static final int MESSAGE_53_VERSION = 1;
    public static final int OUTSIDE_SO_LOAD = 54;
    public static final int OUTSIDE_SO_LOAD_VERSION = 1;
    public static final int MESSAGE_55 = 55;
    public static final int MESSAGE_55_VERSION = 1;
    public static final int MESSAGE_56 = 56;
    public static final int MESSAGE_56_VERSION = 1;
    public static final int PLAYER_ERROR_CODE = 57;
    public static final int PLAYER_ERROR_CODE_VERSION = 2;
    public static final int MESSAGE_58 = 58;
    public static final int MESSAGE_58_VERSION = 1;
    public static final int MESSAGE_59 = 59;
    public static final int MESSAGE_59_VERSION = 1;
    /**
     * Types 100 and 10000 lie outside the numbered range and are accepted by sessions of both
     * modes whatever the peer listed.
     */
    public static final int PASS_LEBO = 100;
    public static final int PASS_LEBO_VERSION = 1;
    public static final int PASS_THIRD = 10000;
    public static final int PASS_THIRD_VERSION = 1;
    /**
     * SUBSCRIBE_NONE is the subscribe value newDescribeBean writes into every header.
     */
    public static final int SUBSCRIBE_NONE = 0;
    public static final int SUBSCRIBE_ANY = 1;
    public static final int SUBSCRIBE_ALL = 2;
    public static final int STATUS_START = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    private static final String COMMA = ",";
    private static final String SEMICOLON = ";";
    /**
     * Supported message types as TYPE,VERSION pairs; some entries depend on device features.
     */
    public static final String SUPPORTED_MESSAGE_LIST = "-1,1;" +
            "1,3;" +
            "2,3;" +
            "3,3;" +
            "4,13;" +
            "5,1;" +
            "6,1;" +
            "7,1;" +
            "8,1;" +
            PassMessageConfig.getMultiMirrorFeatures() +
            "11,1;" +
            "12,1;" +
            "13,1;" +
            "14,1;" +
            "15,1;" +
            "16,1;" +
            PassMessageConfig.getAudioSecretFeatures() +
            PassMessageConfig.getZegoNeFeatures() +
            "21,1;" +
            "22,1;" +
            "23,2;" +
            "24,1;" +
            "25,1;" +
            "100,1;" +
            "10000,1;" +
            "26,1;" +
            "27,1;" +
            "28,1;" +
            "29,1;" +
            "30,1;" +
            "31,1;" +
            "33,1;" +
            "34,1;" +
            "35,1;" +
            "36,1;" +
            "37,1;" +
            "45,1;" +
            "46,1;" +
            "47,1;" +
            "48,1;" +
            "49,1;" +
            "50,1;" +
            "51,1;" +
            "54,1;" +
            "52,1;" +
            "53,1;" +
            "55,1;" +
            "56,1;" +
            "57,2;" +
            "58,1;" +
            PassMessageConfig.getAndroid21Features() +
            PassMessageConfig.getExtendedFeatures();

    /**
     * Adds types 9 and 10 only when ConfigControl reports the numeric feature as enabled; being
     * called only from the SUPPORTED_MESSAGE_LIST initializer, the check runs once and its result
     * is logged.
     */
    private static String getMultiMirrorFeatures() {
        boolean isMultiMirror = ConfigControl.getInstance().isFeatureEnabled(393268);
        SinkLog.i("Pass", "getSupportMultiMirrorSM isMultiMirror:" + isMultiMirror);
        return isMultiMirror ? "9,1;10,1;" : "";
    }

    /**
     * Adds type 20 when either BuFeature check is true; both false gives "".
     */
    private static String getZegoNeFeatures() {
        boolean isZegoNeFeatureEnabled = BuFeature.isSupportZego() || BuFeature.isSupportNe();
        return isZegoNeFeatureEnabled ? "20,1;" : "";
    }

    /**
     * The three audio-secret types 17, 18 and 19 are added together or not at all.
     */
    private static String getAudioSecretFeatures() {
        return BuFeature.isSupportAudioSecret() ? "17,1;18,1;19,1;" : "";
    }

    /**
     * Type 59 needs API level 21 or higher; older devices leave it out.
     */
    private static String getAndroid21Features() {
        return Build.VERSION.SDK_INT >= 21 ? "59,1;" : "";
    }

    /**
     * Public and reading the mutable flag on each call, so it reports a different set than the one
     * frozen into SUPPORTED_MESSAGE_LIST if EXTENDED_MESSAGES_ENABLED changes after class
     * initialization. When on, it adds the seven types 38 through 44.
     */
    public static String getExtendedFeatures() {
        if (EXTENDED_MESSAGES_ENABLED) {
            return "38,1;39,1;40,1;41,1;42,1;43,1;44,1;";
        }
        return "";
    }
}
