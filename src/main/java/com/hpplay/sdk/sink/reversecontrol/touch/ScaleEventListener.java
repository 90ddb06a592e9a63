/*
 * Forwards pinch gestures from an Android ScaleGestureDetector to a ScaleWrapTransformer. Each
 * scale step maps the focus point through the transformer's mapCoords. It then pairs that point
 * with the step's scale factor in a ScaleInfo, wraps it as an RcEventInfo and dispatches it
 * through the same transformer. Begin and end only log, and begin accepts every gesture.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ScaleInfo;
import com.hpplay.sdk.sink.util.SinkLog;

class ScaleEventListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ScaleWrapTransformer transformer;

    ScaleEventListener(ScaleWrapTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

        SinkLog.i(TAG, " onScale " + scaleGestureDetector.getScaleFactor());
        // The focus point is in view coordinates here and must be mapped before sending, so the
        // receiver sees a position in its own coordinate system.
        float[] axis = transformer.mapCoords(scaleGestureDetector.getFocusX(),
                scaleGestureDetector.getFocusY());
        ScaleInfo event = new ScaleInfo(axis[0], axis[1], scaleGestureDetector.getScaleFactor());
        RcEventInfo info = RcEventInfo.ofScale(event);
        transformer.dispatchGesture(info);
        // True marks the factor as consumed, so each sent factor is relative to the previous
        // onScale call.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        SinkLog.i(TAG, " onScaleBegin " + scaleGestureDetector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        SinkLog.i(TAG, " onScaleEnd " + scaleGestureDetector.getScaleFactor());

    }

    private static final String TAG = "WrapEventTransformer";
}
