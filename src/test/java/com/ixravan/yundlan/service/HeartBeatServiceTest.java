/*
 * Drives HeartBeatService against a local WebSocket server stub on Api.BASE_IP, port 1238. setUp
 * fixes the fingerprint and room, creates the service, and waits up to 10 s for it to connect;
 * tearDown destroys the service before closing the server. The tests read what the service sent
 * through server.received and push commands, fingerprints and upgrades through the server. They
 * then use await to wait for broadcasts, process kills, log lines or started activities, which
 * come from the service's own threads.
 */
package com.ixravan.yundlan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubs.servers.HeartBeatServer;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HeartBeatServer server;
    private ServiceController<HeartBeatService> service;

    @Before
    public void setUp() throws Exception {
        SPUtils.getInstance().clear();
        ShadowProcess.clearKilledProcesses();
        // These are the values the first report must carry.
        MyApp.setFingerprint("fp-1");
        MyApp.setRoomNumber("8808");
        server = new HeartBeatServer(Api.BASE_IP, 1238);
        service = Robolectric.buildService(HeartBeatService.class).create();
        // setUp fails if no connection arrives within 10 s, so every test starts with a live
        // socket.
        assertNotNull("the service did not connect", server.connected.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy(); // closes its WebSocket
        server.close();
    }

    @Test
    public void reportsAndTakesServerCommand() throws Exception {
        // The first message with a room key is the report; it holds the room, the fingerprint, and
        // the device MAC under data.
        JSONObject report = nextReceived("room");
        assertEquals("8808", report.getString("room"));
        assertEquals("fp-1", report.getString("fingerprint"));
        assertEquals(MyApp.getDeviceMac(), report.getJSONObject("data").getString("mac"));

        server.sendCommand("confirm_launch", "11:22:33:44:55:66");
        // The confirm_launch command makes the service broadcast an authentication request
        // carrying the MAC.
        Intent confirm = await(() -> lastBroadcast(ConstantValue.ACTION_PROJECTION_AUTHENTICATION));
        assertEquals("11:22:33:44:55:66", confirm.getStringExtra(ConstantValue.MAC));
    }

    @Test
    public void confirmDialogResultGoesBackToServer() throws Exception {
        nextReceived("room"); // the report sent on connecting
        for (boolean allowed : new boolean[]{true, false}) {
            app.sendBroadcast(new Intent(ConstantValue.ACTION_PROJECTION_AUTHENTICATION_RESULT)
                    .putExtra(ConstantValue.PROJECTION_RESULT, allowed).putExtra(ConstantValue.MAC, "phone-mac"));
            // Delivers the result broadcast to the service's receiver on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The reply has method confirm_launch, the MAC as param, and the yes or no answer as
            // data.
            JSONObject reply = nextReceived("method");
            assertEquals("confirm_launch", reply.getString("method"));
            assertEquals("phone-mac", reply.getString("param"));
            assertEquals(allowed, reply.getBoolean("data"));
        }
    }

    @Test
    public void changedFingerprintRelaunchesApp() throws Exception {
        server.sendFingerprint("fp-2");
        // await needs a non-null value, so false is mapped to null to keep waiting.
        await(() -> ShadowProcess.wasKilled(Process.myPid()) ? true : null);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ixravan.yundlan.LaunchActivity", relaunch.getComponent().getClassName());
        // Exactly one activity was started: the relaunch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void upgradeInstallsOnlyWhenMd5Matches() throws Exception {
        byte[] apk = "new version of the app".getBytes();
        // The file is named after the package with .apk, in the app's files directory.
        File file = new File(app.getFilesDir(), "com.example.upgrade.apk");

        // With an MD5 that differs from the bytes' own, the service logs the mismatch, keeps no
        // file, and starts no installer.
        server.sendUpgrade("com.example.upgrade", 2, apk, "0123456789ABCDEF0123456789ABCDEF");
        await(() -> ShadowLog.getLogsForTag("HeartBeatService").stream()
                .anyMatch(log -> log.msg.startsWith("download Apk md5 mismatch")) ? true : null);
        assertFalse(file.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the correct MD5 of the same bytes, the service starts an ACTION_VIEW install intent
        // with the APK MIME type.
        server.sendUpgrade("com.example.upgrade", 2, apk, EncryptUtils.encryptMD5ToString(apk));
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(file.exists());
    }

    @Test
    public void upgradeApkWithSpaceInNameIsOpenedToTheInstaller() throws Exception {
        byte[] apk = "new version of the app".getBytes();
        // The space in the package name goes into the file name unchanged.
        File file = new File(app.getFilesDir(), "com.example.new upgrade.apk");

        server.sendUpgrade("com.example.new upgrade", 2, apk, EncryptUtils.encryptMD5ToString(apk));
        await(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(file.canExecute()); // chmod 777, as for any other name
    }

    /** the next text the server received that has the key (the service also reports every minute) */
    private JSONObject nextReceived(String key) throws Exception {
        // Skips messages without the key, such as the periodic reports. Each poll waits up to 15
        // s, and a timeout fails the test.
        while (true) {
            String text = server.received.poll(15, TimeUnit.SECONDS);
            assertNotNull("nothing received", text);
            JSONObject json = new JSONObject(text);
            if (json.has(key)) {
                return json;
            }
        }
    }

    private Intent lastBroadcast(String action) {
        // Returns the earliest matching broadcast, which is enough when only one is sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** runs the main looper until the value is there (the WebSocket and downloads run on their own threads) */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Allows up to 15 s of wall time. Each round idles 100 ms of looper time and sleeps 20 ms
        // for real.
        long end = System.currentTimeMillis() + 15000;
        T result;
        while ((result = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return result;
    }
}
