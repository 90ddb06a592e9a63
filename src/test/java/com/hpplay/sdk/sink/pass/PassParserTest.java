/*
 * Checks that a harass code a sender types reaches the controller behind the connect prompt as
 * pass-through message 47. The receiver is started so that a new sender needs the remote's allow.
 * A cast then starts TipActivity, which the test finds among the started intents and launches. The
 * code is passed on a separate thread, and the test waits for the controller's log of the match.
 */
package com.hpplay.sdk.sink.pass;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.TipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassParserTest {

    @Test
    public void senderHarassCodeReachesConnectPrompt() throws Exception {
        Sender.startReceiver("Room 8808", 2, 101); // 2: a new sender needs the remote's allow; 101: on the local network
        Sender.send(Sender.cast("s1", "http://127.0.0.1:9/a.jpg", 103));
        Intent prompt = null;
        // Drains every started intent and keeps the last TipActivity one, so other activities
        // started by the cast don't hide it.
        for (Intent next; (next = shadowOf(Sender.app()).getNextStartedActivity()) != null; ) {
            if (TipActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompt = next;
            }
        }
        assertNotNull("no prompt", prompt);
        Robolectric.buildActivity(TipActivity.class, prompt).setup();
        // message 47: the code the user typed on the sender
        Thread sender = new Thread(() -> Sender.bridge().notifyPassThroughData("s1-uid", "s1",
                "L[[[[[{\"manifestType\":47,\"handler\":2,\"cuid\":\"s1-uid\"}]]]]]LL[[[[[{\"code\":\"1234\"}]]]]]L"));
        sender.start();
        sender.join();
        Sender.awaitLog("PT_HarassController", "matchCode,code 1234");
    }
}
