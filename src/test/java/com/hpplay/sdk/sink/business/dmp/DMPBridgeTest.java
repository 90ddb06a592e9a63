/*
 * Tests the receiver's media-player side against a DLNA media server that the test runs on
 * loopback. An HTTP server answers the device description and the ContentDirectory control URL,
 * and a thread on the SSDP multicast port answers MediaServer searches with the description's
 * location. The test starts a cast, records each OnDMPListener call into dmp, then steps through
 * discovery, a browse of the root and a browse of an unknown device, waiting each time for one
 * more recorded call. tearDown stops both servers, which also ends the answering thread.
 */
package com.hpplay.sdk.sink.business.dmp;

import static com.hpplay.sdk.sink.Sender.await;
import static com.hpplay.sdk.sink.Sender.record;
import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The media player (DMP) side: a media server on this machine, played by the test, found by SSDP and browsed. */
@RunWith(RobolectricTestRunner.class)
public class DMPBridgeTest {
    /**
     * The Browse result: one container (id 1, "Videos") and one item with an mp4 resource, both
     * under parent id 0. It is escaped before it goes into the SOAP Result element.
     */
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
            + "<container id=\"1\" parentID=\"0\"><dc:title>Videos</dc:title></container>"
            + "<item id=\"2\" parentID=\"0\"><dc:title>Sea</dc:title>"
            + "<res protocolInfo=\"http-get:*:video/mp4:*\">http://127.0.0.1/sea.mp4</res></item></DIDL-Lite>";
    /**
     * Each entry is one listener call: the method name followed by its arguments. It is a
     * concurrent list because the callbacks and the test's polling may run on different threads.
     */
    private final List<List<Object>> dmp = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private MulticastSocket ssdp;

    @After
    public void tearDown() {
        // Closing the multicast socket makes the answer thread's blocked receive throw, which ends
        // its loop.
        http.stop(0);
        ssdp.close();
    }

    @Test
    public void findsAndBrowsesMediaServer() throws Exception {
        String location = "http://127.0.0.1:" + serveMediaServer() + "/description.xml";
        LelinkCast cast = startCast("Room 49", new CopyOnWriteArrayList<>());
        cast.setDMPListener(record(OnDMPListener.class, dmp));
        cast.startDMPServer();
        await("onDeviceFound", () -> !dmp.isEmpty());
        // The found device's id, name and location come from the description's UDN and
        // friendlyName and from the LOCATION header of the SSDP reply.
        DeviceBean device = (DeviceBean) dmp.get(0).get(1);
        assertEquals(Arrays.asList("onDeviceFound", "uuid:media-1", "Shelf", location),
                Arrays.asList(dmp.get(0).get(0), device.id, device.name, device.location));

        // Browsing posts to the description's controlURL. The parsed DIDL comes back as the second
        // recorded call: a FolderBean with one subfolder and one media item.
        cast.browseDMPDeviceDir(device);
        await("onBrowseResult", () -> dmp.size() == 2);
        FolderBean root = (FolderBean) dmp.get(1).get(1);
        assertEquals("Videos", root.folders.get(0).name);
        FolderBean.MediaItem item = root.items.get(0);
        assertEquals(Arrays.asList("Sea", "http://127.0.0.1/sea.mp4", "video/mp4"), Arrays.asList(item.title, item.url, item.mimeType));

        // A folder browse for a device id the receiver never found reports onError with that id
        // and the message "unknown device" instead of a result.
        cast.browseDMPFolder("1", "uuid:unknown");
        await("onError", () -> dmp.size() == 3);
        assertEquals(Arrays.asList("onError", "uuid:unknown", "unknown device"), dmp.get(2));
    }

    /** a DLNA media server: answers SSDP searches, its description and ContentDirectory's Browse; gives its HTTP port */
    private int serveMediaServer() throws Exception {
        // Port 0 lets the OS pick a free loopback port. The SSDP reply and the expected location
        // are built from the chosen port.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        respond("/description.xml", "<root><device><UDN>uuid:media-1</UDN><friendlyName>Shelf</friendlyName><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<controlURL>/cd/control</controlURL></service></serviceList></device></root>");
        // The DIDL is carried as text inside Result, so it is XML-escaped. & is replaced first so
        // the entities added for < and > are not escaped a second time.
        respond("/cd/control", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:BrowseResponse>"
                + "<Result>" + DIDL.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Result>"
                + "</u:BrowseResponse></s:Body></s:Envelope>");
        http.start();
        int port = http.getAddress().getPort();
        // Binds the well-known SSDP port 1900 and joins its multicast group, so the receiver's
        // searches reach this socket.
        ssdp = new MulticastSocket(1900);
        ssdp.joinGroup(InetAddress.getByName("239.255.255.250"));
        Thread answer = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                    ssdp.receive(search);
                    // Skips any datagram that doesn't mention MediaServer:1, such as searches for
                    // other device types.
                    if (!new String(buffer, 0, search.getLength(), StandardCharsets.UTF_8).contains("MediaServer:1")) {
                        continue;
                    }
                    byte[] reply = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaServer:1\r\n"
                            + "LOCATION: http://127.0.0.1:" + port + "/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    // The reply goes unicast to the address and port the search came from, where
                    // the searcher waits for responses.
                    ssdp.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test is over
            }
        }, "media-server");
        answer.start();
        return port;
    }

    /**
     * Serves fixed XML at the given path to every request, whatever its method, with status 200
     * and the exact body length.
     */
    private void respond(String path, String xml) {
        http.createContext(path, exchange -> {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
