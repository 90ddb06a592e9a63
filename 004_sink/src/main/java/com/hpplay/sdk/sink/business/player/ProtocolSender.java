/*
 * Forwards each player event to the active-control handler held by the ProtocolManager singleton.
 * Every method reads protocol.activeControl again at call time, so a handler installed or cleared
 * after construction is honoured. While that field is null, the event is dropped without queueing
 * or error. PlayInfoManager is the caller in this package, and it filters events before they get
 * here.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.protocol.ProtocolManager;

/**
 * 发送部分信令的管理类
 */
public class ProtocolSender implements IActiveControl {
    private final String logTag = "ProtocolSender";
    /**
     * Only the singleton reference is cached in the constructor; its activeControl field is looked
     * up on every call.
     */
    private ProtocolManager protocol;

    public ProtocolSender() {
        protocol = ProtocolManager.getInstance();
    }

    @Override
    public void start(String sourceID) {
        if (protocol.activeControl != null) {
            protocol.activeControl.start(sourceID);
        }
    }

    @Override
    public void pause(String sourceID) {
        if (protocol.activeControl != null) {
            protocol.activeControl.pause(sourceID);
        }
    }

    @Override
    public void stop(String sourceID, boolean manual) {
        if (protocol.activeControl != null) {
            protocol.activeControl.stop(sourceID, manual);
        }
    }

    @Override
    public void seekStart(String sourceID, int position) {
        if (protocol.activeControl != null) {
            protocol.activeControl.seekStart(sourceID, position);
        }
    }

    @Override
    public void seekComplete(String sourceID, int position) {
        if (protocol.activeControl != null) {
            protocol.activeControl.seekComplete(sourceID, position);
        }
    }

    /**
     * PlayInfoManager reaches this only for non-ad casts of type CASTTYPE_URL.
     */
    @Override
    public void setDuration(String sourceID, int duration) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setDuration(sourceID, duration);
        }
    }

    @Override
    public void setCurrentPosition(String sourceID, int position) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setCurrentPosition(sourceID, position);
        }
    }

    @Override
    public void setInfo(String sourceID, int what, int extra) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setInfo(sourceID, what, extra);
        }
    }

    @Override
    public void setError(String sourceID, int what, int extra) {
        if (protocol.activeControl != null) {
            protocol.activeControl.setError(sourceID, what, extra);
        }
    }

    @Override
    public void complete(String sourceID) {
        if (protocol.activeControl != null) {
            protocol.activeControl.complete(sourceID);
        }
    }

    @Override
    public void updateVolume(String sourceID) {
        if (protocol.activeControl != null) {
            protocol.activeControl.updateVolume(sourceID);
        }
    }
}
