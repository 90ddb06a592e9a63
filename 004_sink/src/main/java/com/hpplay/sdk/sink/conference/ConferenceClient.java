/*
 * Wraps a conference screen-sharing implementation that is loaded at runtime and forwards each
 * ConferenceClientApi call to it. The constructor takes the conference callback from the
 * SessionManager singleton. init() passes that callback to ConferenceLoader, keeps the returned
 * implementation as the delegate and calls its init. Until init has produced a delegate, each
 * forwarding method does nothing, and the value-returning ones give null or false.
 * createDefaultPorts is an unrelated static helper that returns a fixed run of consecutive port
 * numbers.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 提供会议应用屏幕共享的类
 */
public class ConferenceClient implements ConferenceClientApi {
    private final String TAG = "ConferenceClient";

    private Context context;
    private ConferenceClientApi delegate;
    private SessionManager store;
    /**
     * Read once in the constructor, so a callback assigned to the store later is not the one
     * handed to the loader in init().
     */
    private IConferenceCallback callback;

    public ConferenceClient(Context context) {
        this.context = context;
        store = SessionManager.getInstance();
        this.callback = store.conferenceCallback;
    }

    //创建默认的端口
    public static int[] createDefaultPorts() {
        // Fills ports 30000 to 30009 in order; for example index 3 holds 30003.
        final int numPorts = 10;
        int[] ports = new int[numPorts];
        for (int i = 0; i < numPorts; i++) {
            ports[i] = 30000 + i;
        }
        return ports;
    }

    @Override
    public String getConferenceInfo() {
        return delegate != null ? delegate.getConferenceInfo() : null;
    }

    @Override
    public void setMediaProjection(MediaProjection mediaProjection) {
        if (delegate != null) {
            delegate.setMediaProjection(mediaProjection);
        }
    }

    @Override
    public void init() {
        SinkLog.i(TAG, "init");
        // The loader returns null when the upgrade support level is neither 1 nor 2 or when
        // reflective construction fails. In that case the delegate stays null and every later call
        // becomes a no-op.
        delegate = ConferenceLoader.loadConferenceClient(context, callback);
        if (delegate == null) {
            SinkLog.w(TAG, "init error:ConferenceClient is null");
        } else {
            delegate.init();
        }
    }

    @Override
    public Response handleHttpRequest(IHTTPSession session) {
        // Null means no delegate is loaded, so the HTTP server gets no response object from this
        // client.
        return delegate != null ? delegate.handleHttpRequest(session) : null;
    }

    @Override
    public void onServiceInfo(String receiverId, ConferenceServiceInfo receiverInfo) {
        if (delegate != null) {
            delegate.onServiceInfo(receiverId, receiverInfo);
        }
    }

    @Override
    public void updateIp(String ip) {
        if (delegate != null) {
            delegate.updateIp(ip);
        }
    }

    @Override
    public void onCastStart(OutParameters parameters) {
        if (delegate != null) {
            delegate.onCastStart(parameters);
        }
    }

    @Override
    public void onCastError(OutParameters parameters, int errCode) {
        if (delegate != null) {
            delegate.onCastError(parameters, errCode);
        }
    }


    @Override
    public void onCastStop(OutParameters parameters) {
        if (delegate != null) {
            delegate.onCastStop(parameters);
        }
    }

    @Override
    public void onCastUpdate(OutParameters parameters) {
        if (delegate != null) {
            delegate.onCastUpdate(parameters);
        }
    }

    @Override
    public void onError(int errorCode) {
        if (delegate != null) {
            delegate.onError(errorCode);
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
    public boolean isRunning() {
        // With no delegate this reports not running rather than throwing.
        return delegate != null ? delegate.isRunning() : false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Release is forwarded but the delegate reference is kept, so later calls still reach the
        // released implementation.
        if (delegate != null) {
            delegate.release();
        }
    }
}
