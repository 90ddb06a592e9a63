/*
 * Turns the integer codes for player status, stop type, stop reason, player state and lifecycle
 * state into readable names for log output. Each method is a plain switch without side effects,
 * except printStopReason, which writes one log line. Unknown values fall back to their decimal
 * text in every method but getLifecycleStateName, which returns an empty string.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FormatUtils {
    private final static String TAG = "FormatUtils";

    /**
     * Status codes 1 to 9 are named; for example 5 gives "STATUS_LOADING", while 10 gives "10",
     * built by appending the number to the empty string.
     */
    public static String getStatusName(int status) {
        String name = "";
        // Case order has no effect: 5 is listed before 4, but every case ends in its own break.
        switch (status) {
            case 1:
                name = "STATUS_IDLE";
                break;
            case 2:
                name = "STATUS_PREPARING";
                break;
            case 3:
                name = "STATUS_PREPARED";
                break;
            case 5:
                name = "STATUS_LOADING";
                break;
            case 4:
                name = "STATUS_START";
                break;
            case 6:
                name = "STATUS_PAUSE";
                break;
            case 9:
                name = "STATUS_STOP";
                break;
            case 7:
                name = "STATUS_SEEK";
                break;
            case 8:
                name = "STATUS_SEEK_END";
                break;
            default:
                name += status;
                break;
        }

        return name;
    }

    /**
     * Codes 0 to 5 are named; any other value, such as -1, comes back as "-1".
     */
    public static String getStopTypeName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "STOP_ALL";
                break;
            case 1:
                name = "STOP_REMOTE_PLAYER";
                break;
            case 2:
                name = "STOP_SOCKET";
                break;
            case 3:
                name = "STOP_REMOTE_CONTROLLER_FORCE_STOP";
                break;
            case 4:
                name = "STOP_USER_EXIT";
                break;
            case 5:
                name = "STOP_SERVER";
                break;
            default:
                name = "" + type;
                break;
        }
        return name;
    }

    /**
     * The decimal text is assigned first, so the empty default branch returns it: 104 gives
     * "STOP_BY_SERVER" and 105 gives "105".
     */
    public static String getStopReasonName(int reason) {
        String name = "" + reason;
        switch (reason) {
            case 1:
                name = "STOP_NORMAL";
                break;
            case 2:
                name = "STOP_TIMEOUT";
                break;
            case 3:
                name = "STOP_ERROR";
                break;
            case 101:
                name = "STOP_PREEMPTED";
                break;
            case 102:
                name = "STOP_REMOTE_CONTROL";
                break;
            case 103:
                name = "STOP_USER_EXIT";
                break;
            case 104:
                name = "STOP_BY_SERVER";
                break;
            case 106:
                name = "STOP_BY_BACKKEY_IN_AD";
                break;
            case 107:
                name = "STOP_BY_PREEMPT";
                break;
            case 108:
                name = "STOP_BY_PLAYER_ERROR";
                break;
            case 109:
                name = "STOP_BY_PLAYER_COMPLETE";
                break;
            case 110:
                name = "STOP_BY_OTHER_ACTIVITY";
                break;
            case 111:
                name = "STOP_BY_INTERNAL_CHANGE";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Only the reason is converted to a name; type is logged as its raw number, not through
     * getStopTypeName.
     */
    public static void printStopReason(int reason, int type) {
        SinkLog.i(TAG, "printStopReason " + getStopReasonName(reason) + " / " + type);
    }

    /**
     * Covers -1 to 6; for example 7 returns "7".
     */
    public static String getPlayerStateName(int state) {
        String name;
        switch (state) {
            case -1:
                name = "STATE_ERROR";
                break;
            case 0:
                name = "STATE_IDLE";
                break;
            case 1:
                name = "STATE_PREPARING";
                break;
            case 2:
                name = "STATE_PREPARED";
                break;
            case 3:
                name = "STATE_PLAYING";
                break;
            case 4:
                name = "STATE_PAUSED";
                break;
            case 5:
                name = "STATE_PLAYBACK_COMPLETED";
                break;
            case 6:
                name = "STATE_STOPPED";
                break;
            default:
                name = "" + state;
                break;
        }
        return name;
    }

    /**
     * Values outside 0 to 4 give an empty string instead of the number, so the log shows nothing
     * for them.
     */
    public static String getLifecycleStateName(int state) {
        String sb = "";
        switch (state) {
            case 0:
                sb += ("STATE_IDLE");
                break;
            case 1:
                sb += ("STATE_PREPARED");
                break;
            case 2:
                sb += ("STATE_CREATED");
                break;
            case 3:
                sb += ("STATE_DESTROYING");
                break;
            case 4:
                sb += ("STATE_DESTROYED");
                break;
            default:
                break;
        }
        return sb;
    }
}
