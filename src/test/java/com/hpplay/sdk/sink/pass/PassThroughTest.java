package com.hpplay.sdk.sink.pass;

import static com.hpplay.sdk.sink.Sender.await;
import static com.hpplay.sdk.sink.Sender.pass;
import static com.hpplay.sdk.sink.Sender.record;
import static com.hpplay.sdk.sink.Sender.startCast;
import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.sink.api.LelinkCast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pass-through between a sender's app and this app: the sender connects (message 4) and sends its app's message
 * (10000), which IPassCallback gets; the answer and the errors go back through liblelink's send (_sendPassThroughData,
 * logged by Bridge.passThroughLocal as session/data just before it).
 */
@RunWith(RobolectricTestRunner.class)
public class PassThroughTest {
    private final List<List<Object>> received = new CopyOnWriteArrayList<>();

    private LelinkCast connect() throws Exception {
        LelinkCast cast = startCast("Room 50", new CopyOnWriteArrayList<>());
        cast.setPassCallback(record(IPassCallback.class, received));
        pass("pass-1", header(4, 2, "m1"), "{\"sm\":\"\"}");
        awaitSent("\"manifestType\":4"); // the receiver's answer to the connect
        return cast;
    }

    /** waits for liblelink's send of a message on the session that holds the text */
    private static void awaitSent(String text) {
        await("sent " + text, () -> ShadowLog.getLogsForTag("Bridge").stream()
                .anyMatch(log -> log.msg.contains("passThroughLocal, pass-1/") && log.msg.contains(text)));
    }

    private static String header(int type, int handler, String id) {
        return "{\"ver\":1,\"id\":\"" + id + "\",\"manifestType\":" + type + ",\"handler\":" + handler
                + ",\"sessionID\":\"pass-1\",\"cuid\":\"phone-1\"}";
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        LelinkCast cast = connect();
        pass("pass-1", header(10000, 1, "m2"), "{\"appID\":\"10001\",\"data\":{\"text\":\"hello\"}}");
        await("onReceivePassMessage", () -> !received.isEmpty());
        PassBean message = (PassBean) received.get(0).get(1);
        assertEquals(Arrays.asList("pass-1", "m2", "10001"), Arrays.asList(message.passSessionID, message.msgID, message.in.sourceAppID));
        assertEquals("hello", new JSONObject(message.msg).getString("text"));

        PassBean answer = new PassBean();
        answer.passSessionID = message.passSessionID;
        answer.msg = "{\"text\":\"hi\"}";
        answer.in = new PassBean.In();
        answer.in.sourceAppID = "10001";
        answer.in.handler = 1;
        cast.sendPassData(answer);
        awaitSent("{\"appID\":\"10001\",\"data\":\"{\\\"text\\\":\\\"hi\\\"}\"");
    }

    @Test
    public void wrongAppIdIsAnsweredWithItsError() throws Exception {
        connect();
        pass("pass-1", header(10000, 1, "m3"), "{\"appID\":\"99999\",\"data\":{\"text\":\"hello\"}}");
        awaitSent("{\"errorCode\":4,\"error\":\"wrong appID\"");
        assertEquals(0, received.size());
    }
}
