/*
 * Runs a TCP server for remote-control clients: it reads length-prefixed frames from each client,
 * turns them into TelecontrolBean actions for a ControlListener, and writes length-prefixed
 * replies back. startControl sets the running flag and hands the port to a background task, which
 * goes on to acceptData. acceptData records each socket in clients, starts a progress-sync task
 * when the first client arrives, and starts one reader task per socket. parseData decodes a frame
 * by its message type. Frames that expect a reply go through executeAction, which lets the
 * listener fill the bean's out values and then encodes them with buildSendData, using the send
 * type from mapToSendType. stopControl closes the server socket, and resetServer clears the flags,
 * the pending handler callbacks and the listener.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 遥控服务
 * 服务的start停止，初始化由上层控制。通讯的内容是线程池管理
 */
public class TelecontrolServer {

    private static final String TAG = "Telecontrol";

    // 遥控通讯监听回调
    ControlListener listener;

    // 服务启动状态
    final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set true only by resetServer and cleared by startControl; isRunning needs this to be false
     * as well as running to be true.
     */
    private boolean serverStopped = false;
    private final int maxClients = 10;
    /**
     * Keyed by Socket.hashCode(), the same key parseData uses for lookups and removal. It is
     * filled by the accept loop and read or pruned by reader and send paths on other threads,
     * hence the concurrent map. Whether it is empty decides if pushes are sent at all.
     */
    public Map<Integer, ClientEntry> clients = new ConcurrentHashMap<>();// clients
    /**
     * Used only by scheduleSync for delayed posts; resetServer clears anything still pending on
     * it.
     */
    private LBHandler handler;
    // 服务
    ServerSocket serverSocket;

    public TelecontrolServer() {
        // Built on the main Looper, so delayed sync tasks posted by scheduleSync are queued there
        // rather than on a pool thread.
        handler = new LBHandler(Looper.getMainLooper(), null);
    }

    /**
     * 设置遥控接受公共参数回调
     *
     * @param listener
     */
    public void setListener(ControlListener listener) {
        // resetServer nulls this field, so after a stop the listener must be set again before
        // frames are acted on.
        this.listener = listener;
    }

    /**
     * 开启socket服务
     */
    public void startControl(int port) {
        // getAndSet makes start idempotent: only the call that flips false to true launches the
        // task, and a repeat call while running only logs.
        if (running.getAndSet(true)) {
            SinkLog.i(TAG, "Telecontrol is start");// 遥控已经开启了
        } else {
            // 开启监听连接的线程
            setServerStop(false);
            // serverStopped was cleared just before, so isRunning reports true for the new
            // session; the task receives this server and the port.
            AsyncManager.getInstance().exeRunnableWithoutParallel("staCtr", new StartControlTask(this, port), null);
        }
    }

    /**
     * Only resetServer calls this, always with false; startControl sets the flag itself through
     * getAndSet.
     */
    private void setServerStatus(boolean isStart) {
        SinkLog.i(TAG, "setServerStatus " + isStart);
        running.set(isStart);
    }

    /**
     * True only between a successful startControl and the next resetServer.
     */
    public boolean isRunning() {
        return running.get() && !serverStopped;
    }

    private void setServerStop(boolean isStop) {
        SinkLog.i(TAG, "setServerStop " + isStop);
        serverStopped = isStop;
    }

    /***
     * 关闭socket服务
     */
    public void stopControl() {
        // Returns before resetServer when never started, so the listener and handler callbacks are
        // left untouched in that case.
        if ((Boolean) running.get() == false) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed! Because it has not started!");
            return;
        }

