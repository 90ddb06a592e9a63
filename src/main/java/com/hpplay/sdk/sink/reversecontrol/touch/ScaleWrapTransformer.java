/*
 * Sends pinch gestures and raw touch points for scale-style input. Every MotionEvent feeds a
 * ScaleGestureDetector, whose listener dispatches scale events. Each event is then converted to a
 * pointer gesture, which is dropped when filtered to null and is otherwise sent only when it
 * differs from the previous gesture sent.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;

/**
 * 缩放操作 各手势交互上的触摸操作
 */
public class ScaleWrapTransformer extends TouchEventTransformer {
    private static final String TAG = "WrapEventTransformer";
    private final ScaleGestureDetector scaleDetector;

    public ScaleWrapTransformer(Context context, final MirrorControllerView viewer,
                                OutParameters outParameters) {
        super(context, viewer, outParameters);
        scaleDetector = new ScaleGestureDetector(context, new ScaleEventListener(this));
    }

    private RcEventInfo lastGesture = null;

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The detector must see every event before the filters below, otherwise a filtered or
        // duplicate event would break its scale tracking.
        scaleDetector.onTouchEvent(event);
        RcEventInfo gesture = toGesture(event);
        if (gesture == null) {
            return;
        }
        ////手势无变化不发送触摸点。
        if (gesture.sameAs(lastGesture)) {
            return;
        }

        // Updated only after a send, so a filtered or repeated event never changes the comparison
        // baseline.
        lastGesture = gesture;
        dispatchGesture(gesture);

    }


}
