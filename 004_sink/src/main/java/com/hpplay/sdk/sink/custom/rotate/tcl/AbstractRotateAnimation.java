/*
 * Holds the last rotation state (angle, x and y scale, rotating flag, direction) that subclasses
 * record, and turns it into a RotationInfo snapshot on request, narrowing each double to float.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class AbstractRotateAnimation {
    private static final String TAG = "AbstractRotateAnimation";
    private double mAngle = 0;
    private double mScaleX = 1;
    private double mScaleY = 1;
    private boolean mRotating = false;
    private int mDirection = 0;
    public double mOffset = 0;

    /**
     * A scale change also marks the view as not rotating and resets the direction to 0, so a later
     * getRotationInfo reports a still view at the new zoom.
     */
    public void setScale(double x, double y) {
        mScaleX = x;
        mScaleY = y;
        mRotating = false;
        mDirection = 0;
    }

    public void setState(float angle, double scale, double offset, boolean isRotating, int direction) {
        mAngle = angle;
        mScaleX = scale;
        mScaleY = offset;
        mRotating = isRotating;
        mDirection = direction;
    }

    /**
     * Builds a new RotationInfo from primitive copies on each call, so later setter calls do not
     * alter a snapshot already returned.
     */
    public RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo mAngle =" + mAngle + "  mScaleX =" + mScaleX + "  mScaleY =" + mScaleY + " isRotating =" + mRotating + "  mDirection =" + mDirection);
        return new RotationInfo((float) mAngle, (float) mScaleX, (float) mScaleY, mRotating, mDirection);
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
