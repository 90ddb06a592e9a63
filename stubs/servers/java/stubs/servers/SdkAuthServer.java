// Stand-in for the SDK's auth server (a licence server, cloud/CloudAPI.VERIFY_URL, a POST to /Author/TVAuthor/ whose
// body is in util/HttpEncrypt's form): it reads the device's request with the secret of the app id its header names
// and always refuses it, status 401 with a tip, in the same form. Nothing passes it. Other paths answer 404.
package stubs.servers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

public class SdkAuthServer extends NanoHTTPD {
    public static final String TIP = "此设备未获投屏授权，请联系管理员";
    /** the plain body of each request received, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** the app ids the server knows, each with its app secret */
    private final Map<String, String> secrets;

    public SdkAuthServer(String host, int port, Map<String, String> secrets) throws IOException {
        super(host, port);
        this.secrets = secrets;
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!session.getUri().startsWith("/Author/TVAuthor")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        }
        String secret = secrets.get(session.getHeaders().get("appid"));
        if (secret == null) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "unknown appid");
        }
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            byte[] body = Base64.getDecoder().decode(files.get("postData"));
            requests.add(new String(cipher(Cipher.DECRYPT_MODE, secret, body).doFinal(body, 16, body.length - 16),
                    StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] refusal = cipher(Cipher.ENCRYPT_MODE, secret, iv).doFinal(
                    ("{\"status\":401,\"data\":{\"msg\":\"unauthorized\",\"tip\":\"" + TIP + "\"}}")
                            .getBytes(StandardCharsets.UTF_8));
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(16 + refusal.length).put(iv).put(refusal).array()));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
    }

    /** HttpEncrypt's cipher: AES/CBC/PKCS5Padding, the app secret as key, the IV at the start of the body */
    private static Cipher cipher(int mode, String secret, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv, 0, 16));
        return cipher;
    }
}
