/*
 * Rotation request for IRotateControl.rotate, holding a direction and a duration.
 */
package com.hpplay.sdk.sink.feature;

public class RotateBean {
    public int direction;
    public int duration;
}
