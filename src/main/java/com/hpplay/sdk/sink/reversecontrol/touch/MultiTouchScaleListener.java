/*
 * Turns pinch gestures reported by an Android ScaleGestureDetector into remote-control scale
 * events. On each scale step, the shared MultiTouchTransformer maps the gesture's focus point into
 * the receiver's coordinate system. The mapped point and the current scale factor are wrapped into
 * a ScaleInfo and RcEventInfo, and handed back to the same transformer to send. The begin and end
 * callbacks only log.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ScaleInfo;
import com.hpplay.sdk.sink.util.SinkLog;

class MultiTouchScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final MultiTouchTransformer transformer;

    MultiTouchScaleListener(MultiTouchTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

        SinkLog.i(TAG, " onScale " + scaleGestureDetector.getScaleFactor());

        // Index 0 of the mapped array is x and index 1 is y, as used on the next line.
        float[] mappers = transformer.mapCoords(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        ScaleInfo scaleEvent = new ScaleInfo(mappers[0], mappers[1], scaleGestureDetector.getScaleFactor());
        RcEventInfo event = RcEventInfo.ofScale(scaleEvent);
        transformer.dispatchGesture(event);
        // Returning true tells the detector the factor was consumed, so the next factor is
        // measured from this event and does not build up.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        SinkLog.i(TAG, " onScaleBegin " + scaleGestureDetector.getScaleFactor());
        // Returning true lets the detector keep sending onScale calls for this gesture; false
        // would make it ignore the rest of the pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        SinkLog.i(TAG, " onScaleEnd " + scaleGestureDetector.getScaleFactor());


    }

    private static final String TAG = "WrapEventTransformer";
}
