/*
 * Forwards single-finger touches as pointer gestures. Each MotionEvent is mapped and converted,
 * dropped when filtered to null, and otherwise sent unless sameAs matches the last gesture sent.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;

/**
 * 单指操作 各手势交互上的触摸操作
 *
 */
public class SingleTouchTransformer extends TouchEventTransformer {



    public SingleTouchTransformer(Context context,
                                  MirrorControllerView controllerView,
                                  OutParameters outParameters) {
        super(context, controllerView, outParameters);
    }

    /**
     * Last gesture sent; starts null, so the first valid event is compared against null.
     */
    private RcEventInfo lastGesture = null;

    @Override
    public void onTouchEvent(MotionEvent event) {
        RcEventInfo gesture = toGesture(event);
        if (gesture == null) {
            return;
        }
        // 手势无变化不发送触摸点。
        if (gesture.sameAs(lastGesture)) {
            return;
        }
        // Only the last sent gesture is kept, so a run of events that sameAs treats as equal sends
        // one gesture, and the next differing event goes out.
        lastGesture = gesture;
        //把手势处理
        dispatchGesture(gesture);
    }
}
