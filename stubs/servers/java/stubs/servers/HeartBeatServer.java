// Stand-in for the heartbeat WebSocket server (ws://Api.BASE_IP:1238/private_screen) that watches and commands the
// TVs: it takes the reports the TV sends and, when told, sends the TV a command or new data, and serves the APK of an
// upgrade it offers. Built on OkHttp's own WebSocket frames (RealWebSocket on a server socket).
package stubs.servers;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import org.json.JSONObject;

public class HeartBeatServer implements Closeable {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket serverSocket;
    private final List<RealWebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private volatile byte[] upgradeApk;
    /** every text the TVs sent: reports and replies */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /** a token each time a TV connects */
    public final BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();

    public HeartBeatServer(String host, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    connections.add(socket);
                    new Thread(() -> serve(socket), "heartbeat-stub-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "heartbeat-stub");
        accept.setDaemon(true);
        accept.start();
    }

    /** sends a command to every connected TV: {"code":200,"cmd":{"name":name,"content":content}} */
    public void sendCommand(String name, Object content) throws Exception {
        JSONObject cmd = new JSONObject().put("name", name).put("content", content);
        sendAll(new JSONObject().put("code", 200).put("cmd", cmd).toString());
    }

    /** tells every connected TV the fingerprint of its data on the server: {"code":200,"data":{"fingerprint":..}} */
    public void sendFingerprint(String fingerprint) throws Exception {
        sendAll(new JSONObject().put("code", 200).put("data", new JSONObject().put("fingerprint", fingerprint)).toString());
    }

    /**
     * offers an upgrade: serves apk at http://host:port/upgrade/PACKAGE.apk and sends the app_upgrade command
     * with that address and the given MD5
     */
    public void sendUpgrade(String packageName, int version, byte[] apk, String md5) throws Exception {
        upgradeApk = apk;
        String url = "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort()
                + "/upgrade/" + packageName + ".apk";
        sendCommand("app_upgrade", new JSONObject().put("version", version).put("package", packageName)
                .put("download", url).put("f_md5", md5));
    }

    public void sendAll(String text) {
        for (RealWebSocket socket : sockets) {
            socket.send(text);
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedSource source = Okio.buffer(Okio.source(socket));
            BufferedSink sink = Okio.buffer(Okio.sink(socket));
            String requestLine = source.readUtf8LineStrict();
            String key = null;
            for (String line; !(line = source.readUtf8LineStrict()).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (requestLine.startsWith("GET /upgrade/") && upgradeApk != null) {
                sink.writeUtf8("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: "
                        + upgradeApk.length + "\r\nConnection: close\r\n\r\n").write(upgradeApk).flush();
                socket.close();
                return;
            }
            if (key == null || !requestLine.startsWith("GET /private_screen")) {
                sink.writeUtf8("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").flush();
                socket.close();
                return;
            }
            sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + ByteString.encodeUtf8(key + WS_GUID).sha1().base64() + "\r\n\r\n").flush();
            RealWebSocket webSocket = new RealWebSocket(new Request.Builder().url("http://" + socket.getLocalAddress().getHostAddress() + "/").build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            received.add(text);
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            webSocket.close(code, reason);
                        }
                    }, new Random(), 0);
            webSocket.initReaderAndWriter("heartbeat-stub", new RealWebSocket.Streams(false, source, sink) {
                @Override
                public void close() throws IOException {
                    socket.close();
                }
            });
            sockets.add(webSocket);
            connected.add(true);
            webSocket.loopReader();
            sockets.remove(webSocket);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** stops taking TVs; waits up to 2 s for the TVs to close their WebSockets, then cuts them off */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (int i = 0; i < 20 && connections.stream().anyMatch(socket -> !socket.isClosed()); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        for (Socket socket : connections) {
            socket.close();
        }
    }
}
