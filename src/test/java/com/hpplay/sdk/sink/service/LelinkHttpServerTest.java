package com.hpplay.sdk.sink.service;

import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

/** The receiver's own HTTP server (NanoHTTPD), started with the receiver on the port set for it. */
@RunWith(RobolectricTestRunner.class)
public class LelinkHttpServerTest {
    @Test
    public void servesDnsTxtAndFilesOfItsFolders() throws Exception {
        startCast("Room 47", new CopyOnWriteArrayList<>());
        HttpURLConnection txt = open("http://127.0.0.1:" + PreferenceStore.getRemotePort() + "/DnsTxtInfo");
        JSONObject dnsTxt = new JSONObject(new String(body(txt), StandardCharsets.UTF_8));
        assertEquals("Room 47", dnsTxt.getString("serviceName"));
        assertEquals("6.00.57", dnsTxt.getJSONObject("leboPlayTxt").getString("rhd"));

        File file = new File(ContextPath.getPath("data_file"), "photo.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals("0123456789", new String(body(open(LelinkHttpServer.buildLocalUrl(file.getPath())))));
        HttpURLConnection part = open(LelinkHttpServer.buildLocalUrl(file.getPath()));
        part.setRequestProperty("Range", "bytes=2-5");
        assertArrayEquals("2345".getBytes(), body(part));
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
    }

    @Test
    public void refusesMissingFilesAndPathsOutOfItsFolders() throws Exception {
        startCast("Room 48", new CopyOnWriteArrayList<>());
        File root = new File(ContextPath.getPath("data_hpplay"));
        assertEquals(404, open(LelinkHttpServer.buildLocalUrl(new File(root, "file/none.jpg").getPath())).getResponseCode());
        File outside = new File(root.getParentFile(), "secret.txt");
        Files.write(outside.toPath(), "secret".getBytes());
        assertEquals(400, open(LelinkHttpServer.buildLocalUrl(root + "/../secret.txt")).getResponseCode());
    }

    private static HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
