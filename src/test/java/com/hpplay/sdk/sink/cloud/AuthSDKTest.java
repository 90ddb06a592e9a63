package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.ixravan.yundlan.constant.ConstantValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.servers.SdkAuthServer;

/** The SDK's auth server (its stand-in on this machine, where yundlan.cloud.host points CloudAPI) refuses the receiver. */
@RunWith(RobolectricTestRunner.class)
public class AuthSDKTest {

    @Test
    public void refusalHoldsBackCastsWithTheServersTip() throws Exception {
        SdkAuthServer auth = new SdkAuthServer(System.getProperty("yundlan.cloud.host"), 80,
                Map.of(ConstantValue.APP_ID, ConstantValue.APP_SECRET));
        try {
            Sender.startReceiver("Room 17");
            Sender.awaitLog("AbstractLelinkHelper", "onAuthSDK status: 2");
            Sender.send(Sender.cast("s1", "http://127.0.0.1:9/a.mp4", 102));
            assertEquals(SdkAuthServer.TIP, ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowLog.getLogsForTag("Dispatcher").stream().anyMatch(log -> log.msg.contains("auth failed")));
            assertTrue(ServerTaskManager.getInstance().isServerStarted());
        } finally {
            auth.stop();
        }
    }

    @After
    public void endProcess() throws Exception {
        // the refusal is the SDK's static state, and later test classes share this sandbox: as at a process start
        Field failed = AuthSDK.class.getDeclaredField("isAuthFailed");
        failed.setAccessible(true);
        failed.setBoolean(null, false);
    }
}
