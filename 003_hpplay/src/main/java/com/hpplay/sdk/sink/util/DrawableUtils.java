/*
 * Creates rounded-rectangle backgrounds and QR code bitmaps. The drawable helpers form a chain: a
 * color string is parsed, the radius passes through Utils.getRelativeWidth, and createDrawable
 * finally sets fill, corner radius and stroke. createQRCode renders a ZXing bit matrix into a
 * black-and-white ARGB bitmap and then crops the surplus white margin.
 */
package com.hpplay.sdk.sink.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class DrawableUtils {
    private final static String TAG = "DrawableUtils";

    public static GradientDrawable createGradientDrawable(int radius, String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string, and
        // nothing here catches it.
        return createRelativeDrawable(radius, Color.parseColor(color));
    }

    public static GradientDrawable createRelativeDrawable(int relative, int color) {
        return createCornerDrawable(Utils.getRelativeWidth(relative), color);
    }

    public static GradientDrawable createCornerDrawable(int radius, int color) {
        // A stroke width of 0 draws no visible border; the fill color is simply reused for the
        // stroke.
        return createDrawable(radius, color, 0, color);
    }

    public static GradientDrawable createDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Bitmap createQRCode(String url, int width, int cropSize) {
        long beginTime = System.currentTimeMillis();
        SinkLog.i(TAG, "createQRCode start");
        Bitmap qrCode = null;
        try {
            Hashtable hint = new Hashtable();
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // The UTF-8 character set hint lets non-ASCII text in the url be encoded.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, width, hint);
            int qrWidth = bitMatrix.getWidth();
            int qrHeight = bitMatrix.getHeight();
            int[] pixels = new int[qrWidth * qrHeight];
            boolean hasLT = false;
            int LTX = 0;
            int LTY = 0;
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // The first dark pixel met in this row-major scan is the top-left corner
                        // of the symbol, recorded as (LTX, LTY).
                        if (!hasLT) {
                            hasLT = true;
                            LTX = x;
                            LTY = y;
                        }
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            qrCode = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, width, 0, 0, width, width);
            // trim the white border, keeping cropSize pixels around the first dark pixel
            if (LTX <= cropSize) {
                return qrCode;
            }
            // Example: width 300, first dark pixel at (40, 40) and cropSize 10 give newLTX 30. The
            // crop below then keeps a 240 by 240 region starting at (30, 30), taking the same
            // margin from every side.
            int newLTX = LTX - cropSize;
            int newLTY = LTY - cropSize;
            if (newLTX < 0 || newLTY < 0) {
                return qrCode;
            }
            qrCode = Bitmap.createBitmap(qrCode, newLTX, newLTY, qrWidth - (newLTX * 2), qrHeight - (newLTY * 2));
        } catch (Exception e) {
            // Any encoding or bitmap failure returns null rather than a partial image.
            SinkLog.w(TAG, e);
            qrCode = null;
        }
        SinkLog.i(TAG, "createQRCode end, cost " + (System.currentTimeMillis() - beginTime));
        return qrCode;
    }
}
