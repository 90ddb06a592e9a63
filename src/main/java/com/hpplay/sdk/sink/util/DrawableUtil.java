/*
 * Creates GradientDrawable backgrounds with a fill color, uniform or per-corner rounding and an
 * optional stroke. The overloads share one rule: a color of 0 and a radius or stroke width of 0 or
 * less mean leave unset. In those cases the drawable keeps GradientDrawable's default for that
 * property.
 */
package com.hpplay.sdk.sink.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

/**
 * DrawableUtil includes some tools that get bg with different specifications.
 */
public class DrawableUtil {

    /**
     * get a FloatMeetingCode background
     *
     * @param color  color value.
     * @param radius the rounded corners value.
     * @return Drawable
     */
    public static Drawable getFloatMeetingCodeBg(int color, float[] radius) {
        // Delegates to the float[] overload with stroke width 0, so no border is drawn.
        return getDrawable(color, radius, 0, 0);
    }

    /**
     * A stroke is applied only when the width is positive and strokeColor is non-zero.
     */
    public static Drawable getDrawable(int color, int cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable gradient = new GradientDrawable();

        if (color != 0x0) {
            gradient.setColor(color);
        }
        if (cornerRadius > 0) { // 设置圆角
            gradient.setCornerRadius(cornerRadius);
        }
        if (strokeWidth > 0 && strokeColor != 0) { //设置线宽与颜色
            gradient.setStroke(strokeWidth, strokeColor);
        }
        return gradient;
    }

    private static Drawable getDrawable(int color, int cornerRadius, int strokeWidth, int strokeColor, int[] colorGradient, int shape, int gradientType, GradientDrawable.Orientation orientation) {
        GradientDrawable gradient = new GradientDrawable();

        // A non-zero solid color takes precedence, so colorGradient is read only when color is 0.
        if (color != 0x0) {
            gradient.setColor(color);
        } else if (null != colorGradient && colorGradient.length > 0) {
            //渐变
            if (Build.VERSION.SDK_INT < 16) {  //兼容低版本
                // setColors and the orientation and type setters need API 16, so older systems get
                // a flat fill with the first gradient color.
                gradient.setColor(colorGradient[0]);
            } else {
                gradient.setColors(colorGradient);
                gradient.setShape(shape);
                gradient.setGradientType(gradientType);
                gradient.setOrientation(orientation); //渐变方向
            }
        }

        if (cornerRadius > 0) { // 设置圆角
            gradient.setCornerRadius(cornerRadius);
        }
        if (strokeWidth > 0 && strokeColor != 0) { //设置线宽与颜色
            gradient.setStroke(strokeWidth, strokeColor);
        }
        return gradient;
    }

    private static Drawable getDrawable(int color, float[] radius, int strokeWidth, int strokeColor) {
        GradientDrawable gradient = new GradientDrawable();

        if (color != 0x0) {
            gradient.setColor(color);
        }

        // setCornerRadii expects 8 values, an x and a y radius for each corner.
        if (radius != null && radius.length > 0) {
            gradient.setCornerRadii(radius);
        }

        if (strokeWidth > 0 && strokeColor != 0) { //设置线宽与颜色
            gradient.setStroke(strokeWidth, strokeColor);
        }
        return gradient;
    }

    public static Drawable getSolidDrawable(int color) {
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(color);
        return rectShape;
    }

    /**
     * 获得一个圆角背景.
     *
     * @param color        颜色值.
     * @param cornerRadius 描述了圆角的半径.
     */
    public static Drawable getCornerRadiusDrawable(int color, int cornerRadius) {
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(color);
        rectShape.setCornerRadius(cornerRadius);
        return rectShape;
    }

    /**
     * 获得一个指定各个圆角半径的背景
     */
    public static Drawable getCornerRadiusDrawable(int color,
                                                   int corner_left_top, int corner_right_top, int corner_right_bottom, int corner_left_bottom) {
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(color);
        // Android reads the 8 values as x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each corner gets equal x and y radii. For example, (8, 8, 0, 0) rounds
        // only the top corners.
        float[] radius = new float[8];
        radius[0] = radius[1] = corner_left_top;
        radius[2] = radius[3] = corner_right_top;
        radius[4] = radius[5] = corner_right_bottom;
        radius[6] = radius[7] = corner_left_bottom;
        rectShape.setCornerRadii(radius);
        return rectShape;
    }
}
