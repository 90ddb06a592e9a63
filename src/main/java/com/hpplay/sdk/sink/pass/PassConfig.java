/*
 * Defines the pass-through protocol constants: the header and body versions, the manifest type ids
 * paired with their versions, the subscribe and handler codes, and CONFIG_LIST, the advertised
 * list of supported types. CONFIG_LIST is assembled once during static initialization. It joins
 * fixed "type,version;" pairs with fragments that depend on ConfigControl and BuFeature checks, so
 * it reflects those checks as they stood when the class first loaded. PassMessageBuilder reads the
 * type and version constants when it fills each describe header. The entries in CONFIG_LIST are
 * not in numeric order.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassConfig {
    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";

    /**
     * Framing markers that PassMessageBuilder inlines as literals; changing these alone does not
     * change the built messages.
     */
    public static final String PREFIX = "L[[[[[";
    public static final String SUFFIX = "]]]]]L";

    public static final int PROTOCOL_VER = 1;
    public static final int PROTOCOL_VER_2 = 2;

    /**
     * createDescribeBean writes DESCRIBE_VER into the ver field of every header it builds.
     */
    public static final int DESCRIBE_VER = 1;
    public static final int DESCRIBE_VER_2 = 2;

    /**
     * This is the "manifestVer" value written into the bodies of the host-set,
     * sink-notify-source-mirror and result messages. It is separate from the per-type _VER values,
     * which go into the header.
     */
    public static final int MANIFEST_VER = 1;
    /**
     * The error manifest type is negative so it cannot collide with the positive feature types.
     */
    public static final int TYPE_ERROR = -1;
    public static final int TYPE_ERROR_VER = 1;

    public static final int TYPE_1 = 1;
    /**
     * CONFIG_LIST repeats these versions as literals, so changing a _VER constant does not change
     * the advertised pair. For example, TYPE_1_VER 3 appears in the list as "1,3;" and must be
     * edited in both places.
     */
    public static final int TYPE_1_VER = 3;

    public static final int TYPE_2 = 2;
    public static final int TYPE_2_VER = 3;

    public static final int TYPE_HARASS = 3;
    public static final int TYPE_HARASS_VER = 2;

    public static final int TYPE_CONNECT = 4;
    public static final int TYPE_CONNECT_VER = 7;

    public static final int TYPE_5 = 5;
    public static final int TYPE_5_VER = 1;

    public static final int TYPE_6 = 6;
    public static final int TYPE_6_VER = 1;

    public static final int TYPE_7 = 7;
    public static final int TYPE_7_VER = 1;

    public static final int TYPE_8 = 8;
    public static final int TYPE_8_VER = 1;

    public static final int TYPE_MULTI_MIRROR_STATE = 9;
    public static final int TYPE_MULTI_MIRROR_STATE_VER = 1;

    public static final int TYPE_MULTI_MIRROR_DEVICE = 10;
    public static final int TYPE_MULTI_MIRROR_DEVICE_VER = 1;

    public static final int TYPE_REVERSE_CONTROL = 11;
    public static final int TYPE_REVERSE_CONTROL_VER = 1;

    public static final int TYPE_MIME_RATE = 12;
    public static final int TYPE_MIME_RATE_VER = 1;

    public static final int TYPE_MIRROR_FULL = 13;
    public static final int TYPE_MIRROR_FULL_VER = 1;

    public static final int TYPE_DECODER = 14;
    public static final int TYPE_DECODER_VER = 1;

    public static final int TYPE_15 = 15;
    public static final int TYPE_15_VER = 1;

    public static final int TYPE_PLAYER_RATE = 16;
    public static final int TYPE_PLAYER_RATE_VER = 1;

    public static final int TYPE_17 = 17;
    public static final int TYPE_17_VER = 1;

    public static final int TYPE_AUDIO_SECRET_STATUS = 18;
    public static final int TYPE_AUDIO_SECRET_STATUS_VER = 1;

    public static final int TYPE_AUDIO_SECRET_STOP = 19;
    public static final int TYPE_AUDIO_SECRET_STOP_VER = 1;

    /**
     * Type 20 is still advertised as "20,1;" whenever buildPluginConfig's check passes.
     */
    @Deprecated
    public static final int TYPE_20 = 20;
    public static final int TYPE_20_VER = 1;

    public static final int TYPE_DATA_REPORT = 21;
    public static final int TYPE_DATA_REPORT_VER = 1;

    public static final int TYPE_22 = 22;
    public static final int TYPE_22_VER = 1;

    public static final int TYPE_ENTERPRISE_RIGHT = 23;
    public static final int TYPE_ENTERPRISE_RIGHT_VER = 1;

    public static final int TYPE_24 = 24;
    public static final int TYPE_24_VER = 1;

    public static final int TYPE_25 = 25;
    public static final int TYPE_25_VER = 1;

    public static final int TYPE_MIRROR_CONTROL = 26;
    public static final int TYPE_MIRROR_CONTROL_VER = 1;

    public static final int TYPE_PC_EVENT = 27;
    public static final int TYPE_PC_EVENT_VER = 1;

    public static final int TYPE_28 = 28;
    public static final int TYPE_28_VER = 1;

    public static final int TYPE_REMOTE_CONTROL_EVENT = 29;
    public static final int TYPE_REMOTE_CONTROL_EVENT_VER = 1;

    public static final int TYPE_30 = 30;
    public static final int TYPE_30_VER = 1;

    public static final int TYPE_31 = 31;
    public static final int TYPE_31_VER = 1;

    /**
     * No type 32 is defined, and CONFIG_LIST has no "32," entry, so the list jumps from "31,1;" to
     * "33,1;".
     */
    public static final int TYPE_33 = 33;
    public static final int TYPE_33_VER = 1;

    public static final int TYPE_SIMPLE_MSG = 34;
    public static final int TYPE_SIMPLE_MSG_VER = 1;

    public static final int TYPE_35 = 35;
    public static final int TYPE_35_VER = 1;

    public static final int TYPE_36 = 36;
    public static final int TYPE_36_VER = 1;

    public static final int TYPE_PLAYER_RATE_ALT = 37;
    public static final int TYPE_PLAYER_RATE_ALT_VER = 1;

    public static final int TYPE_38 = 38;
    public static final int TYPE_38_VER = 1;

    public static final int TYPE_39 = 39;
    public static final int TYPE_39_VER = 1;

    public static final int TYPE_STRING = 40;
    public static final int TYPE_STRING_VER = 1;

    public static final int TYPE_HOST_SET = 41;
    public static final int TYPE_HOST_SET_VER = 1;

    public static final int TYPE_PLAIN = 42;
    public static final int TYPE_PLAIN_VER = 1;

    public static final int TYPE_SINK_NOTIFY_SOURCE_MIRROR = 43;
    public static final int TYPE_SINK_NOTIFY_SOURCE_MIRROR_VER = 1;

    public static final int TYPE_44 = 44;
    public static final int TYPE_44_VER = 1;

    public static final int TYPE_MIRROR_DECODE_DELAY = 45;
    public static final int TYPE_MIRROR_DECODE_DELAY_VER = 1;

    public static final int TYPE_HARASS_CODE = 46;
    public static final int TYPE_HARASS_CODE_VER = 1;

    public static final int TYPE_47 = 47;
    public static final int TYPE_47_VER = 1;

    public static final int TYPE_PASS_WR = 48;
    public static final int TYPE_PASS_WR_VER = 1;

    public static final int TYPE_49 = 49;
    public static final int TYPE_49_VER = 1;

    public static final int TYPE_50 = 50;
    public static final int TYPE_50_VER = 1;

    public static final int TYPE_RECEIVER_PROPERTIES = 51;
    public static final int TYPE_RECEIVER_PROPERTIES_VER = 1;

    public static final int TYPE_52 = 52;
    public static final int TYPE_52_VER = 1;

    public static final int TYPE_RESULT = 53;
    public static final int TYPE_RESULT_VER = 1;

    public static final int TYPE_OUTSIDE_SO_LOAD = 54;
    public static final int TYPE_OUTSIDE_SO_LOAD_VER = 1;

    public static final int TYPE_55 = 55;
    public static final int TYPE_55_VER = 1;

    public static final int TYPE_56 = 56;
    public static final int TYPE_56_VER = 1;

    /**
     * In CONFIG_LIST, "100,1;" and "10000,1;" sit between "25,1;" and "26,1;" rather than at the
     * end.
     */
    public static final int TYPE_PASS_LEBO = 100;
    public static final int TYPE_PASS_LEBO_VER = 1;

    /**
     * Third-party pass-through uses a distant value, 10000, apart from the sequential built-in
     * types.
     */
    public static final int TYPE_PASS_THIRD = 10000;
    public static final int TYPE_PASS_THIRD_VER = 1;

    /**
     * createDescribeBean sets SUBSCRIBE_NONE on every header it creates.
     */
    public static final int SUBSCRIBE_NONE = 0;

    public static final int SUBSCRIBE_1 = 1;
    public static final int SUBSCRIBE_2 = 2;

    /**
     * Most builders send HANDLER_2. The enterprise-right, decode-delay and outside-so-load
     * builders send HANDLER_1, and the pass-through builders copy the handler from the incoming
     * message instead.
     */
    public static final int HANDLER_1 = 1;
    public static final int HANDLER_2 = 2;
    public static final int HANDLER_3 = 3;
    public static final int HANDLER_4 = 4;
    public static final int HANDLER_5 = 5;

    // Must be initialized before CONFIG_LIST, which reads it
    public static boolean extraTypesEnabled = true;

    /**
     * Supported manifest types as "type,version;" pairs.
     */
    public static final String CONFIG_LIST = "-1,1;1,3;2,3;3,2;4,7;5,1;6,1;7,1;8,1;"
            + buildMultiMirrorConfig() + "11,1;12,1;13,1;14,1;15,1;16,1;"
            + buildScreenConfig() + buildPluginConfig() + "21,1;22,1;23,1;24,1;"
            + "25,1;100,1;10000,1;26,1;27,1;28,1;29,1;30,1;31,1;33,1;34,1;35,1;"
            + "36,1;37,1;45,1;46,1;47,1;48,1;49,1;50,1;51,1;54,1;52,1;53,1;55,1;56,1;"
            + buildExtraConfig();

    /**
     * Adds types 9 and 10 only when the feature flag is enabled; this runs during static
     * initialization of PassConfig.
     */
    private static String buildMultiMirrorConfig() {
        // This check runs only once, when CONFIG_LIST is initialized, so changing the feature
        // later does not add or remove "9,1;10,1;". ConfigControl.getInstance() must already be
        // usable when PassConfig first loads. With the flag off, the list goes straight from
        // "8,1;" to "11,1;".
        boolean isMultiMirror = ConfigControl.getInstance().isFeatureEnabled(393268);
        SinkLog.i("Pass", "getSupportMultiMirrorSM isMultiMirror:" + isMultiMirror);
        return (isMultiMirror ? "9,1;10,1;" : "");
    }

    /**
     * Types 17, 18 and 19 are advertised only when mirroring is supported.
     */
    private static String buildScreenConfig() {
        // The fragment depends on BuFeature.isSupportAudioSecret(). Types 18 and 19 are the
        // audio-secret status and stop types that getAudioSecretStatusMessage and
        // getAudioSecretStopMessage send. With the check false, the list skips from "16,1;" to
        // whatever the plugin fragment adds.
        return BuFeature.isSupportAudioSecret() ? "17,1;18,1;19,1;" : "";
    }

    /**
     * Type 20 is advertised if either plugin type is enabled.
     */
    private static String buildPluginConfig() {
        // If both checks are true, the fragment is still a single "20,1;" entry, because the ||
        // yields one boolean.
        return BuFeature.isSupportZego() || BuFeature.isSupportNe() ? "20,1;" : "";
    }

    /**
     * Public so callers can recompute the extra types after changing extraTypesEnabled, since
     * CONFIG_LIST is not rebuilt.
     */
    public static String buildExtraConfig() {
        // When the flag is true, this returns seven pairs, for types 38 through 44. If the flag is
        // set to false after class load, this method returns "", but CONFIG_LIST still ends with
        // those seven pairs.
        return extraTypesEnabled ? "38,1;39,1;40,1;41,1;42,1;43,1;44,1;" : "";
    }
}
