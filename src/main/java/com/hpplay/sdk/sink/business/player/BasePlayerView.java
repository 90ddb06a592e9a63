/*
 * Abstract frame layout that defines the playback operations each player view implements and holds
 * the shared mode, state and decoder constants. It adds two helpers of its own: a status-name
 * lookup and a test for whether a touch event falls inside a given view on screen.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.FormatUtils;

public abstract class BasePlayerView extends FrameLayout {
    public static final int MODE_LOCAL = 1;
    public static final int MODE_NETWORK = 2;
    public static final int MODE_MIRROR = 3;
    public static final int MODE_WEB = 5;

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_BUFFERING = 7;
    public static final int STATE_COMPLETED = 8;
    public static final int STATE_ERROR = 9;


    public static final int DECODER_HARD = 1;
    public static final int DECODER_SOFT = 2;

    /**
     * Static and mutable, so a single value is shared by every player view in the process; it
     * starts as DECODER_HARD.
     */
    public static int defaultDecodeMode = DECODER_HARD;

    public abstract void start3();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void seekTo(int msec);

    public abstract void release();

    public abstract void setSize(int width, int height);

    public abstract boolean onKeyEvent(final KeyEvent keyEvent);

    public abstract void setRotation(int rotation);

    public abstract int getCurrentPosition();

    public abstract void setMediaPlayer(IMediaPlayer mediaPlayer);

    public abstract void setDisplayMode(int displayMode);

    public abstract void setDecodeMode(int decodeMode);

    public abstract void showControls();

    public abstract void hideControls();

    /**
     * Only the context is passed to FrameLayout.
     */
    public BasePlayerView(Context context, OutParameters outParameters) {
        super(context);
    }

    public String getStatusText(int status) {
        return FormatUtils.getStatusName(status);
    }

    /**
     * Uses the event's raw screen coordinates, cut to int, so they can be compared with
     * getLocationOnScreen no matter which view received the event.
     */
    public boolean isTouchInside(MotionEvent ev, View anyView) {
        return isPointInView(anyView, (int) ev.getRawX(), (int) ev.getRawY());
    }

    private boolean isPointInView(View v, int x, int y) {
        if (v == null) return false;
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        int left = l[0];
        int top = l[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        // All four edges are inclusive, so a point on the right or bottom edge counts as inside; a
        // null view is never inside.
        return y >= top && y <= bottom && x >= left && x <= right;
    }

}
