/*
 * Scale request for IRotateControl.scale, holding one float factor.
 */
package com.hpplay.sdk.sink.feature;

public class ScaleBean {
    public float scale;
}
