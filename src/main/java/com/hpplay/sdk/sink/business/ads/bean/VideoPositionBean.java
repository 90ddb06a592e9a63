/*
 * Describes where a small video window sits on screen: one of four corners, horizontal and
 * vertical margins, and its size as a fraction. Every field starts at its default of left-bottom,
 * margins of 20, and a rate of 0.2.
 */
package com.hpplay.sdk.sink.business.ads.bean;

public class VideoPositionBean {
    public static final int POSITION_LEFT_TOP = 1;
    public static final int POSITION_LEFT_BOTTOM = 2;
    public static final int POSITION_RIGHT_TOP = 3;
    public static final int POSITION_RIGHT_BOTTOM = 4;
    /**
     * The default refers to the same constant that the position field starts with, so both mean
     * left-bottom.
     */
    public static final int POSITION_DEFAULT = POSITION_LEFT_BOTTOM;

    public int position = POSITION_LEFT_BOTTOM;

    public static final int HOR_MARGIN_DEFAULT = 20;
    public int horMargin = HOR_MARGIN_DEFAULT;
    public static final int VER_MARGIN_DEFAULT = 20;
    public int verMargin = VER_MARGIN_DEFAULT;

    public static final float VIDEO_SIZE_RATE_DEFAULT = 0.2f;
    /**
     * A fraction, so 0.2 is a fifth of the reference size.
     */
    public float videoSizeRate = VIDEO_SIZE_RATE_DEFAULT;

    @Override
    public String toString() {
        return "VideoPositionBean{" +
                "position=" + position +
                ", horMargin=" + horMargin +
                ", verMargin=" + verMargin +
                ", videoSizeRate=" + videoSizeRate +
                '}';
    }
}
