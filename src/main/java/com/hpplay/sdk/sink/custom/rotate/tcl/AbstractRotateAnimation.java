/*
 * Holds the last rotation state reported by a subclass (angle, X/Y scale, rotating flag,
 * direction) and hands it out as a RotationInfo snapshot. update replaces every field, while reset
 * changes only the scales and clears the flag and direction, leaving the angle as it was.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class AbstractRotateAnimation {
    private static final String TAG = "AbstractRotateAnimation";
    public double mOffset = 0f;
    private double mAngle = 0f;
    private double mScaleX = 1f;
    private double mScaleY = 1f;
    private boolean mRotating = false;
    private int mDirection = 0;

    public void reset(double sx, double sy) {
        mScaleX = sx;
        mScaleY = sy;
        mRotating = false;
        mDirection = 0;
    }

    public void update(float angle, double scaleX, double scaleY, boolean rotating, int direction) {
        mAngle = angle;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mRotating = rotating;
        mDirection = direction;
    }

    public RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo mAngle =" + mAngle + "  mScaleX =" + mScaleX + "  mScaleY =" + mScaleY + " isRotating =" + mRotating + "  mDirection =" + mDirection);
        // The stored doubles are narrowed to float here, so the snapshot carries only float
        // precision.
        return new RotationInfo((float) mAngle, (float) mScaleX, (float) mScaleY, mRotating, mDirection);
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
