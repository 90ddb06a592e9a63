/*
 * Converts Android touch input on the mirror window into remote-control gestures. Subclasses
 * implement onTouchEvent. collectTouchPoints maps each pointer through mapCoords, which delegates
 * to the MirrorControllerView. toGesture wraps the resulting list into an RcEventInfo.
 * dispatchGesture sends it with the stored OutParameters through the ReverseManager singleton.
 */
package com.hpplay.sdk.sink.reversecontrol.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.PointerInfo;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;

import java.util.ArrayList;

/**
 * 触摸事件的转换类
 * x, y 坐标位置根据接收端的投屏窗口尺寸 占 手机镜像流的尺寸来计算
 */
public abstract class TouchEventTransformer {

    protected final Context context;
    private final MirrorControllerView controllerView;
    private final OutParameters outParameters;

    public TouchEventTransformer(Context context,
                                 MirrorControllerView controllerView,
                                 OutParameters outParameters) {
        this.context = context;
        this.controllerView = controllerView;
        this.outParameters = outParameters;
    }

    /**
     * 主要需要处理的触摸事件转换成多点的触摸坐标
     *
     * @return 所有触点信息
     */
    ArrayList<PointerInfo> collectTouchPoints(MotionEvent event) {
        ArrayList<PointerInfo> infoList = new ArrayList<PointerInfo>();
        // Each pointer in the event becomes one PointerInfo, in pointer-index order.
        for (int i = 0; i < event.getPointerCount(); i++) {
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, coords);
            float x = coords.x;
            float y = coords.y;
            //触摸事件的坐标需要根据比例转换
            float[] mappers = mapCoords(x, y);
            x = mappers[0];
            y = mappers[1];
            //某些情况下，如分辨率比例不对等情况下同一触摸事件也会被触发UP事件，此时可过滤
            //也有可能是因为多点触摸点位上移除窗口因而UP后可能进入了盲区，此时应允许接入ACTION_UP事件发送
            if ((x == 0 || y == 0) && event.getActionMasked() != MotionEvent.ACTION_UP) {
                return null;
            }

            // The masked action and action index belong to the whole event, so every pointer
            // carries the same values; only the pointer id differs.
            PointerInfo pointerInfo = new PointerInfo(x, y, event.getActionMasked(),
                    event.getActionIndex(), event.getPointerId(i));
            infoList.add(pointerInfo);
        }
        return infoList;
    }

    /**
     * 将触摸事件转成手势
     */
    RcEventInfo toGesture(MotionEvent event) {
        ArrayList<PointerInfo> touchPoints = collectTouchPoints(event);
        // Null means collectTouchPoints filtered the event, so no gesture is built.
        if (touchPoints == null) {
            return null;
        }
        return RcEventInfo.ofPointers(touchPoints);
    }

    /**
     * 对坐标进行映射，以符合冲接收端约定的坐标体系。
     *
     * @param x 相对控制窗口的坐标
     */
    float[] mapCoords(float x, float y) {
        return controllerView.getCoordRatio(x, y);
    }

    /**
     * 将手势分发出去
     */
    public abstract void onTouchEvent(MotionEvent event);

    protected void dispatchGesture(RcEventInfo event) {
        //发送手势处理
        ReverseManager.getInstance().send(event, outParameters);
    }

}
