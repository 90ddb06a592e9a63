/*
 * Converts Android touch MotionEvents into pointer events in the mapped target coordinate space
 * and sends them through ReverseManager. Subclasses implement transform() and build outgoing
 * events with toMultiPointerEvent(), which maps every pointer through the CoordinateMapper and
 * produces null when the whole event has to be dropped. sendEvent() attaches the OutParameters
 * given at construction.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.CoordinateMapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.MultiPointerEvent;
import com.hpplay.sdk.sink.reversecontrol.PointerEvent;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;

import java.util.ArrayList;

public abstract class BaseEventTransformer {
    protected final Context context;

    /**
     * Supplies the coordinate conversion used by mapPoint for every pointer.
     */
    private final CoordinateMapper coordinateMapper;

    /**
     * Sent with every event, tying each outgoing event to the same output session.
     */
    private final OutParameters outParameters;


    public BaseEventTransformer(Context context, CoordinateMapper coordinateMapper, OutParameters outParameters) {
        this.context = context;
        this.coordinateMapper = coordinateMapper;
        this.outParameters = outParameters;
    }

    // Returns null if any pointer maps to a zero coordinate, unless the action is ACTION_UP
    ArrayList<PointerEvent> toPointerEvents(MotionEvent motionEvent) {
        ArrayList<PointerEvent> pointerEvents = new ArrayList<>();
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            MotionEvent.PointerCoords oldCoord = new MotionEvent.PointerCoords();
            // A fresh PointerCoords is filled for each index, so no values carry over between
            // pointers.
            motionEvent.getPointerCoords(i, oldCoord);

            float[] xy = mapPoint(oldCoord.x, oldCoord.y);
            float newX = xy[0];
            float newY = xy[1];

            // For example, a pointer mapping to (0, 340) on ACTION_MOVE discards the entire event,
            // including pointers already collected; the same mapping on ACTION_UP is kept so the
            // release still goes out.
            if ((newX == 0 || newY == 0) && motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
                return null;
            }

            // Every PointerEvent in one list shares the event's masked action and action index;
            // only the coordinates and pointer id differ per pointer.
            pointerEvents.add(
                    new PointerEvent(
                            newX,
                            newY,
                            motionEvent.getActionMasked(),
                            motionEvent.getActionIndex(),
                            motionEvent.getPointerId(i))
            );
        }
        return pointerEvents;
    }

    MultiPointerEvent toMultiPointerEvent(MotionEvent motionEvent) {
        ArrayList<PointerEvent> pointerEvents = toPointerEvents(motionEvent);
        // A dropped event stays null here, and the caller decides whether to send it.
        if (pointerEvents == null) {
            return null;
        }
        return MultiPointerEvent.fromPointers(pointerEvents);
    }

    float[] mapPoint(float x, float y) {
        return coordinateMapper.mapPoint(x, y);
    }

    protected void sendEvent(MultiPointerEvent event) {
        ReverseManager.getInstance().send(event, outParameters);
    }

    public abstract void transform(MotionEvent motionEvent);
}
