/*
 * Encodes text as a QR code with ZXing, using UTF-8 and a one-module quiet zone, then copies the
 * bit matrix into an ARGB bitmap of exactly the requested size, black where a module is set and
 * white elsewhere. Any encoding or bitmap failure, such as empty content or a size that is not
 * positive, returns null.
 */
package com.ixravan.yundlan.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRUtils {

    /**
     * @return 内容的二维码图片，生成失败返回 null
     */
    public static Bitmap buildQRCode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: pixel (x, y) sits at index y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
