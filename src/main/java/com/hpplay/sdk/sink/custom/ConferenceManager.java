/*
 * Singleton wrapper around ConferenceClient, which exists only when Feature.getConferenceType() is
 * non-zero. With type 0 the client stays null, and every method does nothing or returns null or
 * false. Mirror start and stop requests must pass castType and mimeType checks before reaching the
 * client. HTTP requests under "/conference" are routed to the client. release drops the client for
 * good, so later calls on the same instance do nothing until destroy clears the singleton and
 * getInstance builds a new one.
 */
package com.hpplay.sdk.sink.custom;

import android.media.projection.MediaProjection;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkHttpServer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConferenceManager {
    private static final String TAG = "Conference";
    private ConferenceClient client = null;
    private static ConferenceManager instance;

    /**
     * Locks on the class, the same lock destroy uses, so creating and clearing the instance cannot
     * interleave.
     */
    public static synchronized ConferenceManager getInstance() {
        if (instance == null) {
            instance = new ConferenceManager();
        }
        return instance;
    }

    private ConferenceManager() {
        // The conference type is read only here, so a later change takes effect only after destroy
        // and a new getInstance.
        if (Feature.getConferenceType() != 0) {
            client = new ConferenceClient(Session.getInstance().mContext);
            if (Session.getInstance().getMediaProjection() != null) {
                // A projection already held by Session is passed on to the new client, and
                // setMediaProjection then writes that same projection back to Session.
                setMediaProjection(Session.getInstance().getMediaProjection());
            }
        }
    }

    public void destroy() {
        synchronized (ConferenceManager.class) {
            release();
            // Cleared after release, so the next getInstance builds a fresh manager with a new
            // client.
            instance = null;
        }
    }

    public void init() {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "init");
        client.init();
    }

    public void refreshPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "refreshPinCode invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "refreshPinCode ");
        client.pause();
    }

    public String getPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "getPinCode invalid ConferenceClient");
            return null;
        }
        return client.getServerUrl();
    }

    public void startMirror(OutParameters outParameters) {
        if (client == null) {
            return;
        }
        // Only a mirror cast with the video mimeType is forwarded; null parameters, other cast
        // types and other mime types are ignored.
        if (outParameters == null || outParameters.castType != Bridge.CASTTYPE_MIRROR ||
                outParameters.mimeType != Bridge.MIMETYPE_VIDEO) {
            return;
        }
        SinkLog.i(TAG, "startMirror");
        client.startCast(outParameters);
    }

    public void onMirrorStart(OutParameters outParameters) {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "onMirrorStart");
        client.stopCast(outParameters);
    }

    public void stopMirror(OutParameters outParameters, int delayed) {
        if (client == null) {
            return;
        }
        // Uses the same filter as startMirror, and the delay is passed to the client unchanged.
        if (outParameters == null || outParameters.castType != Bridge.CASTTYPE_MIRROR ||
                outParameters.mimeType != Bridge.MIMETYPE_VIDEO) {
            return;
        }
        SinkLog.i(TAG, "stopMirror");
        client.startCastDelayed(outParameters, delayed);
    }

    public void onMirrorStop(OutParameters outParameters) {
        if (client == null) {
            return;
        }
        SinkLog.i(TAG, "onMirrorStop");
        client.updateCast(outParameters);
    }


    public void configureAllowedPorts(LelinkHttpServer server) {
        if (client == null) {
            return;
        }
        // When conference is disabled, the server's allowed ports are left as they were.
        server.setAllowedPorts(ConferenceClient.createPortRange());
    }

    public Response handleRequest(IHTTPSession session) {
        if (client == null) {
            return null;
        }
        // A null return covers three cases: conference is disabled, the URI is outside
        // "/conference", or the client returned null. The caller cannot tell these apart.
        if (session.getUri().startsWith("/conference")) {
            return client.handleRequest(session);
        }
        return null;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        // Logged before the null check, so calls are logged even when conference is disabled; in
        // that case Session is not updated.
        SinkLog.i(TAG, "setMediaProjection mediaProjection:" + mediaProjection + "  mConferenceClient:" + client);
        if (client == null) {
            return;
        }
        client.setMediaProjection(mediaProjection);
        Session.getInstance().setMediaProjection(mediaProjection);
    }

    public void setMediaProjection2(MediaProjection mediaProjection) {
        setMediaProjection(mediaProjection);
    }

    public boolean updateState(int state) {
        if (client == null) {
            // Returns false only when conference is disabled; otherwise it returns true whatever
            // setMode does with the state.
            return false;
        }
        SinkLog.i(TAG, "updateState");
        client.setMode(state);
        return true;
    }

    public void dispatchMirror(String uid, ConferenceServiceInfo info) {
        if (client == null) {
            SinkLog.w(TAG, "dispatchMirror invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "dispatchMirror " + uid);
        client.onServiceInfo(uid, info);
    }

    public void sendMultiMirrorDeviceInfo(String deviceName) {
        if (client == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceInfo invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "sendMultiMirrorDeviceInfo " + deviceName);
        client.setDeviceName(deviceName);
    }

    public void closeRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "closeRemoteDeivce invalid ConferenceClient");
            return;
        }
        client.resume();
    }

    public boolean hasRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "hasRemoteDevice invalid ConferenceClient");
            return false;
        }
        // Returns false when conference is disabled; otherwise it reports the client's isRunning.
        return client.isRunning();
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (client != null) {
            client.release();
            // The client is nulled so a second release, and every later call, finds no client and
            // returns early.
            client = null;
        }
    }
}
