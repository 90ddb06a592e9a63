/*
 * Wraps a conference client chosen at runtime and forwards every interface call to it, so callers
 * can hold one object whether or not an implementation is available. The constructor captures the
 * shared Session and its conference callback, and init then asks ConferenceLoader for the real
 * client and starts it. Until init succeeds, or if the loader yields nothing, each call is skipped
 * and queries answer null or false, so init must come before the rest.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.media.projection.MediaProjection;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConferenceClient implements ConferenceClientApi {
    private final String TAG = "ConferenceClient";
    private Context context;
    private IConferenceCallback callback;
    private Session session;
    /**
     * Real client returned by ConferenceLoader; it is null before init or when loading fails, and
     * every forwarding method checks for that.
     */
    private ConferenceClientApi delegate;

    public ConferenceClient(Context context) {
        this.context = context;
        this.session = Session.getInstance();
        // The callback is read once here, so a callback placed on the Session later is not the one
        // handed to the loader in init.
        this.callback = session.mConferenceCallback;
    }

    /**
     * Builds ten consecutive ports starting at 30000, so the array holds 30000 through 30009.
     */
    public static int[] createPortRange() {
        int[] ports = new int[10];
        for (int i = 0; i < 10; i++) {
            ports[i] = 30000 + i;
        }
        return ports;
    }

    @Override
    public String getServerUrl() {
        return delegate != null ? delegate.getServerUrl() : null;
    }

    @Override
    public void setMediaProjection(MediaProjection mp) {
        if (delegate != null) {
            delegate.setMediaProjection(mp);
        }
    }

    @Override
    public void init() {
        SinkLog.i(TAG, "init");
        // Each call asks the loader again and replaces the held delegate with its result, which
        // may be null.
        this.delegate = ConferenceLoader.createClient(context, callback);
        if (delegate == null) {
            SinkLog.w(TAG, "init error:ConferenceClient is null");
        } else {
            // The real client is only initialised when loading produced one; otherwise the warning
            // above is the only effect.
            delegate.init();
        }
    }

    @Override
    public Response handleRequest(IHTTPSession session) {
        return delegate != null ? delegate.handleRequest(session) : null;
    }

    @Override
    public void onServiceInfo(String serviceId, ConferenceServiceInfo info) {
        if (delegate != null) {
            delegate.onServiceInfo(serviceId, info);
        }
    }

    @Override
    public void setDeviceName(String name) {
        if (delegate != null) {
            delegate.setDeviceName(name);
        }
    }

    @Override
    public void startCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.startCast(parameters);
        }
    }

    @Override
    public void startCastDelayed(OutParameters parameters, int delayedMillis) {
        if (delegate != null) {
            delegate.startCastDelayed(parameters, delayedMillis);
        }
    }

    @Override
    public void stopCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.stopCast(parameters);
        }
    }

    @Override
    public void updateCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.updateCast(parameters);
        }
    }

    @Override
    public void setMode(int mode) {
        if (delegate != null) {
            delegate.setMode(mode);
        }
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public void resume() {
        if (delegate != null) {
            delegate.resume();
        }
    }

    @Override
    public boolean isRunning() {
        // With no delegate nothing can be casting, so this reports false instead of failing.
        return delegate != null ? delegate.isRunning() : false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (delegate != null) {
            delegate.release();
        }
    }
}
