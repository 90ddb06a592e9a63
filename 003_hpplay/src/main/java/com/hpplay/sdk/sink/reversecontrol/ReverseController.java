/*
 * Holds one source's reverse-control state. That state is a TCP listener (RcSocketListener, run as
 * an AsyncManager job), the RcSendHandler for the socket it accepted, and an IMRcSendHandler for
 * sending over IM. send routes each event to one of the two senders by outParameters.protocol.
 * release stops the listener and the socket sender. The IM sender is torn down only through
 * unRegisterEventReceiver or a cuid change.
 */
package com.hpplay.sdk.sink.reversecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ReverseController {
    private static final String TAG = "ReverseController";
    /**
     * The preferred port. RcSocketListener overwrites it with the bound port when it falls back to
     * an ephemeral one.
     */
    int port = 53378;
    /**
     * Filled in by RcSocketListener when it creates the server socket.
     */
    public String ipAddress;
    String cuid;
    Context context;
    /**
     * Read by RcSocketListener.stopListen. Once true, stopping the listener no longer unregisters
     * this session from ReverseManager.
     */
    boolean released = false;
    RcServerListener listener;
    RcSendHandler sendHandler;
    private RcSocketListener socketRunnable;
    private IMRcSendHandler imSendHandler;
    private AsyncRunnableJob listenJob;
    private boolean eventRegistered = false;
    private boolean serverStarted = false;

    public ReverseController() {
        context = Session.getInstance().mContext;
    }

    public int getPort() {
        return port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * If a listener is already running, success is reported at once. Otherwise the old job is
     * cancelled and a new listener is started. serverStarted is set before the bind result is
     * known.
     */
    public void startServer(String cuid, RcServerListener listener) {
        this.listener = listener;
        this.cuid = cuid;
        SinkLog.i(TAG, " startRcServer mSocketRunnable:" + socketRunnable + "  " + this);

        if (socketRunnable != null && socketRunnable.isStartListen()) {
            this.listener.onStartSuccess();
        } else {
            if (listenJob != null) {
                listenJob.cancel(true);
            }
            socketRunnable = new RcSocketListener(this);
            serverStarted = true;
            listenJob = AsyncManager.getInstance().exeRunnableWithoutParallel("rcServ", socketRunnable, null);
        }
    }

    public void send(MultiPointerEvent message, OutParameters outParameters) {
        if (message == null || outParameters == null) {
            SinkLog.w(TAG, "value is invalid");
            return;
        }

        // Protocol 0x67 goes through the IM sender. Every other protocol needs the socket sender,
        // which exists only after a client has connected.
        if (outParameters.protocol == 0x67) {
            //发送im数据
            sendImMsg(message);
        } else {
            if (sendHandler == null) {
                SinkLog.w(TAG, "sender not support reverse controller");
                return;
            }
            try {
                sendHandler.enqueue(message);
            }catch (Exception ex){
                SinkLog.w(TAG,ex);
            }
        }
    }

    public boolean isListening() {
        return socketRunnable != null && socketRunnable.isStartListen();
    }

    /**
     * imSendHandler is left running. It is stopped only through unRegisterEventReceiver.
     */
    public synchronized void release() {
        SinkLog.w(TAG, "release " + this);
        released = true;
        if (socketRunnable != null) {
            SinkLog.i(TAG, "stop thread");
            socketRunnable.stopListen();
            socketRunnable = null;
        }

        if (sendHandler != null) {
            sendHandler.release();
        }

        if (listenJob != null) {
            listenJob.cancel(true);
        }
        serverStarted = false;
    }

    //注册im事件监听器
    public void registerEventReceiver(String cuid) {
        eventRegistered = true;
        SinkLog.i(TAG, "registerEventReceiver cuid:" + cuid);

        // A released IMRcSendHandler cannot be reused because its queue is null. So switching cuid
        // discards the old thread, and a fresh one is started below.
        if (!TextUtils.equals(cuid, this.cuid) && imSendHandler != null) {
            imSendHandler.release();
            imSendHandler = null;
        }
        this.cuid = cuid;
        if (imSendHandler == null) {
            imSendHandler = new IMRcSendHandler();
            try {
                imSendHandler.start();
            }catch (Exception e){
                SinkLog.w(TAG,e);
            }
        }
        imSendHandler.setCuid(cuid);
    }

    //注销im事件监听器
    public void unRegisterEventReceiver(String cuid) {
        eventRegistered = false;
        SinkLog.i(TAG, "unRegisterEventReceiver cuid:" + cuid + "  current:" + this.cuid);
        // A cuid that differs from the current one is ignored. Only eventRegistered is cleared.
        if (TextUtils.equals(cuid, this.cuid)) {
            this.cuid = null;
            if (imSendHandler != null) {
                imSendHandler.release();
                imSendHandler = null;
            }
        }
    }

    /**
     * Events are dropped silently when no IM receiver is registered.
     */
    public void sendImMsg(MultiPointerEvent message) {
        if (imSendHandler != null) {
            imSendHandler.enqueue(message);
        }
    }

    public boolean isServerStarted() {
        return serverStarted;
    }

    public boolean isEventRegistered() {
        return eventRegistered;
    }
}
