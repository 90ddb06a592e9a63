/*
 * Checks that a cast video still starts playing when its patch-ad request goes to a local socket
 * that accepts the connection but never replies. The test points CloudAPI.sADSSP at that socket,
 * gives the shadow player media info for the URL, sends the cast, hands the opened
 * BusinessActivity a surface and waits for UILife's video player to play; finally restores the old
 * ad address for later tests in the sandbox.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.protocol.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ADProcessorTest {

    @Test
    public void videoPlaysWhenTheAdServerNeverAnswers() throws Exception {
        Sender.startReceiver("Room 8808");
        // the video's patch ad is asked of an ad server on this machine that takes the request and never answers
        String adServer = CloudAPI.sADSSP;
        // Port 0 picks a free port, and the backlog of 5 lets the ad request connect without the
        // test ever calling accept, so the request gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            CloudAPI.sADSSP = "http://127.0.0.1:" + silent.getLocalPort() + "/ad";
            String url = "http://127.0.0.1:8/ad1.mp4";
            // ShadowMediaPlayer prepares only data sources with registered media info: here a
            // 60000 ms duration and a 10 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
            Sender.send(Sender.cast("ad1", url, Bridge.MIMETYPE_VIDEO));
            Sender.surface(Sender.open(BusinessActivity.class));
            Sender.await("video plays", () -> UILife.getInstance().getVideoMediaPlayer() != null
                    && UILife.getInstance().getVideoMediaPlayer().isPlaying());
        } finally {
            CloudAPI.sADSSP = adServer;
        }
    }
}
