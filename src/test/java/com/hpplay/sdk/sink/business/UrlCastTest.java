/*
 * Robolectric tests of audio and photo URL casts and of a sender's play controls. Each test starts
 * the receiver, sends OutParameters built by Sender.cast, opens BusinessActivity and checks the
 * views or the player. play, audio and control are shared with VideoCastTest. audio registers a
 * 100-second media entry through VideoCastTest.video, play sends a cast and waits until
 * AudioPlayerWrapper plays, and control turns a cast into a control message for the same session.
 */
package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;

/** A sender's URL casts of audio and photos, and its play control, through the receiver the app starts. */
@RunWith(RobolectricTestRunner.class)
public class UrlCastTest {

    @Test
    public void audioCastShowsItsTitleOnTheMusicScreen() {
        Sender.startReceiver("Room 8808");
        // the sender's media assets of the url (pass-through message 2), then the cast
        Sender.pass("a1", "{\"manifestType\":2,\"handler\":2,\"cuid\":\"a1-uid\"}", "{\"uri\":\"a1-url\",\"name\":\"Blue%20Song\"}");
        Activity screen = play(Sender.cast("a1", audio("a1"), Bridge.MIMETYPE_AUDIO));
        // contentEquals compares the text whatever CharSequence type the TextView holds.
        assertTrue(Sender.views(screen, TextView.class).stream().anyMatch(text -> "Blue Song".contentEquals(text.getText())));
    }

    @Test
    public void dlnaAudioCastShowsTheTitleOfItsMetadata() {
        Sender.startReceiver("Room 8808");
        OutParameters cast = Sender.cast("d1", audio("d1"), Bridge.MIMETYPE_AUDIO);
        // With the DLNA protocol, the title is expected from the dc:title element of the DIDL-Lite
        // metadata in mediaAssets.
        cast.protocol = Bridge.PROTOCOL_DLNA;
        cast.mediaAssets = ("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>Red Song</dc:title></item></DIDL-Lite>").getBytes();
        Activity screen = play(cast);
        assertTrue(Sender.views(screen, TextView.class).stream().anyMatch(text -> "Red Song".contentEquals(text.getText())));
    }

    @Test
    public void fpAudioCastWithoutAlbumShowsItsTitle() throws Exception {
        Sender.startReceiver("Room 8808");
        OutParameters cast = Sender.cast("f1", audio("f1"), Bridge.MIMETYPE_AUDIO);
        cast.protocol = Bridge.PROTOCOL_LELINK_FP;
        // the dmap listing item of a track with a title and an artist, but no album tag
        ByteArrayOutputStream dmap = new ByteArrayOutputStream();
        DataOutputStream item = new DataOutputStream(dmap);
        // Each tag is 4 ASCII bytes followed by a big-endian 4-byte length. The mlit length is 29:
        // minm is 4+4+9 = 17 bytes and asar is 4+4+4 = 12 bytes.
        item.writeBytes("mlit");
        item.writeInt(29);
        item.writeBytes("minm");
        // 9 is the byte length of "Gray Song".
        item.writeInt(9);
        item.writeBytes("Gray Song");
        item.writeBytes("asar");
        item.writeInt(4);
        item.writeBytes("Band");
        cast.mediaAssets = dmap.toByteArray();
        Activity screen = play(cast);
        assertTrue(Sender.views(screen, TextView.class).stream().anyMatch(text -> "Gray Song".contentEquals(text.getText())));
    }

    @Test
    public void photoCastReachesTheImageView() throws Exception {
        Sender.startReceiver("Room 8808");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 bitmap, so the shown image can be recognised by its 4:3 ratio, whatever size it
        // is scaled to.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Sender.send(Sender.cast("p1", Sender.url(Sender.serve(png.toByteArray(), "image/png"), "/p1.png"), Bridge.MIMETYPE_PHOTO));
        Activity screen = Sender.open(BusinessActivity.class);
        PhotoImageView photo = Sender.views(screen, PhotoImageView.class).get(0);
        // The photo counts as shown only when an ImageView directly inside PhotoImageView is
        // visible and holds a BitmapDrawable with the 4:3 ratio.
        Sender.await("photo shown", () -> Sender.views(screen, ImageView.class).stream().anyMatch(view -> view.getParent() == photo
                && view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                && photoOf(((BitmapDrawable) view.getDrawable()).getBitmap())));
    }

    @Test
    public void castWithoutUrlIsRefusedWithOnError() {
        Sender.startReceiver("Room 8808");
        Sender.send(Sender.cast("e1", "", Bridge.MIMETYPE_AUDIO));
        // A cast with an empty url must log this onError line, and no activity may be started.
        Sender.awaitLog("AbstractLelinkHelper", "onError service: 0 what: 1 extra: 100");
        assertNull(shadowOf(Sender.app()).peekNextStartedActivity());
    }

