/*
 * Relays playback events, keyed by the session key, to whichever IActiveControl the
 * ProtocolManager singleton currently holds in its activeControl field. The manager is fetched
 * once in the constructor, but activeControl is read afresh on every call, so a control installed
 * or replaced later is picked up without a new sender. When activeControl is null the event is
 * dropped silently, with no queueing or retry, so events sent before a control is registered are
 * lost.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.protocol.ProtocolManager;

public class ProtocolSender implements IActiveControl {
    /**
     * Held for the object's lifetime; only its activeControl field is used, and it is null-checked
     * before each call.
     */
    private ProtocolManager protocol;
    private final String tag = "ProtocolSender";

    public ProtocolSender() {
        protocol = ProtocolManager.getInstance();
    }


    /**
     * Every method here has the same shape: a null check on activeControl, then a call with
     * unchanged arguments; the caller is never told whether the event was delivered.
     */
    public void start(String key) {
        if (protocol.activeControl != null) {
            protocol.activeControl.start(key);
        }
    }

    public void pause(String key) {
        if (protocol.activeControl != null) {
            protocol.activeControl.pause(key);
        }
    }

    public void stop(String key, boolean reportProgress) {
        if (protocol.activeControl != null) {
            protocol.activeControl.stop(key, reportProgress);
        }
    }

    public void seekStart(String key, int second) {
        if (protocol.activeControl != null) {
            protocol.activeControl.seekStart(key, second);
        }
    }

    public void seekComplete(String key, int second) {
        if (protocol.activeControl != null) {
            protocol.activeControl.seekComplete(key, second);
        }
    }

    public void setDuration(String key, int duration) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setDuration(key, duration);
        }
    }

    public void setCurrentPosition(String key, int progress) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setCurrentPosition(key, progress);
        }
    }

    public void setInfo(String key, int what, int extra) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setInfo(key, what, extra);
        }
    }

    public void setError(String key, int what, int extra) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setError(key, what, extra);
        }
    }

    public void complete(String key) {
        if (protocol.activeControl != null) {
            protocol.activeControl.complete(key);
        }
    }

    public void updateVolume(String key) {
        if (protocol.activeControl != null) {
            protocol.activeControl.updateVolume(key);
        }
    }
}
