/*
 * Robolectric tests of video casts through BusinessActivity and of the SDK's players. They cover
 * playback, subtitles, moving to the next drama item, errors, loading images, the speed change of
 * the multi-screen player, a refused audio focus and a stop that arrives while an old screen is
 * still closing. video registers a URL on the local address with ShadowMediaPlayer, so playback
 * comes from the registered duration. open sends a cast, opens the screen and creates its surface
 * before playback is checked.
 */
package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.multiple.MultiplePlayerView;
import com.hpplay.sdk.sink.player.HappyDataSource;
import com.hpplay.sdk.sink.player.HappyInnerPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.subtitle.widget.SimpleSubtitleView;
import com.hpplay.sdk.sink.util.DeviceProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCastTest {

    @Test
    public void videoPlaysOncePrepared() {
        Sender.startReceiver("Room 8808");
        open(Sender.cast("v1", video("v1", 60000), 102));
        Sender.await("video plays", () -> UILife.getInstance().getVideoMediaPlayer() != null
                && UILife.getInstance().getVideoMediaPlayer().isPlaying());
    }

    @Test
    public void aSubtitleShowsOverTheVideo() {
        Sender.startReceiver("Room 8808");
        Activity screen = open(Sender.cast("s1", video("s1", 60000), 102));
        Sender.await("video plays", () -> UILife.getInstance().getVideoMediaPlayer() != null
                && UILife.getInstance().getVideoMediaPlayer().isPlaying());
        // The subtitle spans 0 to 60000 ms, the whole 60 s video, so it applies at any position;
        // idle then lets the posted UI work run.
        UILife.getInstance().getPlayController().addSubtitle(new IPlayer.Subtitle("Hello", 0, 60000));
        Sender.idle();
        List<SimpleSubtitleView> shown = Sender.views(screen, SimpleSubtitleView.class);
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).getText().toString());
    }

    @Test
    public void completionPlaysTheNextDramaItem() {
        Sender.startReceiver("Room 8808");
        OutParameters cast = Sender.cast("d1", null, 102);
        // e1 lasts only 1 s, so its completion comes quickly; e2 lasts 60 s, so it is still
        // current when checked.
        cast.urls = new DramaInfo[]{drama("e1", 1000), drama("e2", 60000)};
        open(cast);
        Sender.await("next item", () -> "e2".equals(UILife.getInstance().getCurrentPlayerInfo().dramaID));
        assertEquals(URL + "e2", UILife.getInstance().getCurrentPlayerInfo().getPlayUrl());
    }

    @Test
    public void errorFinishesTheCast() {
        Sender.startReceiver("Room 8808");
        // Setting this data source now throws IOException, so the cast fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL + "bad"), new IOException("unreachable"));
        Activity screen = open(Sender.cast("x1", URL + "bad", 102));
        // Taken while the screen is up; its finish reason is checked once the screen is finishing.
        PlayController play = UILife.getInstance().getPlayController();
        Sender.await("screen finished", screen::isFinishing);
        assertEquals(PlayController.FINISH_ERROR, play.mFinishReason);
    }

    @Test
    public void aNewCastTakesAwayTheLoadingImageOfTheCastItReplaces() {
        Sender.startReceiver("Room 8808");
        // what option 393353 stores once the SDK's feature control lets it through
        PreferenceStore.setLoadingImg("/sdcard/loading.png");
        PreferenceStore.setLoadingImgTime(60000);
        Sender.send(Sender.cast("v1", video("v1", 60000), 102));
        Sender.open(BusinessActivity.class);
        Sender.send(Sender.cast("v2", video("v2", 60000), 102));
        Sender.await("second cast", () -> (URL + "v2").equals(UILife.getInstance().getCurrentPlayerInfo().getPlayUrl()));
        // Only the second cast's loading image may remain beside the loading dialog.
        assertEquals("only the new cast's loading image", 1, loadingImages());
    }

    @Test
    public void multiScreenVideoKeepsPlayingOnItsSystemPlayerAfterASpeedChange() {
        Sender.startReceiver("Room 8808");
        // the multi-screen player of a cast, as MultiplePlayController.loadVideo sets it up
        MultiplePlayerView player = new MultiplePlayerView(Sender.app());
        // A Surface on texture 0 gives the player a target to render to without a real view.
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.setPlayInfo(Sender.cast("m1", video("m1", 60000), 102));
        Sender.await("video plays", player::isPlaying);
        Object systemPlayer = player.getMediaPlayer(); // no ijk library here; this SDK level has the system player's speed
        player.setSpeed(1.5f);
        // Runs 2 s of main-looper time, so any delayed work after the speed change happens before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("plays on", player.isPlaying());
        // assertSame checks identity: the speed change must keep the same player object.
        assertSame("not reopened", systemPlayer, player.getMediaPlayer());
    }

    @Test
    public void happyPlayerReportsASourceItCannotOpen() {
        Sender.startReceiver("Room 8808");
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL + "bad"), new IOException("unreachable"));
        HappyInnerPlayer player = new HappyInnerPlayer(); // the player a plugin gets from PlayerEntity
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(what));
        HappyDataSource source = new HappyDataSource();
        source.url = URL + "bad";
        player.setDataSource(Sender.app(), source);
        // Checked right after setDataSource with no await, so the error must be reported during
        // that call, exactly once and as MEDIA_ERROR_UNKNOWN.
        assertEquals(List.of(IPlayer.MEDIA_ERROR_UNKNOWN), errors);
    }

    @Test
    public void refusedAudioFocusLeavesTheVideoUnstarted() throws IOException {
        Sender.startReceiver("Room 8808");
        // a HuaRenYunTong box (Feature.isHuaRenYunTong), whose start waits for the audio focus
        ReflectionHelpers.setStaticField(DeviceProperties.class, "sManufacturer", "QUALCOMM");
        ReflectionHelpers.setStaticField(DeviceProperties.class, "sMode", "MSM8996 for arm64");
        try {
            shadowOf(Sender.app().getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
            OutParameters cast = Sender.cast("f1", video("f1", 60000), 102);
            LelinkPlayer player = new LelinkPlayer(Sender.app(), cast);
            boolean[] prepared = {false};
            player.setOnPreparedListener(mp -> prepared[0] = true);
            player.setDataSource(cast);
            player.prepareAsync();
            // start is tried only after preparation; with the focus refused it must return false
            // and leave the player stopped.
            Sender.await("prepared", () -> prepared[0]);
            assertFalse(player.start());
            assertFalse(player.isPlaying());
        } finally {
            ReflectionHelpers.setStaticField(DeviceProperties.class, "sManufacturer", "");
            ReflectionHelpers.setStaticField(DeviceProperties.class, "sMode", "");
        }
    }

    @Test
    public void senderStopClosesANewScreenUpBeforeTheOldScreensDestroy() {
        Sender.startReceiver("Room 8808");
        OutParameters first = Sender.cast("q1", video("q1", 60000), 102);
        Sender.send(first);
        Sender.await("a screen started", () -> shadowOf(Sender.app()).peekNextStartedActivity() != null);
        // Builds the activity from the intent the receiver started; setup runs it up to resumed.
        ActivityController<BusinessActivity> old = Robolectric.buildActivity(BusinessActivity.class,
                shadowOf(Sender.app()).getNextStartedActivity()).setup();
        Sender.send(UrlCastTest.control(first, Bridge.WHAT_CONTROL_STOPPED));
        Sender.await("old screen closing", old.get()::isFinishing);
        // a recast while the old screen is slow to go: past Dispatcher's wait the new screen is up before its onDestroy
        OutParameters again = Sender.cast("q2", video("q2", 60000), 102);
        Activity screen = open(again);
        // Destroying the old screen only after the new one is open is the order under test: the
        // old onDestroy must not stop the stop message from closing the new screen.
        old.destroy();
        Sender.send(UrlCastTest.control(again, Bridge.WHAT_CONTROL_STOPPED));
        Sender.await("new screen closed", screen::isFinishing);
    }

    /** the full-screen images beside the loading dialog */
    static int loadingImages() {
        ViewGroup root = (ViewGroup) UILife.getInstance().getLoadingView().getParent();
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // getClass() == excludes subclasses, so only plain ImageViews count, not UrlImageView
            // or other ImageView types.
            count += root.getChildAt(i).getClass() == ImageView.class ? 1 : 0;
        }
        return count;
    }

    static final String URL = "http://127.0.0.1:8/";

    /** a media URL that Robolectric's player plays for the duration */
    static String video(String name, int duration) {
        // MediaInfo takes the duration and a preparation delay, both in milliseconds, so prepare
        // completes 10 ms after the request.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + name), new ShadowMediaPlayer.MediaInfo(duration, 10));
        return URL + name;
    }

    /** a drama item with one url */
    static DramaInfo drama(String id, int duration) {
        // The JSON is built by concatenation, with the id used as both the item's name and its url
        // id.
        return DramaInfo.formJSON("{\"name\":\"" + id + "\",\"urls\":[{\"id\":\"" + id + "\",\"url\":\"" + video(id, duration) + "\"}]}", 0);
    }

    /** the sender casts; the receiver's screen opens and its surface is created */
    static Activity open(OutParameters cast) {
        Sender.send(cast);
        Activity screen = Sender.open(BusinessActivity.class);
        // The surface is created after the screen opens, since the video needs it before it can
        // play.
        Sender.surface(screen);
        return screen;
    }
}
