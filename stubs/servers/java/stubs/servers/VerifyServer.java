// Stand-in for the app's verify server (a licence server, Api.BASE_URL / Api.ALTERNATE_URL + Api.URL_VERIFY):
// it takes the device's request and always refuses it with code 201 (device not authorised). Nothing passes it.
package stubs.servers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class VerifyServer extends NanoHTTPD {
    /** the "data" field of each request received, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public VerifyServer(String host, int port) throws IOException {
        super(host, port);
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        requests.add(String.valueOf(session.getParms().get("data")));
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                "{\"code\":201,\"msg\":\"设备未授权\",\"data\":null}");
    }
}
