/*
 * Static helpers that turn int state, stop-type and stop-reason codes into readable constant-name
 * strings for logging. Each switch falls back to the number as text, except formatActivityState,
 * which returns an empty string. printStopReason combines formatStopReason with the SinkLog
 * logger. No state is kept, so the methods can be called in any order.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FormatUtils {
    /**
     * Log tag passed to SinkLog by printStopReason.
     */
    private static final String TAG = "FormatUtils";

    public static String formatPlayerState(int playerState) {
        switch (playerState) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_PREPARING";
            case 2:
                return "STATE_PREPARED";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_PAUSED";
            case 5:
                return "STATE_PLAYBACK_COMPLETED";
            case 6:
                return "STATE_STOPPED";
            // -1 is the only negative state listed; other negatives fall to the default and print
            // as digits, e.g. -2 gives "-2".
            case -1:
                return "STATE_ERROR";
            default:
                // Unknown values print as digits, e.g. 10 gives "10".
                return playerState + "";
        }
    }

    /**
     * Numbering here starts at 1, so 0 is not a known state and returns "0"; the cases are not in
     * numeric order, so check all of them before adding a value.
     */
    public static String formatControllerState(int state) {
        switch (state) {
            case 1:
                return "STATUS_IDLE";
            case 2:
                return "STATUS_PREPARING";
            case 3:
                return "STATUS_PREPARED";
            case 4:
                return "STATUS_START";
            case 6:
                return "STATUS_PAUSE";
            case 7:
                return "STATUS_SEEK";
            case 9:
                return "STATUS_STOP";
            case 5:
                return "STATUS_LOADING";
            case 8:
                return "STATUS_SEEK_END";
            default:
                return state + "";
        }
    }

    /**
     * 0 is a real type ("STOP_ALL") here, unlike in formatControllerState; unlisted values such as
     * 6 return "6".
     */
    public static String formatStopType(int type) {
        switch (type) {
            case 0:
                return "STOP_ALL";
            case 1:
                return "STOP_REMOTE_PLAYER";
            case 4:
                return "STOP_USER_EXIT";
            case 2:
                return "STOP_SOCKET";
            case 3:
                return "STOP_REMOTE_CONTROLLER_FORCE_STOP";
            case 5:
                return "STOP_SERVER";
            default:
                return type + "";
        }
    }

    public static String formatStopReason(int stopReason) {
        // reason starts as the number text, so codes with no case (e.g. 105) return "105" without
        // a default branch.
        String reason = stopReason + "";
        switch (stopReason) {
            case 1:
                reason = "STOP_NORMAL";
                break;
            case 3:
                reason = "STOP_ERROR";
                break;
            case 2:
                reason = "STOP_TIMEOUT";
                break;
            case 102:
                reason = "STOP_REMOTE_CONTROL";
                break;
            case 106:
                reason = "STOP_BY_BACKKEY_IN_AD";
                break;
            case 107:
                reason = "STOP_BY_PREEMPT";
                break;
            case 108:
                reason = "STOP_BY_PLAYER_ERROR";
                break;
            case 109:
                reason = "STOP_BY_PLAYER_COMPLETE";
                break;
            case 110:
                reason = "STOP_BY_OTHER_ACTIVITY";
                break;
            case 111:
                reason = "STOP_BY_INTERNAL_CHANGE";
                break;
            case 103:
                reason = "STOP_USER_EXIT";
                break;
            case 101:
                reason = "STOP_PREEMPTED";
                break;
            case 104:
                reason = "STOP_BY_SERVER";
                break;
        }
        return reason;
    }

    /**
     * The mediaType argument is passed to formatStopReason, so it is read as a stop-reason code;
     * extra is logged raw. For example (3, 7) logs "printStopReason STOP_ERROR / 7".
     */
    public static void printStopReason(int mediaType, int extra) {
        SinkLog.i(TAG, "printStopReason " + formatStopReason(mediaType) + " / " + extra);
    }

    public static String formatActivityState(int state) {
        switch (state) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_PREPARED";
            case 2:
                return "STATE_CREATED";
            case 3:
                return "STATE_DESTROYING";
            case 4:
                return "STATE_DESTROYED";
            // Unlike the other formatters, an unknown state such as 5 yields an empty string, so
            // the caller's output shows no value for it.
            default:
                return "";
        }
    }
}
