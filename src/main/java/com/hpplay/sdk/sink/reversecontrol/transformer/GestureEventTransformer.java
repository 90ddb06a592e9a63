package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.CoordinateMapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.MultiPointerEvent;
import com.hpplay.sdk.sink.reversecontrol.PointerEvent;
import com.hpplay.sdk.sink.reversecontrol.TapEvent;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.ArrayList;

/**
 * Runs each MotionEvent through a scale detector and a gesture detector, then decides what to
 * forward. Every ACTION_DOWN is forwarded, and every event is forwarded while longPressPending is
 * set. ACTION_UP is forwarded only when singleTapPending is set. When a secondary finger lifts
 * after fewer than five moves, a synthetic multi-finger tap is sent. The two pending flags are
 * package-visible, both listeners receive this transformer, and transform() clears both flags on
 * ACTION_UP.
 */
public class GestureEventTransformer extends BaseEventTransformer {
    private static final String TAG = "WrapEventTransformer";
    /**
     * Read on ACTION_UP to decide whether the release is forwarded, then cleared.
     */
    boolean singleTapPending = false;
    /**
     * While true, every incoming event is forwarded before the per-action handling below;
     * ACTION_UP clears it.
     */
    boolean longPressPending = false;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN; it decides whether a secondary finger
     * lifting counts as a tap.
     */
    private int moveCount = 0;

    public GestureEventTransformer(Context context, CoordinateMapper coordinateMapper, OutParameters outParameters) {
        super(context, coordinateMapper, outParameters);
        gestureDetector = new GestureDetector(context, new GestureEventListener(this));
        scaleDetector = new ScaleGestureDetector(context, new GestureScaleListener(this));
    }

    @Override
    public void transform(MotionEvent motionEvent) {
        // The detectors see the event before the flag checks below, so any flag change made from
        // their listeners applies to this same event.
        scaleDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);

        if (longPressPending) {
            sendEvent(toMultiPointerEvent(motionEvent));
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sendEvent(toMultiPointerEvent(motionEvent));
                // The move count restarts with each new gesture.
                moveCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (singleTapPending) {
                    sendEvent(toMultiPointerEvent(motionEvent));
                }
                // Both flags are reset on every release, whether or not the release was forwarded.
                singleTapPending = false;
                longPressPending = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // a secondary finger lifted after little movement counts as a multi-finger tap
                if (moveCount < 5) {
                    // For example, after 3 moves a second finger lifting sends a tap, while after
                    // 5 moves nothing is sent.
                    handleMultiFingerTap(motionEvent);
                }
                break;
        }
    }

    private void handleMultiFingerTap(MotionEvent motionEvent) {
        SinkLog.i(TAG, " multi finger Single tap ");
        // getX and getY read pointer index 0, so the tap position is the first pointer's mapped
        // location.
        float[] xy = mapPoint(motionEvent.getX(), motionEvent.getY());
        TapEvent tapEvent = new TapEvent(xy[0], xy[1], 0);
        ArrayList<PointerEvent> pointerEvents = toPointerEvents(motionEvent);
        if (pointerEvents != null) {
            // A lone pointer is added twice, so the tap event always carries at least two pointer
            // entries.
            if (pointerEvents.size() == 1) {
                pointerEvents.add(pointerEvents.get(0));
            }
            sendEvent(MultiPointerEvent.fromPointersWithTap(pointerEvents, tapEvent));
        }
    }
}
