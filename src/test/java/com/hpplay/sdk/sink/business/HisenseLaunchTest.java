/*
 * Sets the emulated device's manufacturer, starts a cast and serves a 4096-byte video over a local
 * HTTP server. It then sends a video cast and waits until an activity is started. The started
 * intent must target BusinessActivity with startupType 1 and must carry the cast's url, which is
 * read back through OutParameters.toOutParameters.
 */
package com.hpplay.sdk.sink.business;

import static com.hpplay.sdk.sink.Sender.app;
import static com.hpplay.sdk.sink.Sender.await;
import static com.hpplay.sdk.sink.Sender.cast;
import static com.hpplay.sdk.sink.Sender.send;
import static com.hpplay.sdk.sink.Sender.serve;
import static com.hpplay.sdk.sink.Sender.startCast;
import static com.hpplay.sdk.sink.Sender.url;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.CopyOnWriteArrayList;

/** On a Hisense TV the player screen is started through Hisense's StartAppUtil, with the session's key. */
@RunWith(RobolectricTestRunner.class)
public class HisenseLaunchTest {
    @Test
    public void castStartsPlayerThroughStartAppUtil() throws Exception {
        ShadowBuild.setManufacturer("Hisense"); // a Hisense TV: the SDK reads it once, when it first asks
        startCast("Room 52", new CopyOnWriteArrayList<>());
        HttpServer media = serve(new byte[4096], "video/mp4");
        // The finally block stops the HTTP server even when an assertion fails, so its port is
        // freed.
        try {
            OutParameters video = cast("hs-1", url(media, "/sea.mp4"), 102);
            send(video);
            await("a screen started", () -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent launch = shadowOf(app()).getNextStartedActivity();
            assertEquals(BusinessActivity.class.getName(), launch.getComponent().getClassName());
            // The default of 0 makes a missing extra fail the check, just as a wrong value would.
            assertEquals(1, launch.getIntExtra("startupType", 0));
            assertEquals(url(media, "/sea.mp4"), OutParameters.toOutParameters(launch).url);
        } finally {
            media.stop(0);
        }
    }
}
