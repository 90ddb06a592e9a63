/*
 * Stand-in for the IM client of the maker's IM server (com.hpplay.imsdk), which is not available.
 * It keeps the calls the SDK makes and carries them over a plain WebSocket (OkHttp) to
 * IMConnectBean.imUrl, which a setting points at a local stand-in server. Frames are JSON:
 *   server -> client  {"type":"auth","result":{...}}            -> onAuthCallback(result)
 *                     {"type":"op","opt":n,"msg":"..."}          -> onOperationMsg(n, msg)
 *                     {"type":"msg","opt":n,"msg":"..."}         -> onMsg(n, msg)
 *   client -> server  {"type":"capability","capability":"..."}
 *                     {"type":"send","opt":n,"msg":"...","uid":"...","deviceId":"..."}
 */
package com.hpplay.imsdk;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class IMEntrance {
    /** Connect attempts that failed since the SDK last reset it. */
    public static int sRetryCount = 0;
    private static IMEntrance sInstance;

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    private boolean opened;
    private OnReceiveMessageListener receiveListener;
    private OnConnectServerListener connectListener;

    public static synchronized IMEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new IMEntrance();
        }
        return sInstance;
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setOnConnectListener(OnConnectServerListener listener) {
        connectListener = listener;
    }

    public synchronized void connect(IMConnectBean bean) {
        disconnect();
        String url = bean.imUrl == null ? "" : bean.imUrl.replaceFirst("^ws", "http");
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            onFailed();
            return;
        }
        HttpUrl target = base.newBuilder()
                .addQueryParameter("uid", bean.uid)
                .addQueryParameter("appid", bean.appid)
                .addQueryParameter("token", bean.token)
                .addQueryParameter("sdkVersion", String.valueOf(bean.sdkVersion))
                .build();
        final String capability = bean.capability;
        webSocket = client.newWebSocket(new Request.Builder().url(target).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                opened = true;
                updateCapability(capability);
                if (connectListener != null) {
                    connectListener.onConnectSuccess();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                dispatch(text);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                onDropped(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                onDropped(socket);
            }
        });
    }

    public void updateCapability(String capability) {
        WebSocket socket = webSocket;
        if (socket == null) {
            return;
        }
        try {
            socket.send(new JSONObject().put("type", "capability").put("capability", capability).toString());
        } catch (Exception ignored) {
            // a capability that JSON cannot hold is not sent
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            WebSocket socket = webSocket;
            webSocket = null;
            opened = false;
            socket.close(1000, "disconnect");
        }
    }

    /**
     * Sends one message to the device uid/deviceId. The listener hears whether the frame was queued:
     * resultType OK with the frame as result, else FAILED.
     */
    public void sendSingleMsg(long opt, String msg, String uid, String deviceId, AsyncHttpRequestListener listener) {
        AsyncHttpParameter parameter = new AsyncHttpParameter(null, msg);
        WebSocket socket = webSocket;
        try {
            String frame = new JSONObject().put("type", "send").put("opt", opt).put("msg", msg)
                    .put("uid", uid).put("deviceId", deviceId).toString();
            if (socket != null && opened && socket.send(frame)) {
                parameter.out.resultType = AsyncHttpParameter.Out.RESULT_TYPE_OK;
                parameter.out.result = frame;
            }
        } catch (Exception ignored) {
            // resultType stays FAILED
        }
        if (listener != null) {
            listener.onRequestResult(parameter);
        }
    }

    private void dispatch(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String type = json.optString("type");
            if ("auth".equals(type)) {
                if (connectListener != null) {
                    connectListener.onAuthCallback(String.valueOf(json.opt("result")));
                }
            } else if (receiveListener != null) {
                if ("op".equals(type)) {
                    receiveListener.onOperationMsg(json.optLong("opt"), json.optString("msg"));
                } else if ("msg".equals(type)) {
                    receiveListener.onMsg(json.optLong("opt"), json.optString("msg"));
                }
            }
        } catch (Exception ignored) {
            // frames that are not JSON are dropped
        }
    }

    private void onDropped(WebSocket socket) {
        boolean wasOpen;
        synchronized (this) {
            if (socket != webSocket) {
                return; // an old socket after disconnect or reconnect
            }
            wasOpen = opened;
            webSocket = null;
            opened = false;
        }
        if (wasOpen) {
            if (connectListener != null) {
                connectListener.onRestart();
            }
        } else {
            onFailed();
        }
    }

    private void onFailed() {
        sRetryCount++;
        if (connectListener != null) {
            connectListener.onConnectFailed();
        }
    }
}
