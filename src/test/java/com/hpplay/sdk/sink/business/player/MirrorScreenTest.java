/*
 * Drives the mirror screen through a sender's mirror cast. MirrorPlayerTest's helpers build the
 * cast, open and play it, and fetch the current MirrorPlayer. Each test starts the receiver and
 * sets options through LelinkManager's iBPI or writes the settings directly. It then checks one
 * behaviour: playback after a TextureView surface is destroyed, leaving picture-in-picture, FPS
 * counts, the JPEG snapshot, the surface-type menu row, or pop-mode alive reports. Where the code
 * under test runs on timers, the main looper is idled by hand.
 */
package com.hpplay.sdk.sink.business.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.hpplay.sdk.sink.player.MirrorPlayerTest.mirror;
import static com.hpplay.sdk.sink.player.MirrorPlayerTest.play;
import static com.hpplay.sdk.sink.player.MirrorPlayerTest.player;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.business.widget.PlayerMenu;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** The mirror screen as a sender's mirror cast opens it, with the frames liblelink hands the MirrorPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MirrorScreenTest {

    @Test
    public void textureViewMirrorPlaysOnAfterItsSurfaceIsDestroyed() {
        Sender.startReceiver("Room 8808");
        LelinkManager.getInstance().iBPI.setOption(65585, 3); // setMirrorSurfaceType(3): TextureView
        Sender.send(mirror("m4"));
        TextureView.SurfaceTextureListener surface = Sender.views(Sender.open(BusinessActivity.class), TextureView.class)
                .get(0).getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(1);
        // The test calls the view's listener itself to hand it a 1280x720 surface.
        surface.onSurfaceTextureAvailable(texture, 1280, 720);
        Sender.await("mirror plays", () -> player() != null && player().isPlaying());
        MirrorPlayer first = player();
        assertTrue(surface.onSurfaceTextureDestroyed(texture)); // the view releases the texture it no longer holds
        // A new texture after destruction has to bring up a different MirrorPlayer. The wait
        // therefore compares against the first player instead of accepting the old one playing on.
        surface.onSurfaceTextureAvailable(new SurfaceTexture(2), 1280, 720);
        Sender.await("mirror plays again", () -> player() != first && player() != null && player().isPlaying());
    }

    @Test
    public void leavingPictureInPictureBringsTheScreenToFront() {
        Sender.startReceiver("Room 8808");
        LelinkManager.getInstance().iBPI.setOption(65585, 1); // setMirrorSurfaceType(1): SurfaceView
        Activity screen = play(mirror("m5"));
        Sender.fromLiblelink(() -> player().onNotifyFromNative(2, 1280, 720)); // the stream's size
        String header = "{\"manifestType\":25,\"handler\":2,\"cuid\":\"m5-uid\"}"; // FloatMirrorActionBean
        // The same FloatMirrorActionBean header carries both actions: 1 enters picture-in-picture
        // and, below, 0 leaves it.
        Sender.pass("m5", header, "{\"action\":1}");
        Sender.await("picture-in-picture", screen::isInPictureInPictureMode);
        // Leaving picture-in-picture shows up as a new start of the screen's own activity, which
        // the next started intent reveals.
        Sender.pass("m5", header, "{\"action\":0}");
        Intent front = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getComponentName(), front.getComponent());
        // Compared for equality, so REORDER_TO_FRONT must be the intent's only flag.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
    }

    @Test
    public void fpsOfSentFramesReachListenerAndScreen() {
        Sender.startReceiver("Room 8808");
        List<long[]> data = new ArrayList<>();
        List<HashMap<Integer, Integer>> fps = new ArrayList<>();
        LelinkManager.getInstance().iBPI.setOption(65585, 1); // setMirrorSurfaceType(1): SurfaceView
        LelinkManager.getInstance().iBPI.setOption(65540, true); // showFps(true)
        LelinkManager.getInstance().iBPI.setOption(393270, new IFpsListener() { // setFpsListener
            public void onFps(HashMap<Integer, Integer> fpsData) {
                fps.add(new HashMap<>(fpsData));
            }

            public void onFpsData(long[] totals) {
                data.add(totals);
            }

            public void onNetDelay(int delay) {
            }
        });
        Activity screen = play(mirror("m2"));
        player().onNotifyFromNative(2, 1280, 720); // the stream's size: the FPS sampler starts
        Sender.idle();
        for (int i = 0; i < 30; i++) { // 30 frames of 1000 bytes over a second
            // Each frame carries 1000 bytes, and the timestamps are 33,000 apart to match the 33
            // ms pause. Thirty frames therefore add up to 30 × 1000 = 30000 bytes, the fourth of
            // the asserted totals.
            player().setFrameData(102, ByteBuffer.allocateDirect(1000), 1000, i * 33_000L);
            LockSupport.parkNanos(33_000_000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sampler's next second
        assertFalse(data.isEmpty());
        // The last totals the listener received: 30 frames in, out and decoded, and 30000 bytes.
        assertEquals("[30, 30, 30, 30000]", Arrays.toString(data.get(data.size() - 1))); // frames in, out, decoded, bytes
        int in = fps.get(fps.size() - 1).get(0);
        // The frames were really slept over about a second, so they can be split across sampler
        // seconds. Only a value between 1 and 30 is required.
        assertTrue("in fps " + in, in > 0 && in <= 30);
        String text = null;
        // Keeps the last TextView whose text starts with "in:", the on-screen readout that showFps
        // turned on.
        for (TextView view : Sender.views(screen, TextView.class)) {
            if (view.getText().toString().startsWith("in:")) {
                text = view.getText().toString();
            }
        }
        // The readout has to begin with the same input FPS the listener received, followed by "/".
        assertTrue(text, text != null && text.startsWith("in:" + in + "/"));
    }

    @Test
    public void snapshotIsJpegOfMirrorSize() {
        Sender.startReceiver("Room 8808");
        List<byte[]> shots = new ArrayList<>();
        LelinkManager.getInstance().iBPI.setOption(65585, 2); // setMirrorSurfaceType(2): GL renderer
        // setOption 393221 (snapshot listener) past the feature check
        Session.getInstance().mSnapShotListener = (result, data) -> {
            if (result == 3) {
                shots.add(data);
            }
        };
        play(mirror("m3"));
        UILife.getInstance().snapShot(); // performAction 0x6001 past the feature check
        Sender.await("snapshot", () -> !shots.isEmpty());
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(shots.get(0), 2)); // JPEG's start of image
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the JPEG header is read, so its size is checked
        // without decoding pixels. It must be 1280x720.
        BitmapFactory.decodeByteArray(shots.get(0), 0, shots.get(0).length, bounds);
        assertEquals(1280, bounds.outWidth);
        assertEquals(720, bounds.outHeight);
    }

    @Test
    public void surfaceTypeMenuMarksTheSoftDecodeRowOfStoredType4() {
        Sender.startReceiver("Room 8808");
        LelinkManager.getInstance().iBPI.setOption(65585, 4); // setMirrorSurfaceType(4): soft decode
        SetOptionBean surfaceType = new SetOptionBean();
        surfaceType.menuType = 1; // the mirror menu's surface type row
        Activity screen = Robolectric.setupActivity(Activity.class);
        SetOptionLayout options = new SetOptionLayout(screen, surfaceType);
        screen.setContentView(options);
        options.show(); // focuses the row of the stored type
        // The focused row is the PlayerMenu labelled with the soft-decode string, so stored type 4
        // selects that row.
        assertEquals(Resource.getString("surface_softdecode"), ((PlayerMenu) options.findFocus()).getText());
    }

    /** the mirror in the app's own window (pop mode): its alive reports end when the app takes the window away */
    @Test
    public void popMirrorHeartbeatEndsWithTheCast() {
        Sender.startReceiver("Room 8808");
        PreferenceStore.setPreferPopMode(1); // setOption 393362 (pop mode) past the feature check
        Preference.getInstance().putString("local_mirror_heart", "{\"enable\":1,\"interval\":10}"); // the cloud's SDK config
        OutParameters cast = mirror("m6");
        cast.protocol = Bridge.PROTOCOL_LELINK_FP;
        Sender.send(cast);
        Activity host = Robolectric.setupActivity(Activity.class);
        FrameLayout window = new FrameLayout(host);
        host.setContentView(window);
        OutsidePopController.getInstance().loadMirror("m6", host, window); // getOption 393361 past the feature check
        // Ten seconds of main-looper time covers the heartbeat interval of 10 configured above, so
        // at least one alive report is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(alive() > 0);
        // Emptying the window takes the mirror away from the app, which is how the cast ends in
        // pop mode.
        window.removeAllViews();
        long reports = alive();
        // Another 30 seconds with the report count unchanged shows the heartbeat stopped, not
        // merely slowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(reports, alive());
    }

    private static long alive() {
        // Counts SinkDataReport log lines containing "onMirrorAliveReport:", one for each alive
        // report.
        return ShadowLog.getLogsForTag("SinkDataReport").stream().filter(log -> log.msg.contains("onMirrorAliveReport:")).count();
    }
}