    @Test
    public void senderPausesSeeksPlaysSetsVolumeAndStops() {
        Sender.startReceiver("Room 8808");
        OutParameters cast = Sender.cast("c1", audio("c1"), Bridge.MIMETYPE_AUDIO);
        Activity screen = play(cast);
        AudioPlayerWrapper player = AudioPlayerWrapper.getInstance();
        AudioControllerView controller = Sender.views(screen, AudioControllerView.class).get(0);
        // The play icon is the UrlImageView whose parent is the controller's first child; it is
        // visible while paused and gone while playing.
        View playIcon = Sender.views(screen, UrlImageView.class).stream().filter(view -> view.getParent() == controller.getChildAt(0)).findFirst().get();

        Sender.send(control(cast, Bridge.WHAT_CONTROL_PAUSED));
        Sender.await("paused", () -> !player.isPlaying());
        assertEquals(View.VISIBLE, playIcon.getVisibility());

        Sender.send(control(cast, Bridge.WHAT_CONTROL_PLAYED));
        Sender.await("playing", player::isPlaying);
        assertEquals(View.GONE, playIcon.getVisibility());

        OutParameters seek = control(cast, Bridge.WHAT_CONTROL_SEEKTO);
        // The position is sent in seconds, while getCurrentPosition reports milliseconds: 50 s is
        // 50000 ms.
        seek.position = 50; // seconds
        Sender.send(seek);
        assertTrue(player.getCurrentPosition() >= 50000);
        TextView position = Sender.views(screen, TextView.class).stream()
                .filter(view -> view.getParent().getParent() == controller.getChildAt(0)).findFirst().get();
        // The prefix 00:5 matches 00:50 to 00:59, so a few seconds of playback after the seek
        // still pass.
        Sender.await("screen at 50 s", () -> position.getText().toString().startsWith("00:5"));

        OutParameters volume = control(cast, Bridge.WHAT_CONTROL_SETVOLUME);
        volume.volume = 40; // percent
        Sender.send(volume);
        VolumeControl tv = VolumeControl.getInstance(); // the TV's volume, as the SDK reads it back for the sender
        // The delta is one volume step in percent. For example, if the maximum were 15, then 6
        // steps would give 40% and the tolerance would be about 6.7.
        assertEquals(40f, 100f * tv.getCurrentVolume() / tv.getMaxVolume(), 100f / tv.getMaxVolume());

        Sender.send(control(cast, Bridge.WHAT_CONTROL_STOPPED));
        Sender.await("screen closed", screen::isFinishing);
        assertFalse(player.isPlaying());
    }

    @Test
    public void senderSetsTheVolumeAfterItsVolumeKeys() {
        Sender.startReceiver("Room 8808");
        OutParameters cast = Sender.cast("k1", audio("k1"), Bridge.MIMETYPE_AUDIO);
        play(cast);
        OutParameters volume = control(cast, Bridge.WHAT_CONTROL_SETVOLUME);
        volume.volume = 30; // percent
        Sender.send(volume);
        OutParameters up = control(cast, Bridge.WHAT_CONTROL_SETVOLUME);
        up.volume = 10000; // the sender's volume-up key
        Sender.send(up);
        Sender.send(up);
        Sender.send(up);
        // The last explicit volume must win over the three key presses before it, so the TV ends
        // at 50%.
        volume.volume = 50; // below the TV's volume now, above the last set one
        Sender.send(volume);
        VolumeControl tv = VolumeControl.getInstance();
        assertEquals(50f, 100f * tv.getCurrentVolume() / tv.getMaxVolume(), 100f / tv.getMaxVolume());
    }

    @Test
    public void songPushedAgainTwiceQuicklyPlaysOnce() {
        Sender.startReceiver("Room 8808");
        String song = audio("s1");
        play(Sender.cast("s1", song, Bridge.MIMETYPE_AUDIO));
        // the same song again, twice, before the first re-push starts (500 ms later)
        Sender.send(Sender.cast("s2", song, Bridge.MIMETYPE_AUDIO));
        Sender.send(Sender.cast("s3", song, Bridge.MIMETYPE_AUDIO));
        // Waits until the player's current session is s3, the later of the two re-pushes.
        Sender.await("s3 plays", () -> AudioPlayerWrapper.getInstance().isPlaying()
                && "s3".equals(AudioPlayerWrapper.getInstance().getPlayInfo().sessionID));
        // Runs 5 s of main-looper time, well past the 500 ms re-push delay, so any delayed start
        // has had its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // one player for the song: the re-push that s3 replaced started none
        assertEquals(1, BridgeContext.getInstance().reverseControlMap.values().stream()
                .filter(player -> player instanceof AudioPlayerWrapper && ((AudioPlayerWrapper) player).getMediaPlayer() != null).count());
    }

    /** the 40x30 photo as the image view shows it: scaled to fit the screen */
    static boolean photoOf(Bitmap shown) {
        // width*3 == height*4 tests 4:3 without division, as 40x30 gives 120 == 120. The width
        // check rules out a 0x0 bitmap, which would also pass the equality.
        return shown.getWidth() * 3 == shown.getHeight() * 4 && shown.getWidth() > 0;
    }

    /** an audio url that Robolectric's player plays for 100 s */
    public static String audio(String name) {
        // The name gets an .mp3 suffix, and 100000 ms is the 100 s of playback.
        return VideoCastTest.video(name + ".mp3", 100000);
    }

    /** the sender casts and the receiver's screen opens, until the audio plays */
    public static Activity play(OutParameters cast) {
        // The cast is sent before the screen is opened, and the helper returns only once the audio
        // is playing.
        Sender.send(cast);
        Activity screen = Sender.open(BusinessActivity.class);
        Sender.await("audio plays", () -> AudioPlayerWrapper.getInstance().isPlaying());
        return screen;
    }

    /** a control of the cast's session as liblelink hands it on */
    static OutParameters control(OutParameters cast, int what) {
        // Built from cast.clone() with only what replaced, so it names the same session as the
        // cast.
        OutParameters control = cast.clone();
        control.what = what;
        return control;
    }
}
