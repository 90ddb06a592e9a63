/*
 * Runs the sink side of reverse control. start launches a ListenTask on an async job that binds a
 * server socket and, for each accepted client, replaces the current RcSendHandler. send routes an
 * event either to that socket sender or, for the cloud mirror protocol, to an IMRcSendHandler that
 * registerEventReceiver creates for a cuid. StartCallback reports whether the socket could be
 * bound, and when the accept loop ends the task stops listening and releases the controller.
 */
package com.hpplay.sdk.sink.reversecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ReverseController {
    private static final String TAG = "ReverseController";
    /**
     * Preferred listening port; createServer overwrites it with the system-chosen port when this
     * one cannot be bound, so getPort reports the bound port.
     */
    private int port = 53378;
    private ListenTask listenTask;
    private AsyncRunnableJob listenJob;
    private RcSendHandler sendHandler;
    private IMRcSendHandler imSendHandler;
    private boolean running = false;
    /**
     * Set by release before stopping the task so that stopListen skips unregistering the IM
     * receiver.
     */
    private boolean released = false;
    private boolean imRegistered = false;
    private String cuid;
    private Context context = Session.getInstance().mContext;
    public String ipAddress;
    private StartCallback startCallback;

    public ReverseController() {

    }

    public int getPort() {
        return port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void start(String cuid, StartCallback callback) {
        this.startCallback = callback;
        this.cuid = cuid;
        SinkLog.i(TAG, " startRcServer mSocketRunnable:" + listenTask + "  " + this);
        // An already listening task is kept and success is reported at once; the callback is
        // called here without a null check.
        if (listenTask != null && listenTask.isListening()) {
            startCallback.onStartSuccess();
            return;
        }
        if (listenJob != null) {
            // Cancels a job left from an earlier start whose task is no longer listening before a
            // new one is launched.
            listenJob.cancel(true);
        }
        listenTask = new ListenTask();
        running = true;
        listenJob = AsyncManager.getInstance().exeRunnableWithoutParallel("rcServ", listenTask, null);
    }

    public void send(RcEventInfo value, OutParameters parameters) {
        if (value == null || parameters == null) {
            SinkLog.w(TAG, "value is invalid");
            return;
        }
        // Cloud mirror events go to the IM sender; any other protocol needs a connected socket
        // client, otherwise the event is dropped.
        if (parameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            sendToIm(value);
        } else {
            if (sendHandler == null) {
                SinkLog.w(TAG, "sender not support reverse controller");
                return;
            }
            try {
                sendHandler.enqueue(value);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public boolean isListening() {
        return (listenTask != null && listenTask.isListening());
    }

    /**
     * Stops only the socket side; the IM sender stays until unRegisterEventReceiver.
     */
    public synchronized void release() {
        SinkLog.w(TAG, "release " + this);
        released = true;
        if (listenTask != null) {
            SinkLog.i(TAG, "stop thread");
            listenTask.stopListen();
            listenTask = null;
        }
        if (sendHandler != null) {
            sendHandler.release();
        }
        if (listenJob != null) {
            listenJob.cancel(true);
        }
        running = false;
    }

    public void registerEventReceiver(String cuid) {
        imRegistered = true;
        SinkLog.i(TAG, "registerEventReceiver cuid:" + cuid);
        // A different cuid replaces the existing IM sender thread; the same cuid keeps it and only
        // refreshes its cuid.
        if (!TextUtils.equals(cuid, this.cuid) && imSendHandler != null) {
            imSendHandler.release();
            imSendHandler = null;
        }
        this.cuid = cuid;
        if (imSendHandler == null) {
            imSendHandler = new IMRcSendHandler();
            try {
                imSendHandler.start();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        imSendHandler.setCuid(cuid);
    }

    public void unRegisterEventReceiver(String cuid) {
        imRegistered = false;
        SinkLog.i(TAG, "unRegisterEventReceiver cuid:" + cuid + "  current:" + this.cuid);
        // Unregistering another cuid only clears imRegistered and leaves the current sender
        // running.
        if (TextUtils.equals(cuid, this.cuid)) {
            this.cuid = null;
            if (imSendHandler != null) {
                imSendHandler.release();
                imSendHandler = null;
            }
        }
    }

    public void sendToIm(RcEventInfo value) {
        if (imSendHandler != null) {
            imSendHandler.enqueue(value);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRegistered() {
        return imRegistered;
    }

    class ListenTask implements Runnable {
        private boolean listening = true;
        private ServerSocket serverSocket;

        public ListenTask() {
        }

        public void stopListen() {
            SinkLog.w(TAG, "stopListen");
            listening = false;
            if (serverSocket != null) {
                try {
                    // Closing the socket makes a blocked accept throw, which ends the run loop.
                    serverSocket.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (!released) {
                ReverseManager.getInstance().unRegisterEventReceiver(cuid);
            }
        }

        public boolean isListening() {
            return listening;
        }

        public ServerSocket createServer(int port) {
            try {
                serverSocket = new ServerSocket();
                // Address reuse is set before bind so the port can be bound again while an earlier
                // socket on it is still closing.
                serverSocket.setReuseAddress(true);
                ipAddress = Session.getInstance().getIPAddress(context);
                serverSocket.bind(new InetSocketAddress("0.0.0.0", port));
                SinkLog.w(TAG, "createServer " + ReverseController.this.port + "  " + cuid);
                return serverSocket;
            } catch (Exception e) {
                // preferred port unavailable, fall back to any free port
                try {
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    ipAddress = Session.getInstance().getIPAddress(context);
                    // Port 0 lets the system pick a free port, which is then stored in the outer
                    // port field; null is returned if this bind fails too.
                    serverSocket.bind(new InetSocketAddress("0.0.0.0", 0));
                    ReverseController.this.port = serverSocket.getLocalPort();
                    SinkLog.w(TAG, "createServer " + ReverseController.this.port + "  " + cuid);
                    return serverSocket;
                } catch (Exception e1) {
                    SinkLog.w(TAG, e1);
                    return null;
                }
            }
        }

        @Override
        public void run() {
            serverSocket = createServer(port);
            if (serverSocket != null) {
                if (startCallback != null) startCallback.onStartSuccess();
                SinkLog.i(TAG, "start rc listen");
                while (listening) {
                    try {
                        Socket client = serverSocket.accept();
                        // Only one socket client is served at a time: a new connection releases
                        // the previous sender.
                        if (sendHandler != null) {
                            sendHandler.release();
                        }
                        sendHandler = new RcSendHandler(cuid, client);
                        sendHandler.start();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                        break;
                    }
                }
            } else {
                if (startCallback != null) startCallback.onStartFailed();
            }
            // Reached after a bind failure or when accept throws; release here is the outer
            // controller's, so the controller is fully stopped.
            stopListen();
            release();
        }
    }

    public interface StartCallback {
        void onStartSuccess();

        void onStartFailed();
    }
}
