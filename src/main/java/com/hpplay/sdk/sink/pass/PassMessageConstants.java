/*
 * Holds the wire constants for pass-through frames. These are the PREFIX and SUFFIX markers around
 * each JSON part, the manifest type and version pairs used in frame headers, and the two handler
 * ids. It also holds SUPPORTED_TYPES, the "type,version;" list of message kinds the sink
 * advertises. Several entries of that list depend on feature checks that run once, when the class
 * is initialized.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Mirror消息体常量类
 */
public class PassMessageConstants {
    /**
     * Each JSON part of a frame sits between these markers, and a frame built by
     * PassMessageBuilder has two parts, header then body.
     */
    public static final String PREFIX = "L[[[[[";
    public static final String SUFFIX = "]]]]]L";

    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";

    /**
     * Types 9 and 10 appear in SUPPORTED_TYPES only when getMultiMirrorTypes finds the feature
     * enabled.
     */
    public static final int MULTI_MIRROR_STATE_TYPE = 9;
    public static final int VERSION_MULTI_MIRROR_STATE = 1;

    public static final int MULTI_MIRROR_DEVICE_TYPE = 10;
    public static final int VERSION_MULTI_MIRROR_DEVICE = 1;

    public static final int REVERSE_CONTROL_TYPE = 11;
    public static final int VERSION_REVERSE_CONTROL = 1;

    public static final int RATE_REPLY_TYPE = 12;
    public static final int VERSION_RATE_REPLY = 1;

    public static final int MIRROR_FULL_TYPE = 13;      //镜像全屏信息
    public static final int VERSION_MIRROR_FULL = 1;

    public static final int DECODER_TYPE = 14;
    public static final int VERSION_DECODER = 1;

    public static final int SPARE_TYPE_15 = 15;
    public static final int VERSION_SPARE_15 = 1;

    public static final int RATE_QUERY_TYPE = 16;
    public static final int VERSION_RATE_QUERY = 1;

    /**
     * Types 17 to 19 are advertised only when BuFeature.isSupportAudioSecret() is true.
     */
    public static final int AUDIO_SECRET_START_TYPE = 17;
    public static final int VERSION_AUDIO_SECRET_START = 1;

    public static final int AUDIO_SECRET_STATUS_TYPE = 18;
    public static final int VERSION_AUDIO_SECRET_STATUS = 1;

    public static final int AUDIO_SECRET_STOP_TYPE = 19;
    public static final int VERSION_AUDIO_SECRET_STOP = 1;

    @Deprecated
    public static final int DEPRECATED_TYPE_20 = 20;
    public static final int VERSION_DEPRECATED_20 = 1;

    public static final int DATA_REPORT_TYPE = 21;
    public static final int VERSION_DATA_REPORT = 1;

    public static final int SPARE_TYPE_22 = 22;
    public static final int VERSION_SPARE_22 = 1;

    public static final int ENTERPRISE_RIGHT_TYPE = 23;
    public static final int VERSION_ENTERPRISE_RIGHT = 1;

    public static final int SPARE_TYPE_24 = 24;
    public static final int VERSION_SPARE_24 = 1;

    public static final int SPARE_TYPE_25 = 25;
    public static final int VERSION_SPARE_25 = 1;

    public static final int MIRROR_CONTROL_TYPE = 26;
    public static final int VERSION_MIRROR_CONTROL = 1;

    public static final int PC_EVENT_TYPE = 27;
    public static final int VERSION_PC_EVENT = 1;

    public static final int SPARE_TYPE_28 = 28;
    public static final int VERSION_SPARE_28 = 1;

    public static final int REMOTE_CONTROL_EVENT_TYPE = 29;
    public static final int VERSION_REMOTE_CONTROL_EVENT = 1;

    public static final int SPARE_TYPE_30 = 30;
    public static final int VERSION_SPARE_30 = 1;

    public static final int SPARE_TYPE_31 = 31;
    public static final int VERSION_SPARE_31 = 1;

    public static final int SPARE_TYPE_33 = 33;
    public static final int VERSION_SPARE_33 = 1;

    public static final int PLAYER_RATE_FLOAT_TYPE = 37;
    public static final int VERSION_PLAYER_RATE_FLOAT = 1;

    public static final int TEXT_TYPE = 34;
    public static final int VERSION_TEXT = 1;

    public static final int SPARE_TYPE_35 = 35;
    public static final int VERSION_SPARE_35 = 1;

    public static final int SPARE_TYPE_36 = 36;
    public static final int VERSION_SPARE_36 = 1;

