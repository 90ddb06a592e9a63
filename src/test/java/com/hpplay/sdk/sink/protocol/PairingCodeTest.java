package com.hpplay.sdk.sink.protocol;

import static com.hpplay.sdk.sink.Sender.record;
import static com.hpplay.sdk.sink.Sender.send;
import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** liblelink's pairing-code reports (500 show, 501 dismiss) reach the app's IAuthCodeCallback. */
@RunWith(RobolectricTestRunner.class)
public class PairingCodeTest {
    @Test
    public void nativeCodeIsShownThenDismissed() throws Exception {
        LelinkCast cast = startCast("Room 46", new CopyOnWriteArrayList<>());
        List<List<Object>> codes = new CopyOnWriteArrayList<>();
        cast.setAuthCodeCallback(record(IAuthCodeCallback.class, codes));
        OutParameters code = new OutParameters();
        code.what = Bridge.WHAT_AUTHCODE_START;
        send(code); // an empty code shows nothing
        assertTrue(codes.isEmpty());
        code.pinCode = "4821";
        send(code);
        code.what = Bridge.WHAT_AUTHCODE_STOP;
        send(code);
        assertEquals(Arrays.asList(Arrays.asList("onShowAuthCode", "4821", 15000),
                Collections.singletonList("onDismissAuthCode")), codes);
    }
}
