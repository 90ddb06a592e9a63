/*
 * Keeps the last known rotation state (angle, X and Y scale, a rotating flag and a direction) for
 * subclasses to update and callers to read. getRotationInfo narrows the stored doubles to float,
 * packs them into a RotationInfo and logs them.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class AbstractRotateAnimation {
    private static final String TAG = "AbstractRotateAnimation";

    private double mAngle = 0.0f;
    private double mScaleX = 1.0f;
    private double mScaleY = 1.0f;
    private boolean isRotating = false;
    public double offset = 0;

    private int mDirection = 0;


    /**
     * Records a new scale pair and resets the rotating flag to false and the direction to 0,
     * leaving the stored angle as it was.
     */
    public void setScales(double scaleX, double scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        isRotating = false;
        mDirection = 0;
    }

    public void setRotationState(float angle, double scaleX, double scaleY, boolean isRotating, int direction) {
        mAngle = angle;
        mScaleX = scaleX;
        mScaleY = scaleY;
        this.isRotating = isRotating;
        mDirection = direction;
    }

    public RotationInfo getRotationInfo() {
        RotationInfo rotationInfo = new RotationInfo((float) mAngle, (float) mScaleX, (float) mScaleY, isRotating, mDirection);
        SinkLog.i(TAG, "getRotationInfo mAngle =" + mAngle + "  " +
                "mScaleX =" + mScaleX + "  mScaleY =" + mScaleY + " isRotating =" + isRotating + "  " +
                "mDirection =" + mDirection);
        return rotationInfo;
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
