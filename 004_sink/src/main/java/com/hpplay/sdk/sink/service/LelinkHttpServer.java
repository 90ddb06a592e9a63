/*
 * Runs an embedded NanoHTTPD server for the sink. serve() sends GET requests to handleGetRequest
 * and POST requests to CustomRequestHandler. handleGetRequest answers a status probe, returns a
 * JSON summary of stored key=value records, serves files under the three ContextPath folders and
 * the log zip, or answers with redirects driven by the session's CustomSetting. File and log
 * downloads both end in serveFileWithRange, which builds an ETag and honours the Range, If-Range
 * and If-None-Match headers. serveRedirect also records the caller's IP through ProtocolManager
 * and the SessionManager broadcast callback, while the static buildLocalUrl turns a local path
 * into a loopback URL.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.NanoHTTPD;
import com.hpplay.nanohttpd.protocols.http.request.Method;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.nanohttpd.protocols.http.response.Status;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.custom.CustomRequestHandler;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.LogFileStore;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.DeviceIdUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地HTTP服务：GET请求提供文件、日志下载及重定向
 * POST请求交由自定义处理器处理
 */
public class LelinkHttpServer extends NanoHTTPD {

    private static final String TAG = "LelinkHTTPD";
    /**
     * Set once by the constructor and used to read the device id, the host name and the log zip
     * path.
     */
    private Context context;

    /**
     * Package-private; it only passes the port to NanoHTTPD and keeps the context, so whoever
     * creates it must still start the server.
     */
    LelinkHttpServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * Entry point for every request: it logs the remote host and URI, then sends GET and POST to
     * their handlers, and any other method gets NanoHTTPD's default handling.
     */
    @Override
    protected Response serve(IHTTPSession session) {
        SinkLog.i(TAG, "hostName:" + session.getRemoteHostName() + "\nurl:" + session.getUri());
        final Method method = session.getMethod();
        if (method.equals(Method.GET)) {
            return handleGetRequest(session);
        }
        if (method.equals(Method.POST)) {
            return handlePostRequest(session);
        }
        return super.serve(session);
    }


