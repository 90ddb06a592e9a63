/*
 * Records one peer session: its id, its mode (1 or 2), a control flag, and the message types the
 * peer advertised, parsed from a TYPE,VERSION; list into a map from type to version text.
 * isSupportMessage combines a fixed per-mode set of types with that map.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class PassSessionBean {
    private final String TAG = "PassSessionBean";
    public String sessionID;
    public int mode;
    /**
     * Keys and values are the raw strings from the list, e.g. "4,13;" stores "4" -> "13"; only the
     * keys are consulted.
     */
    public Map<String, String> messageTypes = new HashMap<String, String>();
    /**
     * Set when PassParser.putSession registers the session as a control channel.
     */
    public boolean control;

    /**
     * Message list format: TYPE,VERSION;TYPE,VERSION;
     */
    public PassSessionBean(String sessionID, int mode, String messagelist) {
        this.sessionID = sessionID;
        this.mode = mode;
        // messagelist must be non-null. Entries without exactly one comma are skipped, the empty
        // piece after a final ';' is dropped by split, and a repeated type keeps the version of
        // its last entry.
        String items[] = messagelist.split(";");
        for (String item : items) {
            String version[] = item.split(",");
            if (version.length == 2) {
                messageTypes.put(version[0], version[1]);
            }
        }
    }

    /**
     * Modes other than PASS_VERSION_ONE and PASS_VERSION_TWO return false.
     */
    public boolean isSupportMessage(int type) {
        switch (mode) {
            case PassMessageConfig.PASS_VERSION_TWO:
                return isSupportedByModeTwo(type);
            case PassMessageConfig.PASS_VERSION_ONE:
                return isSupportedByModeOne(type);
            default:
                SinkLog.w(TAG, "isSupportMessage never should be here");
                return false;
        }
    }

    /**
     * A session of a local sender (mode 1, as parseLocalCast and putSession register it); mode 2
     * sessions come from the cloud.
     */
    public boolean isClientMessage() {
        return mode == PassMessageConfig.PASS_VERSION_ONE;
    }

    public boolean isControlMessage() {
        return control;
    }

    /**
     * Mode one accepts -1, 3, 4, 9, 10, 11, 23, 29, 100 and 10000 whatever the peer listed; any
     * other type needs an entry in messageTypes.
     */
    private boolean isSupportedByModeOne(int messageType) {
        return messageType == PassMessageConfig.MESSAGE_ANY
                || messageType == PassMessageConfig.ENTERPRISE_RIGHT
                || messageType == PassMessageConfig.REMOTE_CONTROL_EVENT
                || messageType == PassMessageConfig.PASS_LEBO
                || messageType == PassMessageConfig.PASS_THIRD
                || messageType == PassMessageConfig.HARASS
                || messageType == PassMessageConfig.CONNECT
                || messageType == PassMessageConfig.MULTI_MIRROR_STATE
                || messageType == PassMessageConfig.MULTI_MIRROR_DEVICE
                || messageType == PassMessageConfig.REVERSE_CONTROL
                || messageTypes.containsKey(String.valueOf(messageType));
    }

    /**
     * Mode two's fixed set is smaller, -1, 11, 23, 31, 100 and 10000, so harass, connect and the
     * multi-mirror types must be listed by the peer.
     */
    private boolean isSupportedByModeTwo(int messageType) {
        return messageType == PassMessageConfig.MESSAGE_ANY
                || messageType == PassMessageConfig.REVERSE_CONTROL
                || messageType == PassMessageConfig.ENTERPRISE_RIGHT
                || messageType == PassMessageConfig.MESSAGE_31
                || messageType == PassMessageConfig.PASS_LEBO
                || messageType == PassMessageConfig.PASS_THIRD
                || messageTypes.containsKey(String.valueOf(messageType));
    }
}
