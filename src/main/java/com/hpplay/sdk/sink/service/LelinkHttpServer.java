/*
 * Embedded NanoHTTPD server that answers clients on the network. GET requests are routed by URI to
 * a connection probe, a JSON summary of the device's TXT records, files under three app storage
 * roots, QR redirect pages, or an exported log file; POST requests go to ConferenceManager. File
 * and log replies share buildFileResponse, which adds ETag and single byte-range handling.
 * buildLocalUrl turns a local path into a loopback URL on this server and starts the server first.
 * setAllowedPorts only matters if called before the server starts, since NanoHTTPD creates its
 * socket when started.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LelinkHttpServer extends NanoHTTPD {
    private static final String TAG = "LelinkHTTPD";
    /**
     * Roots that a requested file must lie under; isValidFilePath compares their canonical forms,
     * and the GET router uses the same three paths to pick the file branch.
     */
    private String[] fileRoots = {ContextPath.getPath("sdcard_hpplay"), ContextPath.getPath("cache_hpplay"),
            ContextPath.getPath("data_hpplay")};

    private Context context;

    LelinkHttpServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * The server listens on the first of ports that is free instead of the port it was made with
     * (getListeningPort tells which); used when conference clients look for it on fixed ports.
     */
    public void setAllowedPorts(final int[] ports) {
        // NanoHTTPD creates its listening socket through this factory, so overriding bind is where
        // the port can be swapped.
        setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket create() throws IOException {
                return new ServerSocket() {
                    @Override
                    public void bind(SocketAddress endpoint) throws IOException {
                        // Binds to the wildcard address on the chosen port; the host part of the
                        // requested endpoint is dropped.
                        super.bind(new InetSocketAddress(firstFreePort(ports, endpoint)));
                    }
                };
            }
        });
    }

    /**
     * Probes each port in order by opening and closing a socket; for example, ports {8090, 8091}
     * with 8090 busy returns 8091. If all are busy, the requested endpoint's port is used, or 0
     * when the endpoint is not an InetSocketAddress.
     */
    static int firstFreePort(int[] ports, SocketAddress fallback) {
        for (int port : ports) {
            try {
                new ServerSocket(port).close();
                return port;
            } catch (IOException e) {
                SinkLog.i(TAG, "port in use: " + port);
            }
        }
        return fallback instanceof InetSocketAddress ? ((InetSocketAddress) fallback).getPort() : 0;
    }

    @Override
    public Response serve(IHTTPSession session) {
        SinkLog.i(TAG, "hostName:" + session.getRemoteHostName() + "\nurl:" + session.getUri());
        Method method = session.getMethod();
        // Only GET and POST have handlers; other methods fall back to NanoHTTPD's default serve.
        if (method.equals(Method.GET)) {
            return handleGetRequest(session);
        } else if (method.equals(Method.POST)) {
            return handlePostRequest(session);
        }
        return super.serve(session);
    }

    private Response handleGetRequest(IHTTPSession session) {
        String url = session.getUri();
        JSONObject reportJson = null;
        SinkLog.i(TAG, "handleGetRequest uri:" + url);

        Response response;
        // Checks run in this order and the first match wins, so a file path that also contains a
        // QR path is served as a file, and the log check comes after both redirects.
        if (url.endsWith("/AskConnectStatus")) {
            SinkLog.i(TAG, "***********AskConnectStatus*********");
            response = newFixedLengthResponse("OK");
        } else if (url.endsWith("/DnsTxtInfo")) {
            SinkLog.i(TAG, "****DnsTxtInfo");
            reportJson = new JSONObject();
            try {
                // Combines the three TXT maps with host name, service name and two feature flags;
                // a JSONException skips the remaining keys but still sends what was already put.
                reportJson.put("leboPlayTxt", buildPlayTxt());
                reportJson.put("leboRaopTxt", buildRaopTxt());
                reportJson.put("leLinkTxt", buildLeLinkTxt());
                reportJson.put("hostName", DeviceUtils.getDomain(context));
                reportJson.put("serviceName", PreferenceStore.getDeviceName());
                reportJson.put("wr", "" + Feature.getWrState());
                reportJson.put("mtr", Feature.isSupportImMonitor() ? "1" : "0");
            } catch (JSONException e) {
                SinkLog.w(TAG, e);
            }
            try {
                // The JSON is sent as UTF-8 text with Access-Control-Allow-Origin set to *, so
                // browser pages from any origin can read it.
                ByteArrayInputStream bais = new ByteArrayInputStream(reportJson.toString().getBytes("UTF-8"));
                response = newChunkedResponse(Status.OK, "text/plain", bais);
                response.addHeader("Access-Control-Allow-Origin", "*");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(TAG, e);
                response = newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
            }
        } else if (url.contains(ContextPath.getPath("sdcard_hpplay"))
                || url.contains(ContextPath.getPath("cache_hpplay"))
                || url.contains(ContextPath.getPath("data_hpplay"))) {
            // Separators are normalized and any query string is cut before validation; for
            // example, '/root/a.mp4?t=1' becomes '/root/a.mp4'.
            url = url.trim().replace(File.separatorChar, '/');
            if (url.indexOf('?') >= 0) {
                url = url.substring(0, url.indexOf('?'));
            }
            // The substring test above only selects this branch; serving also requires the
            // canonical path to lie under an existing root.
            if (isValidFilePath(url)) {
                response = serveFile(url, session);
            } else {
                response = newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Wrong file path");
            }
        } else if (!TextUtils.isEmpty(CloudAPI.mDirectionQrUrl) && CloudAPI.mDirectionQrUrl.endsWith(url)) {
            response = redirectToUrl(session);
        } else if (url.contains("/direction/broadcast/qr/")
                && (Session.getInstance().getCustomSetting() == null
                || !url.contains(Session.getInstance().getCustomSetting().redirectUrl))) {
            // Other QR paths go to the error page unless a custom setting exists whose redirectUrl
            // appears in the path.
            response = redirectOnError(session);
        } else if (url.endsWith("/log")) {
            response = serveLog(session);
        } else {
            // Any URI not matched above gets 400.
            response = newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    private JSONObject buildRaopTxt() {
        JSONObject raopTxt = new JSONObject();
        try {
            String raopDataStr = PreferenceStore.getRaopData();
            if (raopDataStr != null) {
                // The fixed rhd pair is appended to the stored string before parsing, so it
                // reaches the JSON only when stored data exists.
                raopDataStr += "rhd=6.00.57";
                String[] raopData = raopDataStr.split("&");
                if (raopData.length > 0) {
                    // Each '&'-separated piece is split on '=', and only pieces with exactly one
                    // '=' and a non-empty value are kept; for example, 'a=1&b&c=2=3&d=' yields
                    // just {a:1}. A repeated key keeps its last value.
                    for (String pair : raopData) {
                        if (!TextUtils.isEmpty(pair)) {
                            String[] p = pair.split("=");
                            if (p.length == 2) {
                                raopTxt.put(p[0], p[1]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return raopTxt;
    }

    private JSONObject buildPlayTxt() {
        JSONObject playTxt = new JSONObject();
        try {
            String playDataStr = PreferenceStore.getLelinkFpData();
            if (playDataStr != null) {
                // deviceid from MacUtil and the rhd pair are appended after the stored data and
                // parsed with the same pair rules as buildRaopTxt.
                playDataStr += "deviceid=" + MacUtil.getUniqueMac(context) + "&";
                playDataStr += "rhd=6.00.57";
                String[] playData = playDataStr.split("&");
                if (playData.length > 0) {
                    for (String pair : playData) {
                        if (!TextUtils.isEmpty(pair)) {
                            String[] p = pair.split("=");
                            if (p.length == 2) {
                                playTxt.put(p[0], p[1]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return playTxt;
    }

    private JSONObject buildLeLinkTxt() {
        JSONObject leLinkTxt = new JSONObject();
        try {
            String leLinkData = PreferenceStore.getLelinkData();
            if (leLinkData != null) {
                // The stored data is decrypted first; a null result leaves the object empty, and
                // on any exception the pairs already put are kept.
                leLinkData = AesUtils.decryptAES(leLinkData);
                if (leLinkData != null) {
                    String[] leLinkTxts = leLinkData.split("&");
                    if (leLinkTxts.length >= 1) {
                        for (String pair : leLinkTxts) {
                            if (!TextUtils.isEmpty(pair)) {
                                String[] p = pair.split("=");
                                if (p.length == 2) {
                                    leLinkTxt.put(p[0], p[1]);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return leLinkTxt;
    }

    private boolean isValidFilePath(String path) {
        boolean isValid = false;
        try {
            // Canonicalizing resolves '..' and symbolic links, so '/root/../etc/x' is compared as
            // '/etc/x' and rejected. Roots that don't exist are skipped, and any exception yields
            // false.
            path = new File(path).getCanonicalPath();
            for (String fileRoot : fileRoots) {
                File fileRootPath = new File(fileRoot);
                if (fileRootPath.exists() &&
                        path.startsWith(fileRootPath.getCanonicalPath())) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                SinkLog.w(TAG, "checkFileUriValid, wrong file path:" + path);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isValid;
    }

    private Response handlePostRequest(IHTTPSession session) {
        SinkLog.i(TAG, "handlePostRequest");
        // ConferenceManager handles every POST; a null from it means the request was not handled
        // and becomes 400.
        Response response = ConferenceManager.getInstance().handleRequest(session);
        if (response == null) {
            response = newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    private Response serveFile(String url, IHTTPSession session) {
        Response response;
        // The MIME type comes from the file extension via NanoHTTPD's table, and the URL path is
        // used directly as the file path.
        String mime = getMimeTypeForFile(url);

        File file = new File(url);
        if (!file.exists()) {
            response = newFixedLengthResponse(
                    Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
        } else {
            response = buildFileResponse(session.getHeaders(), file, mime);
            if (response == null) {
                response = newFixedLengthResponse(
                        Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            }
        }
        return response;
    }

    private Response serveLog(IHTTPSession session) {
        Response response;
        // An empty output path is answered with 404 before the log writer is touched.
        String zipFilePath = LogCache.getLogOutputFilePath(context);
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i(TAG, "logRespond,log zipFilePath is null ");
            response = newFixedLengthResponse(
                    Status.NOT_FOUND, "text/plain", "Error 404, log file not found.");
        } else {
            // The writer is flushed before getLogFile is called with zipFilePath; the file's
            // existence is checked afterwards, and it is always sent as text/plain.
            LogWriter.getInstance().flushLogWriter();
            LogWriter.getInstance().getLogFile(zipFilePath);
            File file = new File(zipFilePath);
            if (!file.exists()) {
                response = newFixedLengthResponse(
                        Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            } else {
                response = buildFileResponse(session.getHeaders(), file, "text/plain");
                if (response == null) {
                    response = newFixedLengthResponse(
                            Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
                }
            }
        }
        return response;
    }

    private Response buildFileResponse(Map<String, String> headers, File file, String mime) {
        Response response;
        // The ETag is the hex hashCode of absolute path, modification time and length, so it
        // changes when the file is rewritten or resized; header names are looked up in lower case.
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() +
                    file.lastModified() + "" + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            // endAt of -1 means open-ended. For 'bytes=100-199' both bounds are parsed. For
            // 'bytes=100-', startFrom is set to 100, then the empty end throws and is ignored,
            // leaving endAt at -1. For 'bytes=-500', minus is at 0, so nothing is parsed and
            // startFrom stays 0.
            long endAt = -1;
            String range = headers.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // A present If-Range that does not match the etag disables range handling
            String ifRange = headers.get("if-range");
            // A missing If-Range counts as matching; a present one must equal the ETag exactly.
            boolean ifRangeMatches = ifRange == null || etag.equals(ifRange);

            String ifNoneMatch = headers.get("if-none-match");
            // If-None-Match matches on '*' or an exact ETag, with the header value compared whole.
            boolean ifNoneMatchMatches = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = file.length();
            // Range branch for a start inside the file, where a matching If-None-Match still wins
            // with 304. For a 1000-byte file and 'bytes=100-', endAt becomes 999, the length 900,
            // and Content-Range 'bytes 100-999/1000'.
            if (ifRangeMatches && range != null && startFrom >= 0 && startFrom < fileLen) {
                if (ifNoneMatchMatches) {
                    response = newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    response.addHeader("ETag", etag);
                } else {
                    if (endAt < 0) {
                        endAt = fileLen - 1;
                    }
                    // An end before the start clamps the length to 0 instead of letting it go
                    // negative.
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    FileInputStream fis = new FileInputStream(file);
                    // The stream is advanced to startFrom and handed to the response, which sends
                    // newLen bytes from there.
                    fis.skip(startFrom);

                    response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, newLen);
                    response.addHeader("Accept-Ranges", "bytes");
                    response.addHeader("Content-Length", "" + newLen);
                    response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    response.addHeader("ETag", etag);
                }
            } else if (ifRangeMatches && range != null && startFrom >= fileLen) {
                // A start at or past the end gets 416 with the total length; an empty file with
                // any range request lands here, since 0 >= 0.
                response = newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes */" + fileLen);
                response.addHeader("ETag", etag);
            } else if (range == null && ifNoneMatchMatches) {
                // Without a range header, a matching If-None-Match gives 304 and no body.
                response = newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                response.addHeader("ETag", etag);
            } else if (!ifRangeMatches && ifNoneMatchMatches) {
                // When If-Range fails, range handling is dropped, and a matching If-None-Match
                // still gives 304.
                response = newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                response.addHeader("ETag", etag);
            } else {
                // Otherwise the whole file is sent with 200, with the ETag and byte-range support
                // advertised.
                response = newFixedLengthResponse(Status.OK, mime, new FileInputStream(file), (int) file.length());
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Length", "" + fileLen);
                response.addHeader("ETag", etag);
            }
        } catch (IOException ioe) {
            // Any IOException, such as an unreadable file, becomes 403 carrying the error text.
            response = newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Reading file failed " + ioe);
        }
        return response;
    }

    private Response redirectToUrl(IHTTPSession session) {
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        String publishIp = session.getRemoteIpAddress();
        SinkLog.i(TAG, "redirectUrl publishIp:" + publishIp);
        Response response;
        // Needs a custom setting with a non-empty redirectUrl; otherwise the reply is 400.
        if (customSetting != null && !TextUtils.isEmpty(customSetting.redirectUrl)) {
            SinkLog.i(TAG, "redirectUrl url:" + customSetting.redirectUrl);
            // The requester's IP is registered as a broadcast target before the response is built.
            registerBroadcastIp(publishIp);
            // A value containing 'http' is sent as a 302 Location; any other value is returned as
            // the 200 HTML body itself.
            if (customSetting.redirectUrl.contains("http")) {
                response = newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.redirectUrl);
            } else {
                response = newFixedLengthResponse(customSetting.redirectUrl);
            }
        } else {
            response = newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    private Response redirectOnError(IHTTPSession session) {
        Response response;
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        // Uses the same rule as redirectToUrl for errorUrl, but with no broadcast registration;
        // without a custom setting the reply is 400.
        if (customSetting != null) {
            SinkLog.i(TAG, "redirectFailUrl : " + customSetting.errorUrl);
            if (customSetting.errorUrl.contains("http")) {
                response = newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.errorUrl);
            } else {
                response = newFixedLengthResponse(customSetting.errorUrl);
            }
        } else {
            SinkLog.i(TAG, "redirectFailUrl BAD_REQUEST");
            response = newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    public static String buildLocalUrl(String filePath) {
        String localUrl = "";
        if (!TextUtils.isEmpty(filePath)) {
            // The server is started on the stored remote port first, and the same port goes into
            // the URL.
            ServerTaskManager.getInstance().getServerBusiness().startHttpServer(PreferenceStore.getRemotePort());
            try {
                // The whole path is URL-encoded, slashes included; for example, '/sdcard/a b.mp4'
                // becomes '%2Fsdcard%2Fa+b.mp4'. If encoding fails, the raw path is used.
                filePath = URLEncoder.encode(filePath, "utf-8");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(TAG, e);
            }
            localUrl = "http://127.0.0.1:" + PreferenceStore.getRemotePort() + File.separator + filePath;
        }
        return localUrl;
    }

    private void registerBroadcastIp(String remoteIp) {
        Session session = Session.getInstance();
        // Adds the IP to the bridge's broadcast list, then reports it to the session's direction
        // listener.
        BridgeContext.getInstance().bridge.addBroadcastIp(remoteIp);
        session.mDirectionListener.onBroadcastResult(1, remoteIp, 1);
    }
}