    /**
     * Tests the URI against each route in order and the first match wins. For example, a URI that
     * ends in /log but also contains a served folder path is served as a file, not as the log. A
     * URI that matches no route gets 400.
     */
    private Response handleGetRequest(IHTTPSession session) {
        Response resp = null;
        String uri = session.getUri();
        SinkLog.i(TAG, "handleGetRequest uri:" + uri);
        // Liveness probe: any URI ending in /AskConnectStatus is answered with a plain OK body.
        if (uri.endsWith("/AskConnectStatus")) {
            SinkLog.i(TAG, "***********AskConnectStatus*********");
            resp = Response.newFixedLengthResponse("OK");
        } else if (uri.endsWith("/DnsTxtInfo")) {
            SinkLog.i(TAG, "****DnsTxtInfo");
            JSONObject contentObject = new JSONObject();
            try {

                JSONObject leboPlayTxt = new JSONObject();
                String lelinkFpData = SinkPreferences.getLelinkFpData();
                if (lelinkFpData != null) {
                    // Appends the device id and rhd pairs to the stored string so they are parsed
                    // like stored entries; e.g. a=1& becomes a=1&deviceid=X&rhd=6.00.45.
                    lelinkFpData += "deviceid=" + DeviceIdUtil.getDeviceId(context) + "&";
                    lelinkFpData = lelinkFpData + "rhd=6.00.45";
                    String[] arr = lelinkFpData.split("&");
                    int length = arr.length;
                    if (length > 0) {
                        String key;
                        String value;
                        for (String value1 : arr) {
                            if (!TextUtils.isEmpty(value1)) {
                                // Only tokens with exactly one non-trailing = are kept: a=1 is
                                // stored, while a, a= (split drops the trailing empty part) and
                                // a=1=2 are skipped. A later duplicate key overwrites the earlier
                                // one in the JSONObject.
                                String[] value3 = value1.split("=");
                                if (value3.length == 2) {
                                    key = value3[0];
                                    value = value3[1];
                                    leboPlayTxt.put(key, value);
                                }
                            }
                        }
                    }
                }
                JSONObject leboRaopTxt = new JSONObject();
                String raopData = SinkPreferences.getRaopData();
                if (raopData != null) {
                    // Parsed the same way as above, but only the rhd pair is appended here and no
                    // device id.
                    raopData += "rhd=6.00.45";
                    String[] raopArr = raopData.split("&");
                    int length = raopArr.length;
                    if (length > 0) {
                        for (String value : raopArr) {
                            if (!TextUtils.isEmpty(value)) {
                                String[] value3 = value.split("=");
                                if (value3.length == 2) {
                                    leboRaopTxt.put(value3[0], value3[1]);
                                }
                            }
                        }
                    }
                }


                // This record is parsed exactly as stored, with nothing appended.
                JSONObject leLinkTxt = new JSONObject();
                String lelinkData = SinkPreferences.getLelinkData();
                if (lelinkData != null) {
                    String[] arr = lelinkData.split("&");
                    int length = arr.length;
                    if (length > 0) {
                        for (String value1 : arr) {
                            if (!TextUtils.isEmpty(value1)) {
                                String[] value3 = value1.split("=");
                                if (value3.length == 2) {
                                    leLinkTxt.put(value3[0], value3[1]);
                                }
                            }
                        }
                    }
                }

                // The three sub-objects are always added, as empty objects when their stored
                // string was null.
                contentObject.put("leboPlayTxt", leboPlayTxt);
                contentObject.put("leboRaopTxt", leboRaopTxt);
                contentObject.put("leLinkTxt", leLinkTxt);
                contentObject.put("hostName", DeviceCapability.getHostName(context));
                contentObject.put("serviceName", SinkPreferences.getDeviceName());
            } catch (JSONException e) {
                SinkLog.w(TAG, e);
            }

            try {
                byte[] bytes = contentObject.toString().getBytes("UTF-8");
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                // The JSON text goes out as a chunked text/plain body, and the wildcard CORS
                // header lets browser pages from any origin read it.
                resp = Response.newChunkedResponse(Status.OK, "text/plain", bais);
                resp.addHeader("Access-Control-Allow-Origin", "*");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset Java must always support, so this 400 branch is not expected
                // to run.
                SinkLog.w(TAG, e);
                resp = Response.newFixedLengthResponse(Status.BAD_REQUEST,
                        "text/html", Status.BAD_REQUEST.getDescription());
            }


        } else if (uri.contains(ContextPath.getPath("sdcard_hpplay"))
                || uri.contains(ContextPath.getPath("cache_hpplay"))
                || uri.contains(ContextPath.getPath("data_hpplay"))) {
            // Any URI containing one of the three served folder paths goes to serveFile, which
            // checks the canonical path again before reading anything.
            resp = serveFile(session);
        } else if (!TextUtils.isEmpty(CloudConfig.redirectPath) && CloudConfig.redirectPath.endsWith(uri)) {
            // The route is taken when the URI is a suffix of the cloud-configured redirect path;
            // e.g. redirectPath /a/b matches the URIs /b and /a/b.
            resp = serveRedirect(session);
        } else if (uri.contains("/direction/broadcast/qr/")
                && (SessionManager.getInstance().getCustomSetting() == null
                || !uri.contains(SessionManager.getInstance().getCustomSetting().redirectUrl))) {
            // QR broadcast URIs that arrive with no CustomSetting, or that do not contain its
            // redirectUrl, get the error redirect.
            resp = serveRedirectFail(session);
        } else if (uri.endsWith("/log")) {
            // Only reached when none of the earlier routes matched, since those are tested first.
            resp = serveLog(session);
        } else {
            resp = Response.newFixedLengthResponse(Status.BAD_REQUEST,
                    "text/html", Status.BAD_REQUEST.getDescription());
        }
        return resp;
    }

