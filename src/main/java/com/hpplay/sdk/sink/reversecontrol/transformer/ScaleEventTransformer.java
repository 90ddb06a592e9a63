/*
 * Feeds each MotionEvent to a scale detector, then forwards the mapped multi-pointer event. Events
 * that map to null are skipped, and so are events that isSameAs reports equal to the last one
 * sent.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.CoordinateMapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.MultiPointerEvent;

public class ScaleEventTransformer extends BaseEventTransformer {
    private static final String TAG = "WrapEventTransformer";

    private final ScaleGestureDetector scaleDetector;

    /**
     * Updated only when an event is actually sent, so each comparison is against the last event
     * sent, not the last one received.
     */
    private MultiPointerEvent lastEvent = null;

    public ScaleEventTransformer(Context context, CoordinateMapper coordinateMapper, OutParameters outParameters) {
        super(context, coordinateMapper, outParameters);
        scaleDetector = new ScaleGestureDetector(context, new ScaleEventListener(this));
    }

    @Override
    public void transform(MotionEvent motionEvent) {
        // The detector's result is not used here; it only drives the ScaleEventListener, which was
        // given this transformer.
        scaleDetector.onTouchEvent(motionEvent);
        MultiPointerEvent event = toMultiPointerEvent(motionEvent);
        if (event != null) {
            if (!event.isSameAs(lastEvent)) {
                lastEvent = event;
                sendEvent(event);
            }
        }
    }
}
