/*
 * Turns horizontal touch drags and D-pad left/right keys into seek callbacks on an OnSeekListener,
 * and turns taps and confirm-type keys into onSeekClick. Touch and keys share the isSeeking flag,
 * so each seek gesture fires onSeekStart once, then repeated progress callbacks, then onSeekEnd
 * when the finger or key is released. handleKeyEvent is not called by this view itself; whoever
 * routes keys must call it. disableControl makes touches fall back to the RelativeLayout default
 * and makes handleKeyEvent return false.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class SeekRelativeLayout extends RelativeLayout {
    private final String TAG = "SeekRelativeLayout";
    protected static final int SEEK_FF = 1;
    protected static final int SEEK_REW = -1;
    /**
     * Minimum horizontal drag, in raw pixels, before a touch counts as a seek. It is static, so
     * all instances share it and the most recent onSizeChanged decides the value for every one of
     * them.
     */
    private volatile static int FACTOR;
    private float mTouchX;
    private boolean isSeeking = false;
    protected boolean mEnableControl = true;
    private OnSeekListener mSeekListener;
    private long mLastClickTime = 0L;
    private boolean mResponseEvent = true;

    static {
        FACTOR = 100;
    }

    public SeekRelativeLayout(Context context) {
        super(context);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width of 1280 gives 10 and a width of 1600 gives 50. A width above 1920 leaves FACTOR
        // unchanged: 100 from the static block, or whatever an earlier resize set.
        if (w > 0 && w <= 1280) {
            FACTOR = 10;
        } else if (w > 0 && w <= 1920) {
            FACTOR = 50;
        }
        SinkLog.i(TAG, "onSizeChanged w/h: " + w + '/' + h + ", FACTOR:" + FACTOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableControl) {
            return super.onTouchEvent(ev);
        }
        SinkLog.i(TAG, "onTouchEvent: " + ev.getAction());
        // getAction() is compared without masking, so multi-pointer actions match no case and
        // simply return true.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SinkLog.i("SeekRelativeLayoutinfo", "ACTION_DOWN =" + ev.getX());
                // Raw screen X is used for both down and move, so the drag distance does not
                // depend on where the view sits.
                mTouchX = ev.getRawX();
                isSeeking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX() - mTouchX;
                // With FACTOR 10, a 25 px drag to the right starts a seek and then calls
                // onSeekX(25, SEEK_FF). If the drag then shrinks back to within ±10 px, no
                // callback is sent until it leaves that band again.
                if (!isSeeking && Math.abs(moveX) > FACTOR) {
                    isSeeking = true;
                    if (mSeekListener != null) {
                        mSeekListener.onSeekStart();
                    }
                }
                if (isSeeking && moveX > FACTOR) {
                    if (mSeekListener != null) {
                        mSeekListener.onSeekX(moveX, SEEK_FF);
                    }
                } else if (isSeeking && moveX < -FACTOR) {
                    if (mSeekListener != null) {
                        mSeekListener.onSeekX(moveX, SEEK_REW);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "ACTION_UP  mTouchSeek = " + isSeeking);
                // A tap without a drag is tested for a double tap, and its result becomes the
                // return value of onTouchEvent.
                if (!isSeeking) {
                    isSeeking = false;
                    return isHandleDoubleClick();
                } else {
                    if (mSeekListener != null) {
                        mSeekListener.onSeekEnd();
                    }
                    isSeeking = false;
                }
                break;
        }
        return true;
    }

    private boolean isHandleDoubleClick() {
        boolean isDouble = false;
        long clickTime = System.currentTimeMillis();
        // Two taps less than 500 ms apart trigger onSeekClick. Because the time is stored after
        // every tap, taps at 0, 300 and 700 ms each count as a double tap once the first one has
        // happened.
        if (clickTime - mLastClickTime < 500) {
            SinkLog.i(TAG, "onTouchEvent isHandleDoubleClick");
            isDouble = true;
            if (mSeekListener != null) {
                mSeekListener.onSeekClick();
            }
        }
        mLastClickTime = clickTime;
        return isDouble;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        if (!mEnableControl) {
            return false;
        }

        int keyCode = event.getKeyCode();
        SinkLog.i(TAG, "handleKeyEvent: " + keyCode);

        // Confirm, pause, play-pause, headset and space keys act as a click on key-up. The
        // key-down is also consumed, so it does not reach other handlers.
        if (Utils.isCenterKey(event) || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mSeekListener != null) {
                    mSeekListener.onSeekClick();
                }

            }
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A held D-pad key sends repeated ACTION_DOWN events. Each one reaches preSeek and
                // calls onSeekByDPAD, while onSeekStart fires only on the first.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        preSeek(SEEK_REW);
                    } else {
                        preSeek(SEEK_FF);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mSeekListener != null) {
                        mSeekListener.onSeekEnd();
                    }
                    isSeeking = false;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private void preSeek(int direction) {
        SinkLog.i(TAG, "preSeek direction: " + direction);
        // Uses the same flag as touch seeking, so a key seek that begins while a drag seek is
        // active does not send a second onSeekStart.
        if (!isSeeking) {
            isSeeking = true;
            if (mSeekListener != null) {
                mSeekListener.onSeekStart();
            }
        }
        if (mSeekListener != null) {
            mSeekListener.onSeekByDPAD(direction);
        }
    }

    public void enableControl() {
        mEnableControl = true;
    }

    public void disableControl() {
        mEnableControl = false;
    }

    public boolean isEnableControl() {
        return mEnableControl;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mSeekListener = listener;
    }
}
