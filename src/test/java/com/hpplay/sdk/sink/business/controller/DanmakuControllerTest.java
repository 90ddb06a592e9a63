/*
 * Verifies that a live danmaku pass-through message for the playing cast's URL is drawn by a
 * DanmakuView, while one naming another URL is not. The test plays an audio cast and passes two
 * manifest 6 messages. It then repeatedly draws every DanmakuView onto a canvas that records the
 * strings given to drawText instead of painting them, until the URL-decoded text shows up.
 */
package com.hpplay.sdk.sink.business.controller;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.hpplay.danmaku.ui.widget.DanmakuView;
import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.business.UrlCastTest;
import com.hpplay.sdk.sink.protocol.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DanmakuControllerTest {

    @Test
    public void sendersLiveDanmakuOfTheCastReachTheDanmakuView() {
        Sender.startReceiver("Room 8808");
        Activity screen = UrlCastTest.play(Sender.cast("d1", UrlCastTest.audio("d1"), Bridge.MIMETYPE_AUDIO));
        // pass-through message 6: a live danmaku of a url; one of another cast's url is dropped
        Sender.pass("d1", "{\"manifestType\":6,\"handler\":2,\"cuid\":\"d1-uid\"}", "{\"uri\":\"other-url\",\"content\":\"not%20here\"}");
        Sender.pass("d1", "{\"manifestType\":6,\"handler\":2,\"cuid\":\"d1-uid\"}", "{\"uri\":\"d1-url\",\"content\":\"hello%20tv\"}");
        List<String> drawn = new ArrayList<>();
        // The 320x470 bitmap only backs the canvas; the drawText override collects each string the
        // view renders.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // Each poll redraws the views because danmaku come onto the screen over time. The content
        // arrives percent-encoded ("hello%20tv") and is matched in decoded form.
        Sender.await("danmaku drawn", () -> {
            Sender.views(screen, DanmakuView.class).forEach(view -> view.draw(canvas));
            return drawn.contains("hello tv");
        });
        // Checked once the matching danmaku was drawn; the other cast's message had been passed
        // before it.
        assertFalse(drawn.contains("not here"));
    }
}