    /**
     * Every POST goes to the CustomRequestHandler singleton, and a null result from it becomes
     * 400.
     */
    private Response handlePostRequest(IHTTPSession session) {
        SinkLog.i(TAG, "handlePostRequest");
        Response response = CustomRequestHandler.getInstance().handleRequest(session);
        if (response == null) {
            return Response.newFixedLengthResponse(Status.BAD_REQUEST,
                    "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }


    /**
     * Uses the request URI itself as an absolute file path: separators become /, the query string
     * is cut off (e.g. /x/a.mp4?t=1 becomes /x/a.mp4), and the MIME type is taken from the
     * extension.
     */
    private Response serveFile(IHTTPSession session) {
        Response res = null;
        final String decodedURL = session.getUri().trim().replace(File.separatorChar, '/');
        String path = decodedURL;
        if (path.indexOf('?') >= 0) {
            path = path.substring(0, path.indexOf('?'));
        }

        final String mimeTypeForFile = NanoHTTPD.getMimeTypeForFile(path);

        final File file = new File(path);
        // The folder check comes first, so a path whose canonical form leaves the served folders,
        // for example through .. or a symlink, gets the same 404 as a missing file.
        if (!isInsideServedFolder(file) || !file.exists()) {
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                    "Error 404, file not found.");
        } else {
            res = serveFileWithRange(session.getHeaders(), file, mimeTypeForFile);
            // Fallback to 404 in case serveFileWithRange yields no response.
            if (res == null) {
                res = Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                        "Error 404, file not found.");
            }
        }
        return res;
    }

    /**
     * Accepts the file when its canonical path equals a base folder or starts with that folder
     * plus a separator. The separator keeps /base2/x from matching the base /base. Null bases are
     * skipped, and an IOException while resolving paths counts as outside.
     */
    private static boolean isInsideServedFolder(File file) {
        String[] bases = {ContextPath.getPath("sdcard_hpplay"), ContextPath.getPath("cache_hpplay"),
                ContextPath.getPath("data_hpplay")};
        try {
            String target = file.getCanonicalPath();
            for (String base : bases) {
                if (base == null) {
                    continue;
                }
                String baseDir = new File(base).getCanonicalPath();
                String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
                if (target.equals(baseDir) || target.startsWith(prefix)) {
                    return true;
                }
            }
        } catch (IOException e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Calls LogWriter.getLogFile with the zip path before checking the file, so the existence
     * check sees whatever that call left on disk. The file is then served as plain text with range
     * support. An empty path or a missing file gives 404.
     */
    private Response serveLog(IHTTPSession session) {
        Response res = null;
        String zipFilePath = LogFileStore.getLogZipPath(context);
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i(TAG, "logRespond,log zipFilePath is null ");
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                    "Error 404, log file not found.");
        } else {
            LogWriter.getInstance().getLogFile(zipFilePath);
            final File file = new File(zipFilePath);
            if (!file.exists()) {
                res = Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                        "Error 404, file not found.");
            } else {
                res = serveFileWithRange(session.getHeaders(), file, NanoHTTPD.MIME_PLAINTEXT);
                if (res == null) {
                    res = Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                            "Error 404, file not found.");
                }
            }
        }
        return res;
    }

    /**
     * Implements conditional and partial GET. The ETag is the hex hashCode of path, modification
     * time and length joined together, so it changes when any of them changes. Headers are looked
     * up by their lower-case names.
     */
    private Response serveFileWithRange(final Map<String, String> header, final File file, final String mime) {
        Response res;
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + String.valueOf(file.length())).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            // endAt of -1 means the range is open-ended. Only a bytes=start-end form with a
            // non-empty start is parsed. For bytes=-500 the dash is at index 0, so startFrom stays
            // 0. For bytes=100-, startFrom becomes 100 and the empty end fails to parse, so endAt
            // stays -1.
            long endAt = -1;
            String range = header.get("range");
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

            // Change return code and add Content-Range header when skipping is requested
            final long fileLen = file.length();
            boolean areConditionsInOrder = true;
            String headerIfRange = header.get("if-range");
            if (headerIfRange != null) {
                // If-Range is compared only with the ETag. A mismatch sends the request down the
                // full-file or 304 path instead of the partial one.
                areConditionsInOrder = etag.equals(headerIfRange);
            }

            // Tri-state: null when If-None-Match is absent, otherwise true when it is * or equals
            // the ETag.
            Boolean headerIfNoneMatchPresentAndMatching = null;
            String headerIfNoneMatch = header.get("if-none-match");
            if (headerIfNoneMatch != null) {
                headerIfNoneMatchPresentAndMatching = "*".equals(headerIfNoneMatch) || headerIfNoneMatch.equals(etag);
            }

            if (areConditionsInOrder && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable

                if (headerIfNoneMatchPresentAndMatching != null && headerIfNoneMatchPresentAndMatching) {
                    // range request whose etag matches if-none-match
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);

                } else {


                    // An open-ended range runs to the last byte; e.g. bytes=100- on a 1000-byte
                    // file gives endAt 999, a length of 900 and Content-Range bytes 100-999/1000.
                    if (endAt < 0) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start would give a negative length, so the length is
                    // clamped to 0.
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file);
                    // The stream is moved to startFrom, and the response is given dataLen so it
                    // sends only the requested slice.
                    fis.skip(startFrom);

                    res = Response.newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-"
                            + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {

                if (areConditionsInOrder && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = Response.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);

                } else if (range == null && headerIfNoneMatchPresentAndMatching != null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request whose etag matches if-none-match
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);

                } else if (!areConditionsInOrder && headerIfNoneMatchPresentAndMatching != null && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag,
                    // but if-none-match matches
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);

                } else {
                    // Whole-file 200, reached for example with no Range header, or with an
                    // If-Range mismatch and no matching If-None-Match.
                    FileInputStream inputStream = new FileInputStream(file);
                    res = Response.newFixedLengthResponse(Status.OK, mime, inputStream, (int) file.length());
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", String.valueOf(fileLen));
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // Any I/O failure, such as the file vanishing before it is opened, becomes 403 with
            // the exception text in the body.
            res = Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Reading file failed " + ioe);
        }

        return res;
    }


    /**
     * Needs a CustomSetting with a non-empty redirectUrl, otherwise it answers 400. A value
     * containing http is sent as a 302 Location header; any other value is returned as the
     * response body itself.
     */
    private Response serveRedirect(IHTTPSession session) {
        Response res;
        CustomSetting customSetting = SessionManager.getInstance().getCustomSetting();
        String publishIp = session.getRemoteIpAddress();
        SinkLog.i(TAG, "redirectUrl publishIp:" + publishIp);
        if (customSetting == null || TextUtils.isEmpty(customSetting.redirectUrl)) {
            res = Response.newFixedLengthResponse(Status.BAD_REQUEST,
                    "text/html", Status.BAD_REQUEST.getDescription());
        } else {
            SinkLog.i(TAG, "redirectUrl url:" + customSetting.redirectUrl);
            // The caller's IP is registered and reported before the response is built, so this
            // happens for both forms of the answer.
            notifyBroadcast(publishIp);
            if (customSetting.redirectUrl.contains("http")) {
                res = Response.newFixedLengthResponse(Status.FOUND,
                        "text/html", Status.FOUND.getDescription());
                res.addHeader("Location", customSetting.redirectUrl);
            } else {
                res = Response.newFixedLengthResponse(customSetting.redirectUrl);
            }
        }
        return res;
    }

    /**
     * Makes the same http-or-body split as serveRedirect but on errorUrl, and sends no broadcast
     * notification.
     */
    private Response serveRedirectFail(IHTTPSession session) {
        Response res;
        CustomSetting setting = SessionManager.getInstance().getCustomSetting();
        if (setting != null) {
            SinkLog.i(TAG, "redirectFailUrl : " + setting.errorUrl);
            if (setting.errorUrl.contains("http")) {
                res = Response.newFixedLengthResponse(Status.FOUND,
                        "text/html", Status.FOUND.getDescription());
                res.addHeader("Location", setting.errorUrl);
            } else {
                res = Response.newFixedLengthResponse(setting.errorUrl);
            }
        } else {
            SinkLog.i(TAG, "redirectFailUrl BAD_REQUEST");
            res = Response.newFixedLengthResponse(Status.BAD_REQUEST,
                    "text/html", Status.BAD_REQUEST.getDescription());
        }
        return res;
    }


    public static String buildLocalUrl(String localPath) {
        String url = "";
        if (!TextUtils.isEmpty(localPath)) {
            try {
                localPath = URLEncoder.encode(localPath, "utf-8");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(TAG, e);
            }
            url = "http://127.0.0.1:" + SinkPreferences.getRemotePort()
                    + File.separator + localPath;
        }
        return url;
    }



    /**
     * Adds the IP to the protocol client's broadcast list, then reports it through the session's
     * broadcastCallback with the fixed arguments shown.
     */
    private void notifyBroadcast(String publicIp) {
        SessionManager session = SessionManager.getInstance();
        ProtocolManager.getInstance().client.addBroadcastIp(publicIp);
        session.broadcastCallback.onBroadcastResult(1, publicIp, 1);

    }
}
