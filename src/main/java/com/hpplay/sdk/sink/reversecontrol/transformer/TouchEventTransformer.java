/*
 * Forwards each MotionEvent as a mapped multi-pointer event. Events that map to null are dropped,
 * and so are repeats that isSameAs judges equal to the previously sent event.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.CoordinateMapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.MultiPointerEvent;

public class TouchEventTransformer extends BaseEventTransformer {
    private MultiPointerEvent lastEvent = null;

    public TouchEventTransformer(Context context, CoordinateMapper coordinateMapper, OutParameters outParameters) {
        super(context, coordinateMapper, outParameters);
    }

    @Override
    public void transform(MotionEvent event) {
        MultiPointerEvent touchEvent = toMultiPointerEvent(event);
        if (touchEvent != null) {
            // Stationary repeats are suppressed; lastEvent changes only when something is sent.
            if (!touchEvent.isSameAs(lastEvent)) {
                lastEvent = touchEvent;
                sendEvent(touchEvent);
            }
        }
    }
}
