package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.util.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The preempt prompt (TipActivity) shows the SDK's texts from its assets, hpplay/en/strings.properties. */
@RunWith(RobolectricTestRunner.class)
public class PreemptPromptTest {

    @Test
    public void secondSenderGetsPromptWithLabelsAndCountdown() {
        Sender.startReceiver("Room 8808", 2, 101); // LAN casts (101) in mode 2: a new sender waits for the remote's allow
        Sender.send(Sender.cast("s1", "http://127.0.0.1:9/a.jpg", 103));
        Sender.send(Sender.cast("s2", "http://127.0.0.1:9/b.jpg", 103));
        Intent prompt = null; // the last prompt started: the second sender's
        for (Intent next; (next = shadowOf(Sender.app()).getNextStartedActivity()) != null; ) {
            if (TipActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompt = next;
            }
        }
        assertNotNull("no prompt", prompt);
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, prompt).setup().get();
        assertEquals(Arrays.asList("Phone s2", "requests connecting your device 15S", "Allow", "Refuse", "Allow this time",
                "Always allow", "Refuse this time", "Add to blacklist"),
                Sender.views(tip, TextView.class).stream().map(view -> view.getText().toString()).collect(Collectors.toList()));
        assertNotNull(Resource.getImageDrawable("menu_select")); // the player menu's selected row, from hpplay/en
    }
}