        try {
            // Closing the ServerSocket makes a blocked accept() in acceptData throw, which is what
            // ends the accept loop during a stop.
            if (serverSocket != null)
                serverSocket.close();

        } catch (Exception error) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed!" + error);
        }
        finally {
            // In finally so the flags and listener are reset even when close throws.
            resetServer();
        }
    }

    /**
     * Package-private so background tasks can also call it, for example when the accept loop
     * fails.
     */
    void resetServer() {

        setServerStatus(false);
        setServerStop(true);

        LBHandler currentHandler = handler;
        if (currentHandler != null) {
            // Drops any pending DelayedSyncTask so no sync runs after the stop.
            currentHandler.removeCallbacksAndMessages(null);
        }
        serverSocket = null;
        // With the listener gone, executeAction ignores frames that are still arriving on open
        // client sockets.
        listener = null;
    }

    void createServerSocket(int port) throws IOException {
        SinkLog.online(TAG, "createServerSocket port：" + port);
        // Binds on all interfaces; an IOException such as a port already in use propagates to the
        // calling task.
        this.serverSocket = new ServerSocket(port);
    }

    /**
     * Blocks in accept(); the running check only runs after each accept returns, so a stop
     * normally ends the loop through the exception from the closed socket.
     */
    void acceptData() throws IOException {
        SinkLog.i(TAG, "acceptData ServerSocket create... ");
        while (running.get()) {
            final Socket socket = serverSocket.accept();
            // Size is taken before the put, so 0 means this is the first client; the progress-sync
            // task starts only on the move from empty to one client. For example, with two clients
            // connected a third one starts no new sync, but after all entries are removed the next
            // client starts one again.
            int i = clients.size();
            // A socket whose hash code matches an existing key replaces that entry.
            clients.put(socket.hashCode(), new ClientEntry(socket));
            if (i == 0) {
                startSyncProgress();
            }
            // One reader task per accepted socket; the accept loop continues without waiting for
            // it.
            startReceive(socket);
        }
    }

    /**
     * Reports serverStopped, which only resetServer sets, whatever triggered that reset.
     */
    boolean isStoppedByClient() {
        if (serverStopped) {
            SinkLog.i(TAG, "stopByClient server is stop by client!");
            return true;
        } else {
            return false;
        }
    }

    private void startSyncProgress() {
        AsyncManager.getInstance().exeRunnable("syncPrgs", new ProgressSyncTask(this), null);
    }

    /**
     * Acts only for URL casts, queuing type 25 and then type 19 as two separate send tasks; it
     * does nothing when there is no player, no play info or no client.
     */
    public void syncPlayState() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            return;
        }
        OutParameters param = playController.getPlayInfo();
        if (param == null) {
            return;
        }
        if (param.castType == Bridge.CASTTYPE_URL) {
            sendMessageType(25);
            sendMessageType(19);
        }

    }

    public void scheduleSync() {
        // Debounces: clearing pending posts first means repeated calls leave a single
        // DelayedSyncTask that runs 2000 ms after the last call. It also clears any other message
        // pending on this handler.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new DelayedSyncTask(this), 2000);
    }

    public void syncFileName() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "syncFileName failed,playController is null");
            return;
        }
        OutParameters param = playController.getPlayInfo();
        if (param == null) {
            SinkLog.w(TAG, "syncFileName failed,playInfo is null");
            return;
        }

        // The title is pushed only for URL casts with a non-empty mediaTitle.
        if (param.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(param.mediaTitle)) {
            SinkLog.i(TAG, "syncFileName title:" + param.mediaTitle);
            pushFileName(param.mediaTitle);
        }
    }

    private void pushFileName(String fileName) {
        // Checked when the task is queued; a client can still drop before the task runs.
        if (clients.isEmpty()) {
            return;
        }
        AsyncManager.getInstance().exeRunnable("sdFlNm", new SendFileNameTask(this, fileName), null);

    }

    /**
     * 发送遥控信号
     *
     * @param msgType
     */
    public void sendMessageType(int msgType) {

        // Pushes are skipped entirely with no client registered; otherwise a SendDataTask carries
        // the type and this server.
        if (clients.isEmpty()) {
            return;
        }
        AsyncManager.getInstance().exeRunnable("telCtr", new SendDataTask(this, msgType), null);
    }

    /**
     * For types that have no mapping, sendType stays 0 and buildSendData then returns null, so no
     * reply is written.
     */
    TelecontrolBean createBean(int msgType) {
        TelecontrolBean tempDevice = new TelecontrolBean(msgType);
        tempDevice.sendType = mapToSendType(msgType);
        return tempDevice;
    }

    private void startReceive(final Socket socket) {
        // Runs on the async pool, so parseData and its listener callbacks execute off the accept
        // thread.
        AsyncManager.getInstance().exeRunnable("RcvDta", new SocketReaderTask(this, socket), null);
    }

    // A frame starts with a 4-byte big-endian total length followed by a 1-byte message type
    void parseData(Socket socket) {
        // Handles exactly one frame per call; the declared length includes the 5 header bytes, so
        // a frame declaring 5 has no payload.
        try {
            DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
            TelecontrolBean bean;
            byte[] buffer = new byte[4];
            dataInputStream.read(buffer);
            int dataLen = bytesToInt(buffer);
            // A declared length of 0 is treated as the end of the connection, and both the stream
            // and the socket are closed.
            if (dataLen == 0) {
                dataInputStream.close();
                socket.close();
                SinkLog.i(TAG, "parseData socket close... ");
                return;
            }
            // Caps the declared length at 10 MiB (10485760), which bounds the dataLen - 5 payload
            // buffers allocated below.
            if (dataLen > 10 * 1024 * 1024) {
                dataInputStream.close();
                socket.close();
                SinkLog.w(TAG, "parseData socket close, too much data " + dataLen);
                return;
            }
            buffer = new byte[1];
            dataInputStream.read(buffer);
            byte msgType = buffer[0];
            SinkLog.i(TAG, "parseData msgType: " + msgType + " " + socket.getRemoteSocketAddress());
            // Type 26 unregisters the sender before it is handled; every other type marks the
            // sender's entry with state 1.
            if (26 == msgType) {
                // 推屏断开
                if (clients.containsKey(socket.hashCode())) {
                    SinkLog.i(TAG, "parseData remove cut pic socket...");
                    clients.remove(socket.hashCode());
                }
            } else {
                if (clients.containsKey(socket.hashCode())) {
                    clients.get(socket.hashCode()).state = 1;
                }
            }
            switch (msgType) {
                // Payload-free commands; they are dispatched without a socket, so no reply is
                // sent.
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    dispatchAction(new TelecontrolBean((int) msgType));
                    break;
                // The string fills the rest of the frame: a declared length of 9 gives a 4-byte
                // payload, decoded with the platform default charset.
                case 3:
                case 27:
                    buffer = new byte[dataLen - 5];
                    dataInputStream.readFully(buffer);
                    String operation1 = new String(buffer);
                    bean = new TelecontrolBean((int) msgType, new String[]{operation1});
                    dispatchAction(bean);
                    break;
                // The payload is a 4-byte big-endian int passed on as its decimal string, for
                // example bytes 00 00 01 02 give "258".
                case 8:
                case 9:
                case 10:
                    buffer = new byte[4];
                    dataInputStream.read(buffer);
                    int operation8 = bytesToInt(buffer);
                    bean = new TelecontrolBean((int) msgType, new String[]{operation8 + ""});
                    dispatchAction(bean);
                    break;
                // One payload byte, passed on as its signed value, so 0xFF arrives as "-1".
                case 11:
                case 13:
                case 21:
                case 29:
                    buffer = new byte[1];
                    dataInputStream.read(buffer);
                    bean = new TelecontrolBean((int) msgType, new String[]{buffer[0] + ""});
                    dispatchAction(bean);
                    break;
                // Requests that carry no payload but expect an answer: the bean gets its mapped
                // send type and the socket, so the listener's out values are written back to this
                // client only.
                case 12:
                case 14:
                case 16:
                case 17:
                case 19:
                case 20:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 30:
                case 32:
                case 33:
                case 34:
                case 39:
                case 41:
                    bean = createBean((int) msgType);
                    executeAction(socket, bean);
                    break;
                // The byte is a speed index turned into a scale, for example 3 gives "1.25"; type
                // 19 is then pushed to all clients. Only 18 maps to a send type (72), while 15
                // maps to 0.
                case 15:
                case 18:
                    buffer = new byte[1];
                    dataInputStream.read(buffer);
                    float value = indexToScale(buffer[0]);
                    bean = new TelecontrolBean((int) msgType, new String[]{value + ""});
                    bean.sendType = mapToSendType(msgType);
                    dispatchAction(bean);

                    sendMessageType(19);
                    break;
                // Four single-byte lengths, each passed on as a signed decimal string; no further
                // payload is read for this type.
                case 31:
                    buffer = new byte[1];
                    dataInputStream.read(buffer);
                    byte name_len = buffer[0];
                    dataInputStream.read(buffer);
                    byte password_len = buffer[0];
                    dataInputStream.read(buffer);
                    byte security_len = buffer[0];
                    dataInputStream.read(buffer);
                    byte hidden_len = buffer[0];
                    bean = new TelecontrolBean((int) msgType, new String[]{name_len + "", password_len + "", security_len + "", hidden_len + ""});
                    dispatchAction(bean);
                    break;
                case 35:
                case 36:
                case 37:
                    dispatchAction(new TelecontrolBean((int) msgType));
                    break;
                // Six length-prefixed fields read in fixed order. The name, password and ip are
                // kept as strings, while security, hidden and mode are reduced to their first byte
                // as a decimal string. A field with length 0 comes back null and becomes an empty
                // string.
                case 38:
                    byte[] name = readWifiData(dataInputStream, null);
                    byte[] password = readWifiData(dataInputStream, null);
                    byte[] ip = readWifiData(dataInputStream, null);
                    byte[] security = readWifiData(dataInputStream, null);
                    byte[] hidden = readWifiData(dataInputStream, null);
                    byte[] mode = readWifiData(dataInputStream, null);
                    String nameStr = name != null ? new String(name) : "";
                    String passwordStr = password != null ? new String(password) : "";
                    String ipStr = ip != null ? new String(ip) : "";
                    String securityStr = security != null ? security[0] + "" : "";
                    String hiddenStr = hidden != null ? hidden[0] + "" : "";
                    String modeStr = mode != null ? mode[0] + "" : "";
                    SinkLog.i(TAG, "wifi security:" + securityStr + ",hidden:" + hiddenStr + ",hotel mode:" + modeStr);
                    String[] out = new String[]{nameStr, passwordStr, ipStr, securityStr, hiddenStr, modeStr};
                    bean = new TelecontrolBean((int) msgType, out);
                    dispatchAction(bean);
                    break;
                // Two bytes are consumed, but only the second one is passed to the listener.
                case 40:
                    buffer = new byte[2];
                    dataInputStream.read(buffer);
                    bean = new TelecontrolBean((int) msgType, new String[]{buffer[1] + ""});
                    dispatchAction(bean);
                    break;
                // The string payload is dataLen - 5 bytes, and the listener's answer is written
                // back using send type 88 or 89.
                case 44:
                case 45:
                    buffer = new byte[dataLen - 5];
                    dataInputStream.read(buffer);
                    String time = new String(buffer);
                    SinkLog.i(TAG, "receive str:" + time);
                    bean = new TelecontrolBean((int) msgType, new String[]{time});
                    bean.sendType = mapToSendType(msgType);
                    executeAction(socket, bean);
                    break;

            }
        } catch (Exception error) {
            // Any failure, including end of stream, is only logged; this frame is dropped and the
            // socket stays open here.
            SinkLog.w(TAG, error);
        }
    }

    /**
     * Passing a null socket means the listener runs but nothing is written back.
     */
    private void dispatchAction(TelecontrolBean device) {
        executeAction(null, device);
    }

    /**
     * The listener is read once into a local so that a concurrent resetServer cannot null it
     * between the check and the call. A reply is written only when a socket is given and the
     * listener has set device.out during the call.
     */
    private void executeAction(Socket socket, TelecontrolBean device) {
        ControlListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onExecuteAction(device);
            if (socket != null) {
                if (device.out != null) {
                    SinkLog.i(TAG, "onExecuteAction msg type: " + device.msgType + " -- sendType: " + device.sendType + " -- device.out: " + Arrays.toString(device.out));
                    sendData(socket, device);
                }
            }
        }
    }

    /**
     * Reads a one-byte length and then that many bytes; with length 0 the passed-in array (always
     * null from parseData) is returned. The length byte is signed, so values above 127 give a
     * negative size, which throws, is logged and yields null.
     */
    private byte[] readWifiData(DataInputStream inputStream, byte[] bytes) {
        try {
            byte[] data = new byte[1];
            inputStream.read(data);
            byte dataLen = data[0];
            SinkLog.i(TAG, "readDataByWifi dataLen: " + dataLen);
            if (dataLen != 0)
                bytes = new byte[dataLen];
            if (bytes != null)
                inputStream.read(bytes);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bytes;
    }

    /**
     * Encodes on the calling thread and writes only to a connected socket. It returns the encoded
     * bytes even when the write was skipped or failed, and returns null only when encoding failed;
     * write errors are logged, not thrown.
     */
    public byte[] sendData(Socket socket, TelecontrolBean bean) {
        SinkLog.i(TAG, "sendData");
        try {
            byte[] bytes = buildSendData(bean);
            if (socket != null) {
                if (socket.isConnected()) {
                    try {
                        final OutputStream os = socket.getOutputStream();

                        if (os != null && bytes != null) {
                            os.write(bytes);
                            os.flush();
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            return bytes;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Big-endian with bb[0] most significant; the 0xff masks stop sign extension, so {0,0,1,2}
     * gives 258 and {0xFF,0xFF,0xFF,0xFF} gives -1. Needs at least four bytes.
     */
    public static int bytesToInt(byte[] bb) {
        return (((bb[3] & 0xff) << 0) | ((bb[2] & 0xff) << 8) | ((bb[1] & 0xff) << 16) | ((bb[0] & 0xff) << 24));
    }

    /**
     * Every reply is a 4-byte length that counts itself and the type byte (hence the +5
     * throughout), then the send type byte, then a type-specific body. An unknown sendType,
     * including 0, returns null.
     */
    public byte[] buildSendData(TelecontrolBean bean) {
        SinkLog.i(TAG, "jointSendData... ");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        switch (bean.sendType) {
            // Header-only replies of exactly 5 bytes.
            case 64:
            case 65:
            case 66:
            case 67:
                try {
                    int len = 5;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            // One body byte parsed from out[0]; writeByte keeps only the low 8 bits, so "300" is
            // sent as 44.
            case 68:
            case 69:
            case 70:
            case 73:
            case 74:
            case 75:
            case 77:
                try {
                    int len = 6;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 71:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    // 写入长度
                    int len = bean.out[0].getBytes("UTF8").length + 5;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write(bean.out[0].getBytes());
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " out:" + bean.out[0]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            // out[0] holds a scale string turned back into an index, for example "1.5" is sent as
            // byte 4.
            case 72:
                try {
                    int len = 6;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    float value = Float.parseFloat(bean.out[0]);
                    int index = scaleToIndex(value);
                    dos.write((byte) index);
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 76:
                try {
                    if (bean.out[0] == null) {
                        return null;
                    }
                    if (bean.out.length < 1) {
                        return null;
                    }
                    // 13 is the 5 header bytes plus two 4-byte big-endian ints from out[0] and
                    // out[1], for example 1000 is written as 00 00 03 E8.
                    int len = 13;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    byte[] current = intToBytes(Integer.parseInt(bean.out[0]));
                    dos.write(current);
                    byte[] duration = intToBytes(Integer.parseInt(bean.out[1]));
                    dos.write(duration);
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            // The length is picData plus calculateDataLength, and the body is two bytes parsed
            // from out[0] and out[1] followed by picData. For example, out {"1","2"} with 100
            // bytes of picData gives a length of 107.
            case 78:
                try {
                    if (bean.out == null || bean.out.length < 2) {
                        SinkLog.w(TAG, "jointSendData device.out is error");
                        return null;
                    }
                    if (bean.picData == null || bean.picData.length < 0) {
                        SinkLog.w(TAG, "jointSendData device.picData is error");
                        return null;
                    }
                    int dataLen = 0;
                    if (bean.picData != null) {
                        dataLen += bean.picData.length;
                    }
                    dataLen += calculateDataLength(bean);
                    int len = dataLen;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    dos.writeByte(Integer.parseInt(bean.out[1]));
                    if (bean.picData != null) {
                        dos.write(bean.picData);
                    }
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;

            case 79:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    // Same layout as send type 71: a UTF-8 string with its byte count plus 5 as
                    // the length.
                    int len = bean.out[0].getBytes("UTF8").length + 5;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write(bean.out[0].getBytes());
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " out:" + bean.out[0]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 81:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    if (bean.out.length < 4) {
                        return null;
                    }
                    // Four single bytes parsed from out[0] to out[3]: 5 header bytes plus 4 gives
                    // 9.
                    int len = 9;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    dos.writeByte(Integer.parseInt(bean.out[1]));
                    dos.writeByte(Integer.parseInt(bean.out[2]));
                    dos.writeByte(Integer.parseInt(bean.out[3]));
                    byte[] bytes = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 82:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    if (bean.out.length < 8) {
                        return null;
                    }
                    // 13 is the 5 header bytes plus one length byte for each of the eight strings.
                    // Each string is written as its byte length followed by its bytes. More than
                    // eight entries overflow the length array, which throws inside the try and
                    // yields null.
                    int len = 13;
                    byte[] bytes;
                    int[] length = new int[8];
                    for (int i = 0; i < bean.out.length; i++) {
                        bytes = bean.out[i].getBytes("UTF8");
                        length[i] = bytes.length;
                        len += bytes.length;
                    }
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    for (int i = 0; i < bean.out.length; i++) {
                        dos.writeByte(length[i]);
                        dos.write(bean.out[i].getBytes());
                    }
                    byte[] bytes1 = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes1;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 83:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    byte[] firstBytes = bean.out[1].getBytes("UTF8");
                    int firstLength = firstBytes.length;
                    byte[] secondBytes = bean.out[2].getBytes("UTF8");
                    int secondLength = secondBytes.length;
                    // The 10 is 5 header bytes, the constant 1, the out[0] byte, the 1-byte length
                    // of out[1] and the 2-byte length of out[2].
                    dos.writeInt(firstLength + 10 + secondLength);
                    dos.write((byte) bean.sendType);
                    dos.writeByte(1);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    dos.writeByte(firstLength);
                    dos.write(firstBytes);
                    dos.writeShort(secondLength);
                    dos.write(secondBytes);
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + "out:" + bean.out[0] + " out1:" + bean.out[1] + " out2:" + bean.out[2]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;

            case 84:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    // Reached only when a bean's sendType is set to 84 by other code, since
                    // mapToSendType never returns it.
                    int len = 6;// +5
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData TE_SEND_INFO_UPDATE_PRO length: " + bytes.length);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 85:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    if (bean.out.length < 4) {
                        return null;
                    }
                    // Each entry is preceded by its UTF-8 byte length. The first three are written
                    // as strings and later ones as a single byte parsed from the string. More than
                    // six entries overflow the length array and yield null.
                    byte[] bytes;
                    int len = 6;
                    int[] length = new int[6];
                    for (int i = 0; i < bean.out.length; i++) {
                        bytes = bean.out[i].getBytes("UTF8");
                        length[i] = bytes.length;
                        len += bytes.length;
                    }
                    len += 5;// +5
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    for (int i = 0; i < bean.out.length; i++) {
                        dos.writeByte(length[i]);
                        if (i < 3) {
                            dos.write(bean.out[i].getBytes());
                        } else {
                            dos.writeByte(Integer.parseInt(bean.out[i]));
                        }
                        SinkLog.i(TAG, "jointSendData " + bean.sendType + "out:" + bean.out[i]);
                    }
                    byte[] bytes1 = out.toByteArray();
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes1;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 86:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    // The body is the constant 1 followed by a byte from out[0]: 5 + 2 = 7.
                    int len = 7;// +5
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write((byte) 1);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " out:" + bean.out[0]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 87:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    if (bean.out[1] == null) {
                        return null;
                    }
                    byte[] bytes = bean.out[1].getBytes("UTF8");
                    // The 9 is 5 header bytes, the constant 1, the out[0] byte and a 2-byte
                    // length; for example out[1] "abc" gives 12.
                    int len = 9 + bytes.length;// +5
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write((byte) 1);
                    dos.writeByte(Integer.parseInt(bean.out[0]));
                    dos.writeShort(bytes.length);
                    dos.write(bytes);
                    byte[] bytes1 = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " listBytes:" + bean.out[1]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes1;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 88:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    // Same layout as 71: a string with its UTF-8 byte count plus 5.
                    int len = 5 + bean.out[0].getBytes("UTF8").length;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write(bean.out[0].getBytes());
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " out:" + bean.out[0]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;
            case 89:
                try {
                    if (bean.out == null) {
                        return null;
                    }
                    if (bean.out[0] == null) {
                        return null;
                    }
                    int len = 5 + bean.out[0].getBytes("UTF8").length;
                    dos.writeInt(len);
                    dos.write((byte) bean.sendType);
                    dos.write(bean.out[0].getBytes());
                    byte[] bytes = out.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + bean.sendType + " out:" + bean.out[0]);
                    closeByteArrayOutput(out);
                    closeDataOutput(dos);
                    return bytes;
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                }
                break;

        }
        // Reached for unmapped send types and after a case caught an exception, so callers receive
        // null in both cases.
        closeByteArrayOutput(out);
        closeDataOutput(dos);
        return null;
    }

    private void closeDataOutput(DataOutputStream dataOutputStream) {
        try {
            if (dataOutputStream != null)
                dataOutputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void closeByteArrayOutput(ByteArrayOutputStream byteArrayOutputStream) {
        try {
            if (byteArrayOutputStream != null)
                byteArrayOutputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Sums the UTF-8 byte counts of every out entry and adds the 5 header bytes; a null entry
     * throws to the caller.
     */
    private int calculateDataLength(TelecontrolBean bean) throws UnsupportedEncodingException {
        int dataLen = 0;
        for (int i = 0; i < bean.out.length; i++) {
            byte[] bytes = bean.out[i].getBytes("UTF8");
            dataLen += bytes.length;
        }
        dataLen += 5;
        return dataLen;
    }


    /**
     * The inverse of indexToScale. compareTo ignores scale, so 1.0f matches BigDecimal.valueOf(1).
     * Any value outside the seven steps falls back to 2, the same as 1.0.
     */
    public int scaleToIndex(float scale) {
        BigDecimal b = BigDecimal.valueOf(scale);
        if (b.compareTo(BigDecimal.valueOf(0.5)) == 0) {
            return 0;
        } else if (b.compareTo(BigDecimal.valueOf(0.75)) == 0) {
            return 1;
        } else if (b.compareTo(BigDecimal.valueOf(1)) == 0) {
            return 2;
        } else if (b.compareTo(BigDecimal.valueOf(1.25)) == 0) {
            return 3;
        } else if (b.compareTo(BigDecimal.valueOf(1.5)) == 0) {
            return 4;
        } else if (b.compareTo(BigDecimal.valueOf(1.75)) == 0) {
            return 5;
        } else if (b.compareTo(BigDecimal.valueOf(2)) == 0) {
            return 6;
        }
        return 2;
    }

    /**
     * Returns 0 for every type not listed, for example 1 to 11, 15 and 19, and buildSendData
     * produces nothing for 0.
     */
    private int mapToSendType(int msgType) {
        switch (msgType) {
            case 12:
                return 68;
            case 14:
                return 69;
            case 16:
                return 70;
            case 17:
                return 71;
            case 18:
                return 72;
            case 20:
                return 73;
            case 22:
                return 74;
            case 23:
                return 75;
            case 24:
                return 76;
            case 25:
                return 77;
            case 26:
                return 78;
            case 28:
                return 79;
            case 30:
                return 87;
            case 32:
                return 81;
            case 33:
                return 82;
            case 34:
                return 83;
            case 39:
                return 85;
            case 41:
                return 86;
            case 44:
                return 88;
            case 45:
                return 89;
        }
        return 0;
    }

    /**
     * Big-endian inverse of bytesToInt: 258 gives {0,0,1,2}, and negative values keep their
     * two's-complement bytes.
     */
    public byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >> 24 ) & 0xFF);
        result[1] = (byte) ((value >> 16 ) & 0xFF);
        result[2] = (byte) ((value >> 8 ) & 0xFF);
        result[3] = (byte) (value & 0xFF);
        return result;
    }
    /**
     * Indexes 0 to 6 step by 0.25 from 0.5; any other index, including the negative values
     * parseData gets from bytes above 127, gives 1.0.
     */
    public float indexToScale(int index) {
        switch (index) {
            case 0:
                return 0.5f;
            case 1:
                return 0.75f;
            case 2:
                return 1.0f;
            case 3:
                return 1.25f;
            case 4:
                return 1.5f;
            case 5:
                return 1.75f;
            case 6:
                return 2.0f;
            default:
                return 1.0f;
        }
    }
}
