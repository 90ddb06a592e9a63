/*
 * Abstract FrameLayout base for player control overlays, defining shared integer codes for
 * playback states, controller variants and seek directions. Subclasses supply progress, seek,
 * buffering and playback callbacks. The base holds only a loading listener and a screen-coordinate
 * hit test for a status view.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.FormatUtils;

public abstract class AbsControllerView extends FrameLayout {
    /**
     * Playback state codes 1 to 9; formatState turns one into text through FormatUtils.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_START = 4;
    public static final int STATUS_LOADING = 5;
    public static final int STATUS_PAUSE = 6;
    public static final int STATUS_SEEK = 7;
    public static final int STATUS_SEEK_END = 8;
    public static final int STATUS_STOP = 9;

    public static final int MEDIA_CONTROLLER_DEFAULT = 1;
    public static final int MEDIA_CONTROLLER_MI = 2;
    public static final int MEDIA_CONTROLLER_SKYWORTH_DONGLE = 3;
    public static final int MEDIA_CONTROLLER_HISENSE = 5;

    public static final int DIRECTION_FF = 1;
    public static final int DIRECTION_REW = 2;

    /**
     * Static and non-final, so one value is shared by every controller view in the process; starts
     * as MEDIA_CONTROLLER_DEFAULT.
     */
    public static int FEATURE_MEDIA_CONTROLLER = MEDIA_CONTROLLER_DEFAULT;

    /**
     * Stays null until setLoadingListener is called, so subclasses reading it need a null check.
     */
    protected ILoadingListener mLoadingListener = null;

    /**
     * params is accepted but not kept by this base class.
     */
    public AbsControllerView(Context context, OutParameters params) {
        super(context);
    }

    public String formatState(int state) {
        return FormatUtils.formatControllerState(state);
    }

    public void setLoadingListener(ILoadingListener listener) {
        mLoadingListener = listener;
    }

    public abstract void setProgressPosition(int position);

    public abstract int getProgressPosition();

    public abstract void prepare(IMediaPlayer mediaPlayer);

    public abstract void prepared();

    public abstract void startSeek(int position);

    public abstract void stopSeek(int position);

    public abstract void startBuffering();

    public abstract void stopBuffering();

    public abstract void updateShowProgress(int percent);

    public abstract void videoSizeChange(int width, int height);

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    public abstract void updateUiByLanguage();

    public abstract boolean handleKeyEvent(KeyEvent keyEvent);

    /**
     * 判断触摸点坐标是否在播放状态view内。
     */
    public boolean isClickPlayerStatusView(MotionEvent event, View mPlayStatusView) {
        // Raw coordinates are screen-relative, which matches getLocationOnScreen below;
        // view-relative getX/getY would be compared against the wrong origin.
        return isTouchPointInView(mPlayStatusView, (int) event.getRawX(), (int) event.getRawY());
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // Fills location with the view's top-left corner as screen x and y.
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        // Uses measured size, so an unmeasured view (0x0) matches only its exact top-left point.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // Bounds are inclusive: a view at (100,50) measured 200x80 accepts x 100..300 and y
        // 50..130.
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

}
