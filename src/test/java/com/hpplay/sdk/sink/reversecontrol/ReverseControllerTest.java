package com.hpplay.sdk.sink.reversecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReverseControllerTest {

    @Test
    public void touchOnTheMirrorReachesTheSendersSocketAsRecords() throws Exception {
        Sender.startReceiver("Room 8808");
        Activity screen = mirror("r1", 0);
        try (Socket socket = connect("r1")) {
            touch(screen, MotionEvent.ACTION_DOWN, 160, 40); // a tap in the black band above the picture: only its lift is sent
            touch(screen, MotionEvent.ACTION_UP, 160, 40);
            touch(screen, MotionEvent.ACTION_DOWN, 160, 235 + 45); // a tap at the picture's centre, a quarter lower
            touch(screen, MotionEvent.ACTION_UP, 160, 235 + 45);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertRecord(in, MotionEvent.ACTION_UP, 0.5f, 0);
            assertRecord(in, MotionEvent.ACTION_DOWN, 0.5f, 0.75f);
            assertRecord(in, MotionEvent.ACTION_UP, 0.5f, 0.75f);
        }
    }

    @Test
    public void multiTouchTapSendsItsLift() throws Exception {
        Sender.startReceiver("Room 8808");
        Activity screen = mirror("r2", 1); // touchEventType 1: the sender takes multi-touch gestures
        try (Socket socket = connect("r2")) {
            touch(screen, MotionEvent.ACTION_DOWN, 160, 235 + 45);
            touch(screen, MotionEvent.ACTION_UP, 160, 235 + 45);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertRecord(in, MotionEvent.ACTION_DOWN, 0.5f, 0.75f);
            assertRecord(in, MotionEvent.ACTION_UP, 0.5f, 0.75f);
        }
    }

    /** a mirror of SESSION on the screen, whose sender asks for reverse control (pass-through message 11) with TOUCH_TYPE */
    static Activity mirror(String session, int touchType) {
        Activity screen = MirrorPlayerTest.play(MirrorPlayerTest.mirror(session));
        MirrorPlayer player = MirrorPlayerTest.player();
        Sender.fromLiblelink(() -> player.onNotifyFromNative(2, 1280, 720)); // a 16:9 picture: 320x180 across the 320x470 screen
        Sender.pass(session, "{\"manifestType\":11,\"handler\":2,\"cuid\":\"" + session + "-uid\",\"sessionID\":\"" + session + "\"}",
                "{\"touchEventType\":" + touchType + "}");
        Sender.await("reverse control listens", () -> ReverseManager.getInstance().isListening(session + "-uid")
                && ReverseManager.getInstance().getServerPort(session + "-uid") > 0);
        Sender.awaitLog("ReverseController", "  " + session + "-uid"); // createServer: the port is bound
        return screen;
    }

    /** the sender connected to the port the receiver tells it, once the receiver sends on it */
    static Socket connect(String session) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), ReverseManager.getInstance().getServerPort(session + "-uid"));
        socket.setSoTimeout(10000);
        Sender.awaitLog("RcSendHandler", "start cuid:" + session + "-uid");
        return socket;
    }

    /** a record: header 0x7f 0x7f, flag 0 (pointers), 11 bytes: x and y as ratios of the picture, action, index, id */
    static void assertRecord(DataInputStream in, int action, float x, float y) throws Exception {
        byte[] record = new byte[15];
        in.readFully(record);
        assertArrayEquals(new byte[]{0x7f, 0x7f, 0, 11}, Arrays.copyOf(record, 4));
        ByteBuffer pointer = ByteBuffer.wrap(record, 4, 8).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(x, pointer.getFloat(), 0.01f);
        assertEquals(y, pointer.getFloat(), 0.01f);
        assertArrayEquals(new byte[]{(byte) action, 0, 0}, Arrays.copyOfRange(record, 12, 15));
    }

    static void touch(Activity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Sender.idle();
    }
}
