/*
 * Turns Android touch events into remote-control gestures for multi-finger input. Each MotionEvent
 * first goes to a ScaleGestureDetector, whose listener sends scale events, and to a
 * GestureDetector that only logs double taps. While a touch sequence is in progress, every event
 * is converted to a pointer gesture and sent. MOVE events are counted so that a quick two-finger
 * touch ending in POINTER_UP is also sent as a multi-finger tap.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.EventInfo;
import com.hpplay.sdk.sink.reversecontrol.PointerInfo;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.ArrayList;

/**
 * 多指操作 各手势交互上的触摸操作
 */
public class MultiTouchTransformer extends TouchEventTransformer {
    private static final String TAG = "WrapEventTransformer";
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public MultiTouchTransformer(Context context, MirrorControllerView controllerView
            , OutParameters outParameters) {
        super(context, controllerView, outParameters);
        // The double-tap callback only logs and sends nothing, so double taps reach the receiver
        // only through the normal pointer stream.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                SinkLog.i(TAG, " double tap ");
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new MultiTouchScaleListener(this));
    }

    /**
     * Checked in the UP case; when set, that UP is sent again before both flags are cleared.
     */
    boolean pendingUp = false;
    /**
     * True from DOWN until UP; while it is set, every incoming event, the UP included, is
     * converted and sent before the switch runs.
     */
    boolean dragging = false;

    /**
     * Counts MOVE events since the last DOWN; it is not reset on POINTER_UP, so a later POINTER_UP
     * in the same gesture compares against the running total.
     */
    private int pointerMoveCount = 0;

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Both detectors are fed every event before the switch so that their internal state
        // follows the whole stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        //如果 up了，但还未处理。 或多点移动时。
        if (dragging) {
            dispatchGesture(toGesture(event));
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN starts a new gesture, so the move counter is reset at the same time it is
                // sent.
                dispatchGesture(toGesture(event));
                pointerMoveCount = 0;
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                //记录下当前触摸了几次，当触摸两点时，两点同时移动触摸次数目视为6次，单点移动为3次，
                // 因此移动次数大于5时，可以认为是要把两指移动中的操作过滤
                pointerMoveCount++;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                //双指抬起时，移动次数少于5次则当作双指点击处理
                if (pointerMoveCount < 5) {
                    // Example: DOWN, POINTER_DOWN, three MOVEs, then POINTER_UP leaves the count
                    // at 3, so a tap is sent; two more MOVEs (count 5) would suppress it.
                    onMultiFingerTap(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                //也有可能收到双指缩放手势，然后单独收到up事件，此时应截留 up消息，等第二次触摸时才发送。
                if (pendingUp) {
                    dispatchGesture(toGesture(event));
                }
                pendingUp = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
    }


    /**
     * 双指触摸小于5次时，直接当做双指点击处理
     */
    private void onMultiFingerTap(MotionEvent event) {
        SinkLog.i(TAG, " multi finger Single tap ");
        // getX and getY read pointer index 0; event type 0 is sent together with the point list.
        float[] loc = mapCoords(event.getX(), event.getY());
        EventInfo eventInfo = new EventInfo(loc[0], loc[1], 0);
        ArrayList<PointerInfo> touchPoints = collectTouchPoints(event);

        // A null list means some pointer mapped to a zero coordinate outside an UP, so no tap is
        // sent.
        if (touchPoints == null) {
            return;
        }
        //如果双指中有一个紧贴了显示盲区导致距离不足的话，可以直接把两点设置相同。
        if (touchPoints.size() == 1) {
            touchPoints.add(touchPoints.get(0));
        }
        // The tap carries the full pointer list together with the first pointer's position, packed
        // as one combined event.
        dispatchGesture(RcEventInfo.ofPointersAndEvent(touchPoints, eventInfo));

    }
}
