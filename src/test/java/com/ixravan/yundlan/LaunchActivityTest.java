package com.ixravan.yundlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;
import com.tcl.customerapi.ICustomerApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import stubs.servers.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NanoHTTPD server;

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void refusedDeviceEndsOnUnauthorizedScreen() throws Exception {
        VerifyServer verify = new VerifyServer(Api.BASE_IP, URI.create(Api.BASE_URL).getPort());
        server = verify;
        MyApp.setSn("SN-1");
        LaunchActivity launch = launch();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UnauthorizedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        UnauthorizedActivity unauthorized = Robolectric.buildActivity(UnauthorizedActivity.class, next).setup().get();
        assertEquals("设备MAC：" + MyApp.getDeviceMac(), text(unauthorized.findViewById(R.id.tv_device_mac)));

        // the request's data: AES/CBC of {mac, sn, fingerprint}, Base64 with '=' '+' '/' swapped for '.' '*' '-'
        String data = verify.requests.get(0).replace('.', '=').replace('*', '+').replace('-', '/');
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(app.getString(R.string.auth_key).getBytes(), "AES"),
                new IvParameterSpec(app.getString(R.string.auth_iv).getBytes()));
        JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT))));
        assertEquals(MyApp.getDeviceMac(), json.getString("mac"));
        assertEquals("SN-1", json.getString("sn"));
        assertEquals("12345", json.getString("fingerprint"));
    }

    @Test
    public void noNetworkShowsMessageAfterTenSeconds() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchActivity launch = launch();
        TextView message = launch.findViewById(R.id.tv_verify_exception);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.GONE, message.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("网络不可用，请检查网线或WIFI设置！", text(message));
    }

    @Test
    public void firstServerDownAsksAlternateServer() throws Exception {
        VerifyServer alternate = new VerifyServer(Api.BASE_IP, URI.create(Api.ALTERNATE_URL).getPort());
        server = alternate;
        launch();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1, alternate.requests.size());
        assertEquals(UnauthorizedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bothServersDownWithoutCacheShowsError() throws Exception {
        TextView message = launch().findViewById(R.id.tv_verify_exception);
        runUntil(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(text(message), text(message).startsWith("请求认证异常："));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyNotJsonOrUnknownCodeShowsItsText() throws Exception {
        assertEquals("获取数据异常！MAC=" + MyApp.getDeviceMac(), messageFor("<html>busy</html>"));
        server.stop();
        assertEquals("获取数据异常，code=500, MAC=" + MyApp.getDeviceMac(), messageFor("{\"code\":500,\"msg\":\"error\"}"));
    }

    @Test
    public void tclDeviceTakesMacFromCustomerService() throws Exception {
        ShadowBuild.setBrand("TCL");
        Intent intent = new Intent("action.tvcustomer.api").setPackage("com.tcl.customerapi");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.tcl.customerapi", "CustomerService"), new ICustomerApi.Stub() {
                    @Override
                    public String getMac() {
                        return "AA:BB:CC:00:11:22";
                    }
                });
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AA:BB:CC:00:11:22", SPUtils.getInstance().getString(ConstantValue.DEVICE_MAC));
        assertEquals("AA:BB:CC:00:11:22", MyApp.getDeviceMac());
    }

    private String messageFor(String reply) throws Exception {
        server = new NanoHTTPD(Api.BASE_IP, URI.create(Api.BASE_URL).getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/json", reply);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        TextView message = launch().findViewById(R.id.tv_verify_exception);
        runUntil(() -> message.getVisibility() == View.VISIBLE);
        return text(message);
    }

    /** as the system does, a sticky network broadcast, then the launch */
    private LaunchActivity launch() {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** moves the main looper's clock on while the real network answers */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
