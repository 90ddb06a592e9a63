/*
 * Runs the projection screens under Robolectric with the extras LaunchActivity would send. start()
 * builds each activity from a ProjectionScreen made by data() plus a mode, then waits until the
 * SDK logs that its load has ended. The assertions read the views, the broadcasts the application
 * recorded, and the SDK's log lines. awaitLog alternates main-looper idling with real sleeps
 * because the SDK works on its own threads. idle() moves the shadow clock one second per step, so
 * the screens' per-second countdown messages fire in order.
 */
package com.ixravan.yundlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.hpplay.sdk.sink.business.DaemonService;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.store.Session;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import stubs.servers.VerifyServer;

/** The screens LaunchActivity starts behind the licence check, each started as LaunchActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionScreensTest {
    /**
     * Any URL serves as the QR content. The short-link test expects it back as the start of the
     * redirect target, and the countdown test appends digits to it to make a different code.
     */
    private static final String QR = "http://127.0.0.1/cast?code=1234";
    /**
     * Its shadow records broadcasts, started activities and granted permissions for the whole
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts from empty preferences so that no test sees values another test saved.
        SPUtils.getInstance().clear();
        // wasKilled is checked in privateScreenShowsDataQrAndDescription, and a kill recorded by
        // an earlier test would otherwise satisfy it.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void stepScreenShowsDataAndQrAndStartsReceiver() {
        // the SDK binds its DaemonService: Robolectric hands it the service's own binder
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        Intent bind = new Intent(app, DaemonService.class);
        // Registers the service's binder for the intent the SDK binds with. It is registered
        // before the screen starts, so the bind made during setup finds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), daemon.onBind(bind));
        StepProjectionScreenActivity step = start(StepProjectionScreenActivity.class, 2, data(3, 1)).get();
        // start() already waited for the SDK load; this waits until the receiver service reports
        // onStart.
        awaitLog("AbstractLelinkHelper", "onStart service");
        assertEquals("Hotel-8808", text(step, R.id.tv_wifi_name));
        assertEquals("87654321", text(step, R.id.tv_wifi_pwd));
        assertEquals("Room 8808", text(step, R.id.tv_device_name));
        // Called directly, as the SDK callback would be, so the QR drawable and the countdown
        // appear without a real code.
        step.onDirectionQRReady(QR);
        assertNotNull(((ImageView) step.findViewById(R.id.iv_qr_code)).getDrawable());
        // The countdown starts at 300, the same value data() sets as expiration_time.
        assertEquals("300秒", text(step, R.id.tv_scan_countdown));
    }

    @Test
    public void qrCountdownRunsOutAndRestartsWithNewQr() {
        StepProjectionScreenActivity step = start(StepProjectionScreenActivity.class, 2, data(4, 1)).get();
        step.onDirectionQRReady(QR);
        // 100 one-second steps take the countdown from 300 to 200.
        idle(Duration.ofSeconds(100));
        assertEquals("200秒", text(step, R.id.tv_scan_countdown));
        idle(Duration.ofSeconds(200));
        // After 300 seconds in all, the display reaches 0.
        assertEquals("0秒", text(step, R.id.tv_scan_countdown));
        idle(Duration.ofSeconds(5));
        // Five more seconds leave it at 0, so the countdown does not restart by itself.
        assertEquals("0秒", text(step, R.id.tv_scan_countdown));
        step.onDirectionQRReady(QR + "5678"); // the refreshed code
        // A new code resets the countdown to the full 300.
        assertEquals("300秒", text(step, R.id.tv_scan_countdown));
    }

    @Test
    public void confirmDialogSendsAllowOrRefuse() {
        start(StepProjectionScreenActivity.class, 2, data(3, 1));
        // The first pass allows phone-1 and the second refuses phone-2. Each pass checks the
        // dialog text, that the click closes the dialog, and the result broadcast.
        for (boolean allow : new boolean[]{true, false}) {
            String mac = allow ? "phone-1" : "phone-2";
            app.sendBroadcast(new Intent(ConstantValue.ACTION_PROJECTION_AUTHENTICATION).putExtra(ConstantValue.MAC, mac));
            // idle(Duration.ZERO) only runs pending main-looper work, which delivers the broadcast
            // to the screen's receiver that opens the dialog.
            idle(Duration.ZERO);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("有一台新设备(" + mac + ")请求连接\n是否允许?(30S)",
                    ((TextView) dialog.findViewById(R.id.tv_confirmation_text)).getText().toString());
            dialog.findViewById(allow ? R.id.tv_allow : R.id.tv_refuse).performClick();
            assertFalse(dialog.isShowing());
            Intent result = lastBroadcast(ConstantValue.ACTION_PROJECTION_AUTHENTICATION_RESULT);
            assertEquals(mac, result.getStringExtra(ConstantValue.MAC));
            // The default !allow makes a missing extra fail this assertion in both passes.
            assertEquals(allow, result.getBooleanExtra(ConstantValue.PROJECTION_RESULT, !allow));
        }
        // unanswered, it closes after 30 s
        app.sendBroadcast(new Intent(ConstantValue.ACTION_PROJECTION_AUTHENTICATION).putExtra(ConstantValue.MAC, "phone-3"));
        idle(Duration.ZERO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 29 one-second steps take the seconds in the text from 30 down to 1.
        idle(Duration.ofSeconds(29));
        assertEquals("有一台新设备(phone-3)请求连接\n是否允许?(1S)",
                ((TextView) dialog.findViewById(R.id.tv_confirmation_text)).getText().toString());
        // The thirtieth second closes the dialog without an answer.
        idle(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modeChoosesHowWifiIsOpened() {
        // 3: the four-in-one box opens the Wi-Fi when asked by broadcast, and closes it with the screen
        ActivityController<StepProjectionScreenActivity> box = start(StepProjectionScreenActivity.class, 3, data(3, 1));
        // The wifi.on broadcast carries the SSID and password from the data as the name and pwd
        // extras.
        Intent on = lastBroadcast("com.ixravan.yundlan.dlan.wifi.on");
        assertEquals("Hotel-8808", on.getStringExtra("name"));
        assertEquals("87654321", on.getStringExtra("pwd"));
        // Destroying the controller runs onDestroy, which sends wifi.off.
        box.destroy();
        assertEquals("off", lastBroadcast("com.ixravan.yundlan.dlan.wifi.off").getStringExtra("status"));
        // 1: the TV opens its own hotspot, if it may change the Wi-Fi
        shadowOf(app).getBroadcastIntents().clear();
        start(SimpleProjectionScreenActivity.class, 1, data(2, 1));
        // Without CHANGE_WIFI_STATE, no hotspot status broadcast is sent.
        assertNull(lastBroadcast(ConstantValue.ACTION_WIFI_AP_STATUS));
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        // The same start after granting the permission does send it.
        start(SimpleProjectionScreenActivity.class, 1, data(2, 1));
        assertNotNull(lastBroadcast(ConstantValue.ACTION_WIFI_AP_STATUS));
        // 2: the phone scans, nothing opens
        shadowOf(app).getBroadcastIntents().clear();
        start(SimpleProjectionScreenActivity.class, 2, data(2, 1));
        assertNull(lastBroadcast(ConstantValue.ACTION_WIFI_AP_STATUS));
        assertNull(lastBroadcast("com.ixravan.yundlan.dlan.wifi.on"));
    }

    @Test
    public void fourInOneScreenLeftWithinTenSecondsStartsNoReceiver() {
        // Destroyed right after setup, before the 10 seconds the box waits to start the receiver.
        start(StepProjectionScreenActivity.class, 3, data(3, 1)).destroy();
        idle(Duration.ofSeconds(10));
        // No startServer line from the SDK helper means the delayed start did not run once the
        // screen was gone.
        assertTrue(ShadowLog.getLogsForTag("AbstractLelinkHelper").stream().noneMatch(log -> log.msg.startsWith("startServer")));
    }

    @Test
    public void simpleScreenShowsDataAndQrAndTakesHiddenCode() {
        SimpleProjectionScreenActivity simple = start(SimpleProjectionScreenActivity.class, 2, data(2, 2)).get();
        assertEquals("手机连接酒店网络：Hotel-8808", text(simple, R.id.tv_wifi_name));
        assertEquals("网络密码：87654321", text(simple, R.id.tv_wifi_pwd));
        assertEquals("搜索设备名称：Room 8808", text(simple, R.id.tv_device_name));
        assertEquals("当前版本：1.0(扫码付费版)", text(simple, R.id.tv_app_version));
        simple.onDirectionQRReady(QR);
        assertNotNull(((ImageView) simple.findViewById(R.id.iv_qr_code)).getDrawable());
        // Six D-pad presses alternating left and right; after the last one the screen starts
        // UnauthorizedActivity.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            simple.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals(UnauthorizedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateScreenShowsDataQrAndDescription() {
        ProjectionScreen data = data(1, 1);
        data.isShowBtn = true;
        // background_img comes back below as the imageUrl extra of the description screen.
        data.background_img = "http://127.0.0.1/bg.png";
        PrivateProjectionScreenActivity screen = start(PrivateProjectionScreenActivity.class, 2, data).get();
        assertEquals("Wi-Fi：Hotel-8808", text(screen, R.id.tv_net_name));
        assertEquals("密码：87654321", text(screen, R.id.tv_net_pwd));
        assertEquals("请选择智能电视投屏(Room 8808)设备，开始投屏", text(screen, R.id.tv_desc_4));
        // The scan hint stays hidden until a QR code is ready.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_scan).getVisibility());
        screen.onDirectionQRReady(QR);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_scan).getVisibility());

        screen.findViewById(R.id.btn_projection_desc).performClick();
        Intent desc = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/bg.png", desc.getStringExtra("imageUrl"));
        // Builds the description activity from the captured intent, as the system would start it.
        ProjectionScreenDescActivity description = Robolectric.buildActivity(ProjectionScreenDescActivity.class, desc).setup().get();
        description.findViewById(R.id.btn_relaunch).performClick();
        assertEquals("123456", MyApp.getFingerprint());
        // Relaunch leaves fingerprint 123456 set, kills this process (as recorded by
        // ShadowProcess) and starts LaunchActivity again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiScreenShowsDataAndQr() {
        // Mode 3 with screen_type 1: the Wi-Fi screen also sends wifi.on with the hotel SSID.
        WifiProjectionScreenActivity wifi = start(WifiProjectionScreenActivity.class, 3, data(1, 1)).get();
        assertEquals("手机连接Wi-Fi：Hotel-8808", text(wifi, R.id.tv_wifi_name));
        assertEquals("Wi-Fi密码：87654321", text(wifi, R.id.tv_wifi_pwd));
        assertEquals("搜索设备名称：Room 8808", text(wifi, R.id.tv_device_name));
        assertEquals("Hotel-8808", lastBroadcast("com.ixravan.yundlan.dlan.wifi.on").getStringExtra("name"));
        wifi.onDirectionQRReady(QR);
        assertNotNull(((ImageView) wifi.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void wifiScreenHandsSdkCustomSettingWithUrls() {
        // Binding this subclass in place of DaemonService lets the test read back the options the
        // app hands the SDK.
        OptionsDaemon daemon = Robolectric.buildService(OptionsDaemon.class).create().get();
        Intent bind = new Intent(app, DaemonService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), daemon.onBind(bind));
        start(WifiProjectionScreenActivity.class, 3, data(1, 1));
        // The setting is read only after the receiver has started.
        idle(Duration.ofSeconds(10)); // the four-in-one box starts the receiver 10 s after the Wi-Fi
        awaitLog("AbstractLelinkHelper", "onStart service");
        // The first value the app passed for option 393283 is read as its CustomSetting.
        CustomSetting setting = (CustomSetting) daemon.options.get(393283)[0];
        assertEquals("http://www.hpplay.com.cn", setting.redirectUrl);
        assertEquals("http://www.baidu.com", setting.errorUrl);
        // where the SDK's feature control (feature.dat, not issued here) leads once passed: the session keeps it
        Session.getInstance().setCustomerSetting(setting);
        // assertSame shows the session hands back the very object it was given.
        assertSame(setting, Session.getInstance().getCustomSetting());
    }

    @Test
    public void stepScreenShowsShortLinkThatLeadsToQr() throws Exception {
        // The stub server listens on the host and port of Api.BASE_URL, so the screen's short-link
        // request reaches it. The finally block stops it even when an assertion fails.
        VerifyServer server = new VerifyServer(Api.BASE_IP, URI.create(Api.BASE_URL).getPort());
        try {
            StepProjectionScreenActivity step = start(StepProjectionScreenActivity.class, 2, data(3, 1)).get();
            step.onDirectionQRReady(QR);
            // Waits for the screen's log of the short-link result before reading the link text.
            awaitLog("StepProjectionScreen", "短域名请求结果");
            HttpURLConnection link = (HttpURLConnection) new URL(text(step, R.id.tv_projection_url)).openConnection();
            // Redirects are not followed, so the 301 and its Location header can be checked.
            link.setInstanceFollowRedirects(false);
            assertEquals(301, link.getResponseCode());
            // The target is the QR code plus timeliness 300 (the expiration_time), the device MAC,
            // and sn SN-1 from data().
            assertEquals(QR + "?timeliness=300&mac=" + MyApp.getDeviceMac() + "&sn=SN-1", link.getHeaderField("Location"));
        } finally {
            server.stop();
        }
    }

    /** the SDK's service as the system binds it, keeping the options the app hands it */
    public static class OptionsDaemon extends DaemonService {
        /**
         * Keeps the last values for each option id. The map is concurrent because setOption can
         * run on SDK threads while the test reads it.
         */
        final Map<Integer, Object[]> options = new ConcurrentHashMap<>();

        @Override
        public Object setOption(int option, Object... values) {
            // Records the values, then passes the call through so the SDK behaves as it would with
            // the plain service.
            options.put(option, values);
            return super.setOption(option, values);
        }
    }

    /**
     * Fixed hotel data in which only screen_type and auth_type vary between tests. The
     * expiration_time of 300 is the countdown start and the timeliness seen above.
     */
    private static ProjectionScreen data(int screenType, int authType) {
        ProjectionScreen data = new ProjectionScreen();
        data.sn = "SN-1";
        data.name = "Room 8808";
        data.wifi_name = "Hotel-8808";
        data.wifi_password = "87654321";
        data.screen_type = screenType;
        data.auth_type = authType;
        data.expiration_time = 300;
        return data;
    }

    /** as LaunchActivity starts a screen: "mode" and "dataBean" */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, int mode, ProjectionScreen data) {
        Intent intent = new Intent(app, screen).putExtra("mode", mode).putExtra("dataBean", data);
        // setup() takes the activity through create, start and resume to visible before the SDK
        // wait.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        awaitLog("LelinkCastWrapper", "onLoad isSuccess"); // the SDK's load ends within the test
        return controller;
    }

    /** runs the main looper while the SDK's threads work, until the tag logs the text */
    private static void awaitLog(String tag, String text) {
        // Allows up to 20 s of wall time. Each round idles 100 ms of looper time and sleeps 10 ms
        // for real, and once time is up the assertion fails naming the tag and text.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowLog.getLogsForTag(tag).stream().noneMatch(log -> log.msg.contains(text))) {
            assertTrue(tag + " did not log " + text, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(10_000_000); // real time for the SDK's threads
        }
    }

    private Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Searches from the end, so the newest matching broadcast wins when an action was sent
        // more than once; gives null when there is none.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }

    /** the screens count down with a message a second: the clock moves on a second at a time */
    private static void idle(Duration duration) {
        // Runs what is due now first, so Duration.ZERO only delivers pending messages.
        shadowOf(Looper.getMainLooper()).idle();
        // Only whole seconds count, because getSeconds drops fractions: 1.5 s gives one step.
        for (long s = 0; s < duration.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
