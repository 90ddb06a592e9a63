/*
 * Robolectric tests of LelinkCast's lifecycle: start and stop, QR code, local uid, error retries
 * and rejected input. Sender's helpers start the cast and feed it messages, and they record every
 * listener call into calls. Each recorded call is a list whose element 0 is the callback's name,
 * followed by its arguments. Tests filter it by name and poll it with await until the expected
 * calls show up.
 */
package com.hpplay.sdk.sink.api;

import static com.hpplay.sdk.sink.Sender.app;
import static com.hpplay.sdk.sink.Sender.await;
import static com.hpplay.sdk.sink.Sender.record;
import static com.hpplay.sdk.sink.Sender.send;
import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.Settings;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The receiver's start, stop, errors and QR code, through api.LelinkCast and the liblelink stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * A concurrent list, so the test thread can read and filter it while callbacks are still being
     * appended.
     */
    private final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private List<List<Object>> calls(String method) {
        // Keeps the recorded order and returns a new list, so a snapshot taken here does not grow
        // with later calls.
        return calls.stream().filter(call -> call.get(0).equals(method)).collect(Collectors.toList());
    }

    @Test
    public void startsWithItsNameAndStops() throws Exception {
        LelinkCast cast = startCast("Room 42", calls);
        // Element 2 of the first onStart call is the ServerInfo, whose deviceName must match the
        // name given to startCast.
        assertEquals("Room 42", ((ServerInfo) calls("onStart").get(0).get(2)).deviceName);
        // Cleared so that only the onStop calls caused by stopServer are counted.
        calls.clear();
        cast.stopServer();
        await("onStop", () -> calls("onStop").size() == 1);
    }

    @Test
    public void qrCodeCarriesNameAndIp() throws Exception {
        LelinkCast cast = startCast("Room 43", calls);
        List<List<Object>> qr = new CopyOnWriteArrayList<>();
        cast.setQRListener(record(IQRListener.class, qr));
        await("onQRReady", () -> !qr.isEmpty());
        // Element 1 of the first QR callback is the code's text, parsed as a URI so its query
        // parameters can be read.
        Uri code = Uri.parse((String) qr.get(0).get(1));
        assertEquals("Room 43", code.getQueryParameter("deviceName"));
        assertEquals("127.0.0.1", code.getQueryParameter("ip"));
    }

    /** the local uid is the first 8 bytes of the MD5 of the android id and MAC: half of all devices have the top bit set */
    @Test
    public void startsWhereTheDeviceKeysMd5BeginsAbove7() throws Exception {
        String mac = DeviceUtil.getUniqueMc(app());
        int id = 1;
        // Finds the smallest id from 1 whose digest starts with a hex digit of 8 or more. In
        // ASCII, '8', '9' and the letter digits all compare at or above '8', and '0' to '7' below
        // it.
        while (EncryptUtil.md5EncryData(id + mac).charAt(0) < '8') {
            id++;
        }
        // Set before startCast, so the uid the cast reports is derived from this id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "" + id);
        LelinkCast cast = startCast("Room 46", calls);
        String md5 = EncryptUtil.md5EncryData(id + mac);
        // Sixteen hex characters are 8 bytes. parseUnsignedLong takes values above Long.MAX_VALUE,
        // and the mask then clears the top bit. For example, a digest starting 8000000000000001
        // gives 1.
        assertEquals(String.valueOf(Long.parseUnsignedLong(md5.substring(0, 16), 16) & Long.MAX_VALUE),
                cast.getServerInfo().uid);
    }

    /** liblelink's error report restarts the server unseen, 30 times in a row at most; the next one is reported */
    @Test
    public void nativeErrorIsRetriedThenReported() throws Exception {
        startCast("Room 44", calls);
        calls.clear();
        OutParameters error = new OutParameters();
        error.what = Bridge.WHAT_SERVER_ERROR;
        error.extra = -7;
        send(error);
        // Waits for the restart caused by the first error before sending more, so that onStart is
        // counted.
        await("restart", () -> calls("onStart").size() == 1);
        // Together with the first send, this loop sends 30 errors (i runs from 1 to 29), and none
        // may show up as onError or onStop.
        for (int i = 1; i < 30; i++) {
            send(error);
        }
        assertTrue(calls("onError").isEmpty());
        assertTrue(calls("onStop").isEmpty());
        // The 31st error is reported: onError carries 204 at element 2 and the error's extra of -7
        // at element 3.
        send(error);
        assertEquals(Arrays.asList(204, -7), calls("onError").get(0).subList(2, 4));
    }

    @Test
    public void refusesBadInput() throws Exception {
        // A cast that was never started returns -1 from setOption and performAction, and it has no
        // ServerInfo.
        LelinkCast early = new LelinkCast();
        assertEquals(-1, early.setOption(65536, "Room 45"));
        assertEquals(-1, early.performAction(4098));
        assertNull(early.getServerInfo());
        LelinkCast cast = startCast("Room 45", calls);
        // A null name is ignored, so the name from startCast stays.
        cast.changeDeviceName(null);
        assertEquals("Room 45", cast.getServerInfo().deviceName);
        assertEquals(-1, cast.performAction(4100, (Object) null));
    }
}
