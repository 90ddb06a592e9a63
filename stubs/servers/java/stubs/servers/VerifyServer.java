// Stand-in for the app's verify server (a licence server, Api.BASE_URL / Api.ALTERNATE_URL + Api.URL_VERIFY):
// it takes the device's request and always refuses it with code 201 (device not authorised). Nothing passes it.
// On the same port it serves the app's short links (Api.URL_SHORT), which are no licence check: for the Base64 URL
// sent it keeps and answers a short link, http://HOST:PORT/s/N, that redirects to that URL when opened.
package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class VerifyServer extends NanoHTTPD {
    /** the "data" field of each request received, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** the URLs of the short links given, link N at index N - 1 */
    private final List<String> links = new CopyOnWriteArrayList<>();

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
        String uri = session.getUri();
        if (uri.endsWith("/api/screen/short")) {
            // the query is URL-decoded: the Base64 '+' came as a space
            String url = new String(Base64.getDecoder().decode(session.getParms().get("url").replace(' ', '+')),
                    StandardCharsets.UTF_8);
            synchronized (links) {
                links.add(url);
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT,
                        "http://" + getHostname() + ":" + getListeningPort() + "/s/" + links.size());
            }
        }
        if (uri.matches("/s/[1-9][0-9]{0,8}") && Integer.parseInt(uri.substring(3)) <= links.size()) {
            Response redirect = newFixedLengthResponse(Response.Status.REDIRECT, MIME_PLAINTEXT, "");
            redirect.addHeader("Location", links.get(Integer.parseInt(uri.substring(3)) - 1));
            return redirect;
        }
        requests.add(String.valueOf(session.getParms().get("data")));
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                "{\"code\":201,\"msg\":\"设备未授权\",\"data\":null}");
    }
}
