/*
 * Draws a remote cursor over the render layout: addMouseView creates the ImageView, updateImage
 * and updatePixelImage build the cursor bitmap, and updatePosition maps source coordinates onto
 * the screen. Sizes, bitmaps and positions reach the view only through MouseHandler messages on
 * the main looper, with cursorBitmap guarded by lock. The static offsets and source size are
 * shared by every instance and read by updatePosition, whose scale is also applied to later cursor
 * image sizes.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.nio.ByteBuffer;

public class MouseController {
    private static final String TAG = "Mouse";

    /**
     * Static, so every instance uses the latest values; the source size starts at -1 until set.
     */
    static public int offsetX = 0;
    static public int offsetY = 0;
    static public int sourceWidth = -1;
    static public int sourceHeight = -1;

    public static void setOffsetX(int offset) {
        offsetX = offset;
    }

    public static void setOffsetY(int offset) {
        offsetY = offset;
    }

    public static void setSourceWidth(int width) {
        sourceWidth = width;
    }

    public static void setSourceHeight(int height) {
        sourceHeight = height;
    }

    ImageView imageView;
    FrameLayout.LayoutParams layoutParams;
    private Handler handler;
    private final int imageMessage = 1;
    private final int positionMessage = 2;
    /**
     * False until the handler shows a bitmap; while false, updatePosition sends nothing.
     */
    boolean positionEnabled = false;

    public MouseController() {
        handler = new MouseHandler(this, Looper.getMainLooper());
    }

    /**
     * Set true by addMouseView and by the handler, false by hideMouseView; the handler uses it to
     * re-show a hidden view.
     */
    boolean visible = false;
    /**
     * Adds a fresh ImageView sized cursorWidth × cursorHeight and turns position updates off until
     * the next image is shown.
     */
    public void addMouseView(Context context, FrameLayout renderLayout) {
        SinkLog.i(TAG, "addMouseView");
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap = null;
        }
        if (imageView != null) {
            imageView = null;
        }
        imageView = new ImageView(context);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        layoutParams = new FrameLayout.LayoutParams(cursorWidth, cursorHeight);
        renderLayout.addView(imageView, layoutParams);
        visible = true;
        positionEnabled = false;
    }

    /**
     * With the handler nulled, updatePosition, updateImage and updatePixelImage send nothing
     * afterwards.
     */
    public void release() {
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap = null;
        }
        if (imageView != null) {
            imageView = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (layoutParams != null) {
            layoutParams = null;
        }
    }

    /**
     * Source-to-video scale from the last updatePosition, 1 by default; cursor image sizes are
     * multiplied by it.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    /**
     * Chooses one of three mappings: no offset with equal screen, source and video sizes sends x,
     * y unchanged with scale 1; no offset with a different screen size centres the source area on
     * the screen; otherwise the offsets are added to the scaled point.
     */
    public void updatePosition(int videoW, int videoH, int x, int y) {
        if (positionEnabled) {
            int screenW = SinkUtils.sScreenWidth;
            int screenH = SinkUtils.sScreenHeight;
            int sourceW = sourceWidth; // 源设备的坐标系
            int sourceH = sourceHeight; // 源设备的坐标系
            int msgX = x;
            int msgY = y;
            int msgOffsetX = offsetX;
            int msgOffsetY = offsetY;
            // videoW/videoH: video的宽高; screenW/H: 本端屏幕的宽高 ; sourceW/H: 远端设备的宽高
            if (msgOffsetX == 0 && msgOffsetY == 0
                    && screenW == sourceW && screenH == sourceH
                    && videoW == sourceW && videoH == sourceH) {
                // 正常情况：原点在左上角，video大小和屏幕大小相等
                if (handler != null) {
                    Message message = new Message();
                    message.what = positionMessage;
                    message.arg1 = msgX;
                    message.arg2 = msgY;
                    handler.sendMessage(message);
                }
                if (scaleX != 1) {
                    scaleX = 1;
                }
                if (scaleY != 1) {
                    scaleY = 1;
                }
            } else if (msgOffsetX == 0 && msgOffsetY == 0 && (screenW != sourceW || screenH != sourceH)) {
                // 源端分辨率与本端屏幕不同时，按源端坐标系居中换算
                // 只适用于 msgOffsetX 和 msgOffsetY 为0
                int startW = (screenW - sourceW) / 2;
                int startH = (screenH - sourceH) / 2;
                // Example: screen 1920×1080, source 1280×720, video 640×360, point (320,180):
                // start (320,180), px = 320 + 640 + 0.5 → 960, py = 180 + 360 + 0.5 → 540, the
                // screen centre; scale becomes 2. A videoW of 0 makes the quotient infinite and
                // the int cast clamps it to Integer.MAX_VALUE.
                int px = (int) (startW + (double) sourceW * msgX / videoW + 0.5);
                int py = (int) (startH + (double) sourceH * msgY / videoH + 0.5);
                if (scaleX != (float) sourceW / videoW) {
                    scaleX = (float) sourceW / videoW;
                }
                if (scaleY != (float) sourceH / videoH) {
                    scaleY = (float) sourceH / videoH;
                }
                if (handler != null) {
                    Message message = new Message();
                    message.what = positionMessage;
                    message.arg1 = px;
                    message.arg2 = py;
                    handler.sendMessage(message);
                }
            } else {
                // Example: offset (100,50), source and video 1280×720, point (10,20): px = 100 +
                // 10 + 0.5 → 110, py = 50 + 20 + 0.5 → 70.
                int px = (int) (msgOffsetX + (double) sourceW * msgX / videoW + 0.5);
                int py = (int) (msgOffsetY + (double) sourceH * msgY / videoH + 0.5);
                if (scaleX != (float) sourceW / videoW) {
                    scaleX = (float) sourceW / videoW;
                }
                if (scaleY != (float) sourceH / videoH) {
                    scaleY = (float) sourceH / videoH;
                }
                if (handler != null) {
                    Message message = new Message();
                    message.what = positionMessage;
                    message.arg1 = px;
                    message.arg2 = py;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Guards cursorBitmap between the update methods and MouseHandler, which reads it when showing
     * the image.
     */
    Object lock = new Object();
    Bitmap cursorBitmap = null;
    int cursorWidth = 32;
    int cursorHeight = 32;
    /**
     * Decodes data as a compressed image over its full length; a failed decode leaves cursorBitmap
     * null, so the handler shows nothing. Pending image messages are removed so only the newest is
     * shown.
     */
    public void updateImage(int width, int height, byte[] data, int size) {
        if (handler != null) {
            synchronized (lock) {
                if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
                    cursorBitmap = null;
                }
                cursorBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            handler.removeMessages(imageMessage);
            Message message = new Message();
            message.what = imageMessage;
            // Example: a 33×33 image at scale 1.5 is shown at 49×49, since the cast truncates
            // 49.5.
            message.arg1 = (int) (width * scaleX);
            message.arg2 = (int) (height * scaleY);
            handler.sendMessage(message);
        }
    }

    /**
     * 由 ARGB_8888 像素数据生成光标图片
     */
    public void updatePixelImage(int width, int height, byte[] data, int size) {
        // Reads data as raw ARGB_8888 pixels, so it needs at least width × height × 4 bytes or
        // copyPixelsFromBuffer throws; pending image messages are not removed here.
        if (handler != null) {
            // The bitmap is filled before the locked assignment, so the handler never reads a
            // half-filled one.
            Bitmap cursorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cursorBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            synchronized (lock) {
                this.cursorBitmap = cursorBitmap;
            }
            Message message = new Message();
            message.what = imageMessage;
            message.arg1 = (int) (width * scaleX);
            message.arg2 = (int) (height * scaleY);
            // This bitmap is also stored in cursorBitmap, which the handler shows.
            message.obj = cursorBitmap;
            handler.sendMessage(message);
        }
    }

    /**
     * Does nothing when already hidden; the next handler message shows the view again.
     */
    public void hideMouseView() {
        if (imageView != null && visible) {
            imageView.setVisibility(View.GONE);
            visible = false;
        }
    }

}
