/*
 * Finds DLNA media servers on the local network and lists their folders, running all network work
 * on one worker thread. search sends one SSDP M-SEARCH and collects the LOCATION headers of
 * replies for SEARCH_WAIT_MS. addDevice fetches each new description and keeps servers that have a
 * UDN and a ContentDirectory control URL in the devices map. browseDevice and browseFolder look
 * devices up in that map by id and post a SOAP Browse call, which is parsed from DIDL-Lite into a
 * FolderBean. Found devices, browse results and errors reach the volatile listener from the worker
 * thread. start must come first, and stop clears the known devices.
 */
package com.hpplay.sdk.sink.business.dmp;

import android.text.TextUtils;

import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Media player side of DLNA (DMP): finds media servers on the LAN with SSDP and lists their
 * folders through the ContentDirectory Browse action. Results go to the OnDMPListener, on a worker
 * thread.
 */
public class DMPBridge {
    private static final String TAG = "DMPBridge";
    private static final String SSDP_HOST = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    /**
     * Used both as the socket receive timeout and as the total listening window of one search.
     */
    private static final int SEARCH_WAIT_MS = 3000;

    /**
     * Keyed by UDN; written by addDevice and browseDevice, read by browseFolder, emptied by stop.
     */
    private final Map<String, DeviceBean> devices = new ConcurrentHashMap<>();
    /**
     * One thread, so searches and browses run one at a time in submit order; a browse posted
     * behind a search waits for the search window to end.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile OnDMPListener listener;
    /**
     * Checked by search before posting, and between packets in the receive loop, so stop ends a
     * running search after at most one more receive.
     */
    private volatile boolean started = false;

    public void setDMPListener(OnDMPListener listener) {
        this.listener = listener;
    }

    /**
     * Starts browsing and searches once; device and root are the empty beans results are built
     * like.
     */
    public void start(DeviceBean device, FolderBean root) {
        // device and root are only logged here.
        SinkLog.i(TAG, "start " + device + " " + root);
        started = true;
        search();
    }

    public void stop() {
        SinkLog.i(TAG, "stop");
        started = false;
        // Browses after this report "unknown device" until a search or browseDevice adds the
        // device again.
        devices.clear();
    }