    /**
     * Read by getType38Types. Because it is declared before SUPPORTED_TYPES, it is still false
     * when that list is built. Setting it later changes later getType38Types calls but not the
     * list.
     */
    public static boolean sTypeAlwaysOff = false;

    public static final int TYPE_38 = 38;
    public static final int VERSION_TYPE_38 = 1;

    public static final int PASS_INTERNAL_TYPE = 100;
    public static final int VERSION_PASS_INTERNAL = 1;

    public static final int PASS_THIRD_TYPE = 10000;
    public static final int VERSION_PASS_THIRD = 1;

    public static final int VERSION_ONE = 1;
    public static final int VERSION_TWO = 2;

    /**
     * Header handler ids. In the builders, HANDLER_MSG_RIGHT is used only by the enterprise right
     * frame. The others use HANDLER_MESSAGE_PASS_SERVER or the handler copied from an incoming
     * PassBean.
     */
    public static final int HANDLER_MSG_RIGHT = 1;
    public static final int HANDLER_MESSAGE_PASS_SERVER = 2;

    public static final int VERSION_DEFAULT = 1;

    // Describe中的常见type类型
    public static final int ERROR_TYPE = -1;
    public static final int VERSION_ERROR = 1;

    public static final int TYPE_1 = 1;
    public static final int VERSION_TYPE_1 = 3;

    public static final int TYPE_2 = 2;
    public static final int VERSION_TYPE_2 = 3;

    public static final int HARASS_TYPE = 3;
    public static final int VERSION_HARASS = 2;

    /**
     * buildConnectMessage puts VERSION_CONNECT (7) in the header, and it matches the "4,7;" entry
     * in SUPPORTED_TYPES.
     */
    public static final int CONNECT_TYPE = 4;
    public static final int VERSION_CONNECT = 7;

    public static final int TYPE_5 = 5;
    public static final int VERSION_TYPE_5 = 1;

    public static final int TYPE_6 = 6;
    public static final int VERSION_TYPE_6 = 1;

    public static final int CONTROL_TYPE = 7;
    public static final int VERSION_CONTROL = 1;

    public static final int ECHO_TYPE = 8;
    public static final int VERSION_ECHO = 1;

    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int ONE_VALUE_B = 1;
    public static final int TWO_VALUE_B = 2;
    public static final int THREE_VALUE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int FIVE_VALUE = 5;


    /**
     * The feature id is passed to ConfigControl unchanged. When enabled, this returns entries for
     * types 9 and 10 at version 1. The check is logged each time it runs, and for SUPPORTED_TYPES
     * that is once.
     */
    private static String getMultiMirrorTypes() {
        boolean isMultiMirror = ConfigControl.getInstance().isFeatureEnabled(393268);
        SinkLog.i("Pass", "getSupportMultiMirrorSM isMultiMirror:" + isMultiMirror);
        if (isMultiMirror) {
            return "9,1;10,1;";
        } else {
            return "";
        }
    }

    private static String getAudioSecretTypes() {
        if (!BuFeature.isSupportAudioSecret()) {
            return "";
        } else {
            return "17,1;18,1;19,1;";
        }
    }

    /**
     * Type 20 is advertised when either of the two BuFeature checks is true.
     */
    private static String getDeprecatedTypes() {
        if (BuFeature.isSupportZego() || BuFeature.isSupportNe()) {
            return "20,1;";
        } else {
            return "";
        }
    }

    /**
     * This is public and evaluated on each call, so its result can differ from the copy frozen
     * inside SUPPORTED_TYPES.
     */
    public static String getType38Types() {
        if (sTypeAlwaysOff) {
            return "38,1;";
        }
        return "";
    }


    /**
     * Each entry is "type,version;" and the string ends with a semicolon. The literals repeat the
     * constant values, so editing a VERSION_ constant does not change what is advertised. For
     * example, with multi-mirror on and the other switches off, the list runs
     * "...8,1;9,1;10,1;11,1;...16,1;21,1;..." in that order.
     */
    public static final String SUPPORTED_TYPES = "-1,1;" +
            "1,3;" + "2,3;" + "3,2;" + "4,7;" + "5,1;" + "6,1;" + "7,1;" + "8,1;"
            + getMultiMirrorTypes() +
            "11,1;" + "12,1;" + "13,1;" + "14,1;" + "15,1;" + "16,1;"
            + getAudioSecretTypes() + getDeprecatedTypes() +
            "21,1;" + "22,1;" + "23,1;" + "24,1;" + "25,1;" +
            "100,1;" + "10000,1;" + "26,1;" + "27,1;" + "28,1;" + "29,1;" + "30,1;" + "31,1;" +
            "33,1;" + "34,1;" + "35,1;" + "36,1;" + "37,1;" + getType38Types();
}
