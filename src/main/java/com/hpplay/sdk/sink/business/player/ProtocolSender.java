/*
 * Forwards each active-control call to the bridge held by the shared BridgeContext. The bridge
 * field is read again on every call, so a bridge set or cleared later is picked up. A call made
 * while no bridge is registered is dropped without raising an error.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;

public class ProtocolSender implements IActiveControl {
    private final String TAG = "ProtocolSender";
    /**
     * Holds the shared context instance, not the bridge itself, which is why each method reads the
     * bridge afresh.
     */
    private BridgeContext mBridgeContext = BridgeContext.getInstance();

    @Override
    public void start(String key) throws IllegalStateException {
        // Each method uses the same null check, and none of them report whether the call reached a
        // bridge.
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.start(key);
        }
    }

    @Override
    public void pause(String key) throws IllegalStateException {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.pause(key);
        }
    }

    @Override
    public void stop(String key, boolean forceStopConnect) throws IllegalStateException {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.stop(key, forceStopConnect);
        }
    }

    @Override
    public void seekStart(String key, int position) throws IllegalStateException {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.seekStart(key, position);
        }
    }

    @Override
    public void seekComplete(String key, int position) throws IllegalStateException {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.seekComplete(key, position);
        }
    }

    @Override
    public void setDuration(String key, int duration) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.setDuration(key, duration);
        }
    }

    @Override
    public void setCurrentPosition(String key, int position) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.setCurrentPosition(key, position);
        }
    }

    @Override
    public void setInfo(String key, int info, int extra) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.setInfo(key, info, extra);
        }
    }

    @Override
    public void setError(String key, int what, int extra) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.setError(key, what, extra);
        }
    }

    @Override
    public void complete(String key) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.complete(key);
        }
    }

    @Override
    public void updateVolume(String key) {
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.updateVolume(key);
        }
    }
}
