package com.hpplay.sdk.sink.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A sender's mirror in the default surface mode, with the calls liblelink makes on the MirrorPlayer from its own thread. */
@RunWith(RobolectricTestRunner.class)
public class MirrorPlayerTest {

    @Test
    public void mirrorPlaysTheSessionsFramesUntilTheSenderStops() {
        Sender.startReceiver("Room 8808");
        List<String> frames = new CopyOnWriteArrayList<>();
        // the app's frame callback (setOption LEBO_OPTION_8 past the feature check)
        Session.getInstance().mFrameCallback = new IFrameCallback() {
            public void onVideoFrame(String key, VideoFrame frame) {
                frames.add(key + " video " + frame.rawData.width + "x" + frame.rawData.height);
            }

            public void onAudioFrame(String key, AudioFrame frame) {
                frames.add(key + " audio " + frame.length);
            }

            public void onOutputScreenData(int type, int width, int height, byte[] data) {
            }
        };
        try {
            OutParameters cast = mirror("m1");
            Activity screen = play(cast);
            MirrorPlayer player = player();
            SurfaceView surface = Sender.views(screen, SurfaceView.class).get(0);
            Sender.fromLiblelink(() -> player.onNotifyFromNative(2, 1280, 720)); // the stream's size
            Sender.await("picture at 16:9", () -> surface.getWidth() > 0 && surface.getWidth() * 9 == surface.getHeight() * 16);
            Sender.fromLiblelink(() -> {
                player.onVideoFrameFromNative(new byte[1280 * 720 * 3 / 2], 1280 * 720 * 3 / 2, 40, 1280, 720);
                player.onAudioFrameFromNative(new byte[4096], 4096, 40);
            });
            assertEquals(List.of("m1-2-102-m1-url video 1280x720", "m1-2-102-m1-url audio 4096"), frames);

            OutParameters stop = cast.clone();
            stop.what = Bridge.WHAT_CONTROL_STOPPED;
            Sender.send(stop);
            Sender.await("mirror screen closed", screen::isFinishing);
            Sender.fromLiblelink(() -> player.onVideoFrameFromNative(new byte[16], 16, 80, 1280, 720)); // a late frame
            assertEquals(2, frames.size());
        } finally {
            Session.getInstance().mFrameCallback = null;
        }
    }

    /** the sender's cursor, raw RGBA pixels from liblelink, shows over the mirror at its size */
    @Test
    public void mirrorShowsTheSendersCursor() {
        Sender.startReceiver("Room 8809");
        Activity screen = play(mirror("m2"));
        Sender.fromLiblelink(() -> player().onMouseImageFromNative(new byte[16 * 24 * 4], 16 * 24 * 4, 16, 24));
        Sender.await("cursor shown", () -> Sender.views(screen, ImageView.class).stream().anyMatch(view ->
                view.getDrawable() instanceof BitmapDrawable && view.getLayoutParams().width == 16
                        && view.getLayoutParams().height == 24
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 24));
    }

    /** a sender's mirror cast of a session: video, cast type 2 */
    public static OutParameters mirror(String session) {
        OutParameters cast = Sender.source(session);
        cast.what = Bridge.WHAT_SERVER_CAST;
        cast.urlID = session + "-url";
        cast.castType = Bridge.CASTTYPE_MIRROR;
        cast.mimeType = Bridge.MIMETYPE_VIDEO;
        return cast;
    }

    /** the sender mirrors; the mirror screen opens and gets its surface, until the mirror plays */
    public static Activity play(OutParameters mirror) {
        Sender.send(mirror);
        Activity screen = Sender.open(BusinessActivity.class);
        Sender.surface(screen);
        Sender.await("mirror plays", () -> player() != null && player().isPlaying());
        return screen;
    }

    public static MirrorPlayer player() {
        AbsPlayerView view = UILife.getInstance().getPlayerView();
        return view != null && view.getMediaPlayer() instanceof MirrorPlayer ? (MirrorPlayer) view.getMediaPlayer() : null;
    }
}
