/*
 * Tests uploadLog against an HTTP server that the test runs on the port of
 * CloudAPI.sLogUploadRoot. logServer keeps the request body and answers with JSON code 200 and msg
 * "received". uploadLog sends an UploadLogBean with a recording callback and waits for the
 * callback's first call. Each test switches log collection on before uploading and, in finally,
 * switches it off and stops the server. The first test checks the reply, the error-code form field
 * and that the attached log.zip part reads as a zip. The second only needs the upload to report
 * after collection was toggled.
 */
package com.hpplay.sdk.sink.cloud;

import static com.hpplay.sdk.sink.Sender.await;
import static com.hpplay.sdk.sink.Sender.record;
import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

/** The SDK's log upload (uploadLog): the log zipped and posted to the log root, the server's reply handed back. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Test
    public void uploadsZippedLogAndHandsBackTheReply() throws Exception {
        LelinkCast cast = startCast("Room 51", new CopyOnWriteArrayList<>());
        // the log root on this machine, as the tests' yundlan.cloud.host gives it
        URI root = URI.create(CloudAPI.sLogUploadRoot);
        assertEquals("127.0.0.1", root.getHost());
        AtomicReference<String> upload = new AtomicReference<>();
        HttpServer server = logServer(upload);
        cast.setLogCollectSwitch(1);
        try {
            // The first argument of the callback's first call: the UploadLogResult built from the
            // server's JSON reply.
            UploadLogResult result = (UploadLogResult) uploadLog(cast, "-7").get(0).get(1);
            assertEquals("200 received", result.code + " " + result.msg);
        } finally {
            cast.setLogCollectSwitch(0);
            server.stop(0);
        }
        String body = upload.get();
        // The error code is sent as a multipart form field named et. The asserted text is the end
        // of its part header, the blank line, the value -7 and the line end.
        assertTrue(body.contains("name=\"et\"\r\n\r\n-7\r\n"));
        int zip = body.indexOf("filename=\"log.zip\"");
        assertTrue(zip > 0);
        // The body was read as ISO-8859-1, which maps each byte to one char, so encoding it back
        // restores the zip bytes exactly. The + 4 skips the \r\n\r\n that ends the part header.
        // ZipInputStream reads the entries sequentially, so the trailing boundary does not get in
        // the way of the first entry.
        ZipInputStream log = new ZipInputStream(new ByteArrayInputStream(
                body.substring(body.indexOf("\r\n\r\n", zip) + 4).getBytes(StandardCharsets.ISO_8859_1)));
        assertNotNull(log.getNextEntry());
    }

    /** collection switched off and on again records anew, so a later upload flushes and sends the log */
    @Test
    public void uploadsAfterCollectionIsSwitchedOffAndOnAgain() throws Exception {
        LelinkCast cast = startCast("Room 52", new CopyOnWriteArrayList<>());
        HttpServer server = logServer(new AtomicReference<>());
        cast.setLogCollectSwitch(1);
        cast.setLogCollectSwitch(0);
        // After switching on, off and on again, the test passes as soon as uploadLog's callback
        // reports, since uploadLog waits for that. The result itself is not checked.
        cast.setLogCollectSwitch(1);
        try {
            uploadLog(cast, "-8");
        } finally {
            cast.setLogCollectSwitch(0);
            server.stop(0);
        }
    }

    /** uploadLog with ERROR_CODE, once its callback has reported: the callback's calls */
    static List<List<Object>> uploadLog(LelinkCast cast, String errorCode) {
        List<List<Object>> results = new CopyOnWriteArrayList<>();
        UploadLogBean bean = new UploadLogBean();
        bean.errorCode = errorCode;
        // The recording callback appends every call as its method name followed by its arguments.
        bean.uploadLogCallback = record(IUploadLogCallback.class, results);
        cast.uploadLog(bean);
        // Returns as soon as the callback has reported once; later calls may still append to the
        // returned list.
        await("uploadLogStatus", () -> !results.isEmpty());
        return results;
    }

    /** the log root's server on this machine: keeps the upload's body in UPLOAD and answers 200 received */
    static HttpServer logServer(AtomicReference<String> upload) throws Exception {
        // Binds loopback on the log root's port, so the SDK's upload reaches this server without
        // any change to CloudAPI.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(CloudAPI.sLogUploadRoot).getPort()), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // ISO-8859-1 keeps the multipart body byte for byte in the string, zip bytes
                // included. Each request overwrites the body kept from the previous one.
                upload.set(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            // The code and msg in this JSON are what the callback's UploadLogResult carries back.
            byte[] reply = "{\"code\":\"200\",\"msg\":\"received\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }
}
