/*
 * Forwards every conference operation to an implementation chosen at runtime, so the rest of the
 * SDK can hold one client regardless of which implementation is loaded. The constructor only
 * records the context and reads the conference callback from the Session singleton. initClient
 * asks ConferenceLoader for the real client and initializes it. Until it succeeds, every other
 * method does nothing or returns null or false, so the order is construct, then initClient, then
 * the other calls.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConferenceClient implements IConferenceClient {
    private final String tag = "ConferenceClient";
    private Context context;
    private IConferenceCallback callback;
    private Session session;
    private IConferenceClient delegate;

    // Candidate ports 30000..30009
    public static int[] getPorts() {
        int[] iArr = new int[10];
        for (int i = 0; i < 10; i++) {
            iArr[i] = 30000 + i;
        }
        return iArr;
    }

    public ConferenceClient(Context context) {
        this.context = context;
        session = Session.getInstance();
        // The callback is read once here, so a callback assigned to the session after construction
        // is not passed to the loader.
        callback = session.mConferenceCallback;
    }

    @Override
    public void initClient() {
        SinkLog.i(tag, "init");
        // The result is null when the configured conference type is neither 1 nor 2, or when
        // reflective loading fails. Each call replaces the previous delegate.
        delegate = ConferenceLoader.createClient(context, callback);
        if (delegate == null) {
            SinkLog.w(tag, "init error:ConferenceClient is null");
        } else {
            delegate.initClient();
        }
    }

    @Override
    public Response handleRequest(IHTTPSession s) {
        // Callers must accept a null Response when no delegate is loaded.
        return delegate != null ? delegate.handleRequest(s) : null;
    }

    @Override
    public void connect(String ip, ConferenceServiceInfo conferenceServiceInfo) {
        if (delegate != null) {
            delegate.connect(ip, conferenceServiceInfo);
        }
    }


    @Override
    public void setUrl(String url) {
        if (delegate != null) {
            delegate.setUrl(url);
        }
    }


    @Override
    public void starCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.starCast(parameters);
        }

    }

    @Override
    public void starCast(OutParameters parameters, int playMode) {
        if (delegate != null) {
            delegate.starCast(parameters, playMode);
        }
    }

    @Override
    public void starProjection(MediaProjection projection) {
        if (delegate != null) {
            delegate.starProjection(projection);
        }
    }

    @Override
    public void stopCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.stopCast(parameters);
        }
    }

    @Override
    public void pauseCast(OutParameters parameters) {
        if (delegate != null) {
            delegate.pauseCast(parameters);
        }
    }

    @Override
    public void setState(int state) {
        if (delegate != null) {
            delegate.setState(state);
        }
    }

    @Override
    public void start() {
        if (delegate != null) {
            delegate.start();
        }
    }

    @Override
    public void stop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    @Override
    public String getStatus() {
        // Null here means no delegate is loaded, not that the delegate reported an empty status.
        return delegate != null ? delegate.getStatus() : null;
    }

    @Override
    public boolean isRunning() {
        // False when no delegate exists, so callers cannot tell "not loaded" apart from "loaded
        // but stopped".
        return delegate != null ? delegate.isRunning() : false;
    }

    @Override
    public void release() {
        SinkLog.i(tag, "release");
        // The delegate field is kept after release, so later calls still reach the released
        // instance.
        if (delegate != null) {
            delegate.release();
        }
    }
}
