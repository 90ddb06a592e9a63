/*
 * Rotate and scale requests, each given a bean and returning an int.
 */
package com.hpplay.sdk.sink.feature;

public interface IRotateControl {
    int rotate(RotateBean rotateBean);

    int scale(ScaleBean scaleBean);
}
