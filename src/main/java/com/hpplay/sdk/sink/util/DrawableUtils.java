/*
 * Supplies focus-aware button backgrounds and a QR code bitmap. Depending on the method, corner
 * radii are either scaled through Utils.getRelativeWidth or used as raw pixels.
 * getSelectorDrawable pairs an unfocused and a focused variant from getGradientFocusDrawable that
 * differ only by a white border. createQRCode renders a ZXing bit matrix to black and white pixels
 * and trims the surrounding white border down to a requested margin.
 */
package com.hpplay.sdk.sink.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class DrawableUtils {
    private static final String TAG = "DrawableUtils";

    /**
     * 生成背景,使用颜色字符串
     *
     * @param corner 背景的圆角值,会按相对宽度换算.
     * @param color  背景颜色,例如#ffffff
     * @return 生成的背景
     */
    public static GradientDrawable getRelativeBgDrawable(int corner, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // nothing here catches it.
        return getRelativeBgDrawable(corner, Color.parseColor(color));
    }

    /**
     * 生成圆角背景,corner会按相对宽度换算
     *
     * @param corner 背景的圆角值.
     * @param color  圆角背景的颜色
     * @return 生成的背景
     */
    public static GradientDrawable getRelativeBgDrawable(int corner, int color) {
        corner = Utils.getRelativeWidth(corner);
        return getBgDrawable(corner, color);
    }

    public static GradientDrawable getBgDrawable(int corner, int color) {
        // Stroke width 0 in the fill color, so no visible border.
        return getBgDrawable(corner, color, 0, color);
    }

    /**
     * 生成背景,像素值直接使用,不做换算
     *
     * @param corner      圆角像素值
     * @param color       背景颜色
     * @param strokeWidth 边框宽度
     * @param fillColor   边框颜色
     * @return 生成的背景
     */
    public static GradientDrawable getBgDrawable(int corner, int color, int strokeWidth, int fillColor) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(color);
        gradient.setCornerRadius(corner);
        gradient.setStroke(strokeWidth, fillColor);
        return gradient;
    }

    public static StateListDrawable getSelectorDrawable(int[] colorArray, int corner) {
        StateListDrawable drawable = new StateListDrawable();  //设置选择器
        int[] state_pressed = {-android.R.attr.state_focused}; //未选中状态
        int[] state_focus = {android.R.attr.state_focused}; //选中状态
        drawable.addState(state_pressed, getGradientFocusDrawable(false, colorArray, corner, GradientDrawable.Orientation.LEFT_RIGHT)); //将指定的状态数组作为状态目标放入。
        drawable.addState(state_focus, getGradientFocusDrawable(true, colorArray, corner, GradientDrawable.Orientation.LEFT_RIGHT));

        return drawable;
    }

    /**
     * One color gives a solid fill, two or more give a linear gradient along orientation, and null
     * or empty leaves the default fill. isSelect adds a white border whose width is 2 after
     * relative scaling.
     */
    public static GradientDrawable getGradientFocusDrawable(boolean isSelect, int[] colors, int corner, GradientDrawable.Orientation orientation) {
        GradientDrawable result = null;
        if (colors != null && colors.length > 0) {
            if (colors.length < 2) {
                result = new GradientDrawable();
                result.setColor(colors[0]);
            } else {
                result = new GradientDrawable(orientation, colors); //创建渐变色
            }
        }
        if (null == result) {
            result = new GradientDrawable();
        }
        result.setCornerRadius(Utils.getRelativeWidth(corner)); //设置圆角
        if (isSelect) {
            result.setStroke(Utils.getRelativeWidth(2), Color.parseColor("#FFFFFF"));
        }
        return result;
    }


    public static Bitmap createQRCode(String url, int size, int realMargin) {
        long time = System.currentTimeMillis();
        SinkLog.i(TAG, "createQRCode start");
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            // The UTF-8 hint makes non-ASCII text encode as UTF-8 bytes. The matrix is requested
            // at size by size, and the loops below index rawData by size.
            BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] rawData = new int[w * h];

            int left = 0;
            int top = 0;
            boolean findFirst = false;
            // Scanning rows top to bottom, the first dark pixel is the top-left corner of the
            // top-left finder pattern, so left and top measure the white border the encoder added.
            for (int j = 0; j < size; j++) {
                for (int i = 0; i < size; i++) {
                    if (matrix.get(i, j)) {
                        if (!findFirst) {
                            findFirst = true;
                            left = i;
                            top = j;
                        }
                        rawData[j * size + i] = 0xff000000;
                    } else {
                        rawData[j * size + i] = 0xffffffff;
                    }
                }
            }
            Bitmap fullBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            fullBitmap.setPixels(rawData, 0, size, 0, 0, size, size);
            // A border already no wider than realMargin leaves nothing to trim. A matrix with no
            // dark pixel keeps left at 0 and also ends here.
            if (left <= realMargin) {
                return fullBitmap;
            }
            // Past this check the crop starts at (left - realMargin, top - realMargin) and removes
            // the same amount from each side. Example: size 300, left 20, top 20, realMargin 8
            // gives origin (12, 12) and 276 by 276, leaving an 8 pixel white margin.
            if (left - realMargin < 0 || top - realMargin < 0) {
                return fullBitmap;
            }
            //对于无边距的二维码，左右两边会有一圈白边，所以都需要减去
            bitmap = Bitmap.createBitmap(fullBitmap, left - realMargin, top - realMargin, w - (left - realMargin) * 2, h - (top - realMargin) * 2);
        } catch (Exception e) {
            // An encoding failure or an invalid crop ends here and the method returns null.
            SinkLog.w(TAG, e);
            bitmap = null;
        }
        SinkLog.i(TAG, "createQRCode end, cost " + (System.currentTimeMillis() - time));
        return bitmap;
    }
}
