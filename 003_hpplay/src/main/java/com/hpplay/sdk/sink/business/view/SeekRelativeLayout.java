/*
 * Turns horizontal swipes and left or right keys into seek callbacks on a PlayerStateListener:
 * onStart once per gesture, onProgressUpdate or onStateChanged while it lasts, and onStop at the
 * end. Two taps within 500 ms, or the centre and play or pause keys, call onError instead. The
 * drag threshold seekFactor is static, so it is shared by every instance and set from the latest
 * width seen in onSizeChanged. The seeking flag is shared by the touch and key paths, and
 * seekEnabled turns both off.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 将横向滑动和左右方向键转换为快进快退事件
 */
public class SeekRelativeLayout extends RelativeLayout {
    protected static final int DIRECTION_LEFT = -1;
    protected static final int DIRECTION_RIGHT = 1;
    private final String TAG = "SeekRelativeLayout";
    /**
     * The minimum horizontal drag in pixels before a swipe counts as a seek.
     */
    private static volatile int seekFactor = 100;
    private boolean seeking = false;
    protected boolean seekEnabled = true;
    private PlayerStateListener seekListener;
    private boolean doubleTapEnabled = true;
    private long lastClickTime = 0;
    private float touchDownX;

    public SeekRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A width up to 1280 gives 10, and a width up to 1920 gives 50. Wider layouts keep
        // whatever value was last set, which is initially 100, or the value another instance set.
        if (w > 0 && w <= 1280) {
            seekFactor = 10;
        } else if (w > 0 && w <= 1920) {
            seekFactor = 50;
        }
        SinkLog.i(TAG, "onSizeChanged w/h: " + w + "/" + h + ", FACTOR:" + seekFactor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!seekEnabled) {
            // When seeking is off, touches get the default RelativeLayout handling.
            return super.onTouchEvent(event);
        }
        SinkLog.i(TAG, "onTouchEvent: " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SinkLog.i(TAG + "info", "ACTION_DOWN =" + event.getX());
                // Raw screen coordinates are used, so moving this layout does not change the
                // measured distance.
                touchDownX = event.getRawX();
                seeking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float scrollX = event.getRawX() - touchDownX;
                // For example, with a factor of 50, a move to +60 starts the seek and reports (60,
                // right). Moving back to +30 sends no update, but the gesture remains a seek.
                if (!seeking && Math.abs(scrollX) > seekFactor) {
                    seeking = true;
                    if (seekListener != null) {
                        seekListener.onStart();
                    }
                }
                if (seeking && scrollX > seekFactor) {
                    if (seekListener != null) {
                        seekListener.onProgressUpdate(scrollX, DIRECTION_RIGHT);
                    }
                } else if (seeking && scrollX < -seekFactor) {
                    if (seekListener != null) {
                        seekListener.onProgressUpdate(scrollX, DIRECTION_LEFT);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "ACTION_UP  mTouchSeek = " + seeking);
                if (seeking) {
                    if (seekListener != null) {
                        seekListener.onStop();
                    }
                    seeking = false;
                } else {
                    seeking = false;
                    // A tap that never became a seek is checked for a double tap, and only a
                    // detected double tap is reported as handled.
                    return handleDoubleClick();
                }
                break;
        }
        // Returning true for down and move keeps the rest of the gesture coming to this view.
        return true;
    }

    private boolean handleDoubleClick() {
        long clickTime = System.currentTimeMillis();
        long timeInterval = (clickTime - lastClickTime);
        boolean handled = false;
        if (timeInterval < 500) {
            SinkLog.i(TAG, "onTouchEvent isHandleDoubleClick");
            if (seekListener != null) {
                seekListener.onError();
            }
            handled = true;
        }
        // The time is updated on every tap, so each tap is compared with the previous one. The
        // first tap compares against 0, which gives a large interval.
        lastClickTime = clickTime;
        return handled;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        if (!seekEnabled) {
            return false;
        }
        int keyCode = event.getKeyCode();
        boolean keyUsed = false;
        SinkLog.i(TAG, "handleKeyEvent: " + keyCode);
        if (Utils.isCenterKey(event) || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            // The callback fires only on key-up, but both down and up are consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (seekListener != null) {
                    seekListener.onError();
                }
            }
            keyUsed = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // Auto-repeated key-downs while the key is held also call preSeek, giving one step per
            // repeat.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    preSeek(DIRECTION_LEFT);
                } else {
                    preSeek(DIRECTION_RIGHT);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (seekListener != null) {
                    seekListener.onStop();
                }
                // Resets the gesture so the next key-down starts a new seek.
                seeking = false;
            }
            keyUsed = true;
        }
        return keyUsed;
    }

    /**
     * onStart is sent only on the first step of a seek, while onStateChanged is sent on every
     * step.
     */
    private void preSeek(int direction) {
        SinkLog.i(TAG, "preSeek direction: " + direction);
        if (!seeking) {
            seeking = true;
            if (seekListener != null) {
                seekListener.onStart();
            }
        }
        if (seekListener != null) {
            seekListener.onStateChanged(direction);
        }
    }

    public void enableSeek() {
        seekEnabled = true;
    }

    public void disableSeek() {
        seekEnabled = false;
    }

    public boolean isSeekEnabled() {
        return seekEnabled;
    }

    public void setSeekListener(PlayerStateListener seekListener) {
        this.seekListener = seekListener;
    }
}
