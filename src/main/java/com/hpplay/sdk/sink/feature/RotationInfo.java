/*
 * Snapshot of angle, x and y scale, rotating flag and direction, all set together by the
 * constructor. The fields stay public and writable afterwards, and toString prints all five.
 */
package com.hpplay.sdk.sink.feature;

/**
 * Current rotation and scale of the player.
 */
public class RotationInfo {
    public float angle;
    public float scaleX;
    public float scaleY;
    public boolean isRotating;
    public int direction;

    public RotationInfo(float angle, float scaleX, float scaleY, boolean isRotating, int direction) {
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.isRotating = isRotating;
        this.direction = direction;
    }

    @Override
    public String toString() {
        return "RotationInfo{angle=" + angle + ", scaleX=" + scaleX + ", scaleY=" + scaleY
                + ", isRotating=" + isRotating + ", direction=" + direction + '}';
    }
}