    public void search() {
        if (!started) {
            SinkLog.w(TAG, "search ignore, not started");
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                searchDevices();
            }
        });
    }

    public void browseDevice(DeviceBean device) {
        if (device == null) {
            return;
        }
        // An entry already stored under this id is kept, not replaced. A device with an empty id
        // is not stored, so the browse below reports "unknown device".
        if (!TextUtils.isEmpty(device.id) && !devices.containsKey(device.id)) {
            devices.put(device.id, device);
        }
        browseFolder("0", device.id);
    }

    /**
     * @param folderId ContentDirectory object id of the folder ("0" for the root)
     */
    public void browseFolder(final String folderId, final String deviceId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A device is browsable only once it is in the map with a control URL.
                DeviceBean device = deviceId == null ? null : devices.get(deviceId);
                if (device == null || TextUtils.isEmpty(device.controlUrl)) {
                    notifyError(deviceId, "unknown device");
                    return;
                }
                try {
                    FolderBean folder = browse(device, folderId);
                    // The volatile field is read once, so a listener swapped mid-call is not half
                    // used.
                    OnDMPListener l = listener;
                    if (l != null) {
                        l.onBrowseResult(folder);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    notifyError(deviceId, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void searchDevices() {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket();
            socket.setSoTimeout(SEARCH_WAIT_MS);
            // MX 2 lets servers delay their reply up to 2 seconds, inside the 3 second window.
            String search = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "ST: " + MEDIA_SERVER + "\r\n\r\n";
            byte[] data = search.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
            byte[] buffer = new byte[2048];
            // The deadline bounds the whole window; the socket timeout alone restarts with every
            // receive, so a steady stream of replies would otherwise keep the loop going.
            long end = System.currentTimeMillis() + SEARCH_WAIT_MS;
            while (started && System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // No reply for SEARCH_WAIT_MS ends the search.
                    break;
                }
                // Replies longer than the 2048-byte buffer are cut to its length; only the
                // LOCATION header is used.
                String location = header(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), "LOCATION");
                if (!TextUtils.isEmpty(location)) {
                    addDevice(location);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Search failures are reported with a null device id.
            notifyError(null, String.valueOf(e.getMessage()));
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void addDevice(String location) {
        // Servers answer each M-SEARCH again, so a known location is skipped before its
        // description is fetched.
        for (DeviceBean known : devices.values()) {
            if (location.equals(known.location)) {
                return;
            }
        }
        try {
            Document doc = parse(httpGet(location));
            DeviceBean device = new DeviceBean();
            device.location = location;
            // text returns the first match in document order anywhere below the root, so these are
            // the first UDN and friendlyName in the description.
            device.id = text(doc.getDocumentElement(), "UDN");
            device.name = text(doc.getDocumentElement(), "friendlyName");
            NodeList services = doc.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                if (CONTENT_DIRECTORY.equals(text(service, "serviceType"))) {
                    device.controlUrl = new URL(new URL(location), text(service, "controlURL")).toString();
                }
            }
            // Such devices are neither stored nor reported, so every later search fetches their
            // description again.
            if (TextUtils.isEmpty(device.id) || TextUtils.isEmpty(device.controlUrl)) {
                return;
            }
            devices.put(device.id, device);
            OnDMPListener l = listener;
            if (l != null) {
                l.onDeviceFound(device);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "addDevice " + location + " " + e);
        }
    }

    private FolderBean browse(DeviceBean device, String folderId) throws Exception {
        // BrowseDirectChildren from index 0 with RequestedCount 0 asks for all children of the
        // folder in one reply.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:Browse xmlns:u=\"" + CONTENT_DIRECTORY + "\">"
                + "<ObjectID>" + escape(folderId) + "</ObjectID>"
                + "<BrowseFlag>BrowseDirectChildren</BrowseFlag>"
                + "<Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount>"
                + "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(device.controlUrl).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + CONTENT_DIRECTORY + "#Browse\"");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        // The Result element carries the DIDL-Lite document as escaped text; getTextContent
        // unescapes it, and it is parsed again below.
        String didl = text(parse(read(connection.getInputStream())).getDocumentElement(), "Result");
        connection.disconnect();

        FolderBean folder = new FolderBean();
        folder.deviceId = device.id;
        folder.id = folderId;
        // Only the root folder gets a name, the device's; for other folders this reply holds no
        // title.
        folder.name = "0".equals(folderId) ? device.name : null;
        if (TextUtils.isEmpty(didl)) {
            return folder;
        }
        Element root = parse(didl).getDocumentElement();
        // getElementsByTagName searches all descendants by qualified name, since the default
        // factory is not namespace aware; that is why "dc:title" is matched with its prefix.
        NodeList containers = root.getElementsByTagName("container");
        for (int i = 0; i < containers.getLength(); i++) {
            Element container = (Element) containers.item(i);
            FolderBean sub = new FolderBean();
            sub.deviceId = device.id;
            sub.id = container.getAttribute("id");
            sub.parentId = container.getAttribute("parentID");
            sub.name = text(container, "dc:title");
            folder.folders.add(sub);
        }
        NodeList items = root.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element element = (Element) items.item(i);
            FolderBean.MediaItem item = new FolderBean.MediaItem();
            item.id = element.getAttribute("id");
            item.title = text(element, "dc:title");
            NodeList res = element.getElementsByTagName("res");
            if (res.getLength() > 0) {
                // Only the first res is used. For protocolInfo "http-get:*:video/mp4:*", info[2]
                // is "video/mp4", and fewer than three parts gives a null mimeType.
                Element first = (Element) res.item(0);
                item.url = first.getTextContent().trim();
                // protocolInfo is protocol:network:contentFormat:additionalInfo
                String[] info = first.getAttribute("protocolInfo").split(":");
                item.mimeType = info.length > 2 ? info[2] : null;
            }
            folder.items.add(item);
        }
        return folder;
    }

    private void notifyError(String deviceId, String message) {
        OnDMPListener l = listener;
        if (l != null) {
            l.onError(deviceId, message);
        }
    }

    static String header(String response, String name) {
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Returns the trimmed text of the first descendant with this tag, or null when there is none.
     */
    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        Node node = list.getLength() > 0 ? list.item(0) : null;
        return node == null ? null : node.getTextContent().trim();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every external entity resolves to empty text, so no DTD or entity is loaded from its
        // system id.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String httpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads to end of stream, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static String escape(String value) {
        // A null id becomes "0", the root folder; &, < and > are escaped so the id stays valid
        // element text.
        return value == null ? "0" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
