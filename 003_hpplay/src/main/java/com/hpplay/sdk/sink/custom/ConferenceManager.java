/*
 * Funnels the sink's conference features through one lazily built singleton that wraps an optional
 * ConferenceClient. The client exists only when Feature.getConferenceType() is non-zero at
 * construction. Every method checks for it first and otherwise logs, returns null or false, or
 * does nothing, so callers can invoke them without checking the feature themselves. Mirror events,
 * HTTP requests under /conference, pin and remote-device queries and the MediaProjection all go to
 * that one client. destroyInstance() releases the client and drops the singleton, so the next
 * getInstance() re-reads the conference type and builds a fresh client.
 */
package com.hpplay.sdk.sink.custom;

import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkHttpServer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConferenceManager {
    private static final String TAG = "Conference";
    private static ConferenceManager instance;
    /**
     * Stays null for the life of the instance when conferencing is off, and releaseClient() sets
     * it back to null; only a new instance creates another.
     */
    private ConferenceClient client = null;

    private ConferenceManager() {
        if (Feature.getConferenceType() != 0) {
            client = new ConferenceClient(Session.getInstance().mContext);
            // A projection already held by Session is replayed into the new client, so a client
            // rebuilt after destroyInstance() regains screen capture without the caller passing it
            // again.
            if ((Session.getInstance().getMediaProjection() != null)) {
                setMediaProjection(Session.getInstance().getMediaProjection());
            }
        }
    }

    public synchronized static ConferenceManager getInstance() {
        if (instance == null) {
            instance = new ConferenceManager();
        }
        return instance;
    }

    public void destroyInstance() {
        // Locks the class monitor, the same one the static synchronized getInstance() uses, so
        // teardown and lazy creation cannot interleave.
        synchronized (ConferenceManager.class) {
            releaseClient();
            instance = null;
        }
    }

    public void init() {
        if (client != null) {
            SinkLog.i(TAG, "init");
            client.initClient();
        }
    }

    public void refreshPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "refreshPinCode invalid ConferenceClient");
        } else {
            SinkLog.i(TAG, "refreshPinCode ");
            client.start();
        }
    }

    public String getPinCode() {
        if (client == null) {
            SinkLog.w(TAG, "getPinCode invalid ConferenceClient");
            return null;
        }
        // The pin is whatever client.getStatus() returns, so a null result can come either from
        // the client or from conferencing being off.
        return client.getStatus();
    }

    public void startMirror(OutParameters parameters) {
        // Forwarded only for castType 2 with mimeType 102; null parameters or any other cast are
        // ignored.
        if (client != null && parameters != null && parameters.castType == 2 && parameters.mimeType == 102) {
            SinkLog.i(TAG, "startMirror");
            client.startCast(parameters);
        }
    }

    public void onMirrorStart(OutParameters parameters) {
        // Unlike startMirror, this forwards any parameters, including null, whenever a client
        // exists.
        if (client != null) {
            SinkLog.i(TAG, "onMirrorStart");
            client.stopCast(parameters);
        }
    }

    public void stopMirror(OutParameters parameters, int closeType) {
        if (client != null && parameters != null && parameters.castType == 2 && parameters.mimeType == 102) {
            SinkLog.i(TAG, "stopMirror");
            client.startCastWithTime(parameters, closeType);
        }
    }

    public void onMirrorStop(OutParameters parameters) {
        if (client != null) {
            SinkLog.i(TAG, "onMirrorStop");
            client.pauseCast(parameters);
        }
    }

    public void setAllowedPorts(LelinkHttpServer server) {
        if ((client != null)) {
            // The server is dereferenced only when a client exists; the port list comes from
            // ConferenceClient's static getPorts().
            server.setAllowedPorts(ConferenceClient.getPorts());
        }
    }

    public Response handleConferenceRequest(IHTTPSession nanoSession) {
        // A null return means the session was not handled here, either because no client exists or
        // because the URI does not start with /conference.
        if (client != null && nanoSession.getUri().startsWith("/conference")) {
            return client.handleRequest(nanoSession);
        }
        return null;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        SinkLog.i(TAG, "setMediaProjection mediaProjection:" + mediaProjection + "  mConferenceClient:" + client);
        if (client != null) {
            client.startProjection(mediaProjection);
            // Session keeps the projection only when a client accepted it, and the constructor
            // replays exactly that stored value.
            Session.getInstance().setMediaProjection(mediaProjection);
        }
    }

    public boolean updateState(int state) {
        if (client == null) {
            return false;
        }
        SinkLog.i(TAG, "updateState");
        client.setState(state);
        return true;
    }

    public void dispatchMirror(String clientInfo, ConferenceServiceInfo serviceParams) {
        if (client == null) {
            SinkLog.w(TAG, "dispatchMirror invalid ConferenceClient");
        } else {
            SinkLog.i(TAG, "dispatchMirror " + clientInfo);
            client.connect(clientInfo, serviceParams);
        }
    }

    public void sendMultiMirrorDeviceInfo(String url) {
        if (client == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceInfo invalid ConferenceClient");
        } else {
            SinkLog.i(TAG, "sendMultiMirrorDeviceInfo " + url);
            client.setUrl(url);
        }
    }

    public void closeRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "closeRemoteDeivce invalid ConferenceClient");
        } else {
            client.stop();
        }
    }

    public boolean hasRemoteDevice() {
        if (client == null) {
            SinkLog.w(TAG, "hasRemoteDevice invalid ConferenceClient");
            return false;
        } else {
            return client.isRunning();
        }
    }

    /**
     * After the first release the field is null, so later calls only log.
     */
    public void releaseClient() {
        SinkLog.i(TAG, "release");
        if (client != null) {
            client.release();
            client = null;
        }
    }
}
