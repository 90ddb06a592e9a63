/*
 * Draws a remote cursor as an ImageView laid over the player layout. Image and position updates
 * can come from any thread; they become messages for a MouseHandler on the main looper, and only
 * that handler changes the view. The static offset and source-size fields, set through the
 * setters, describe where and how large the source picture sits on screen. updatePosition uses
 * them to map coordinates, and it does nothing until the first cursor image has been shown.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class MouseView {
    private static final String TAG = "Mouse";
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int sourceWidth = -1;
    public static int sourceHeight = -1;
    ImageView mouseView;
    FrameLayout.LayoutParams layoutParams;
    boolean mouseReady = false;
    boolean viewShown = false;
    private final int MSG_IMAGE = 1;
    private final int MSG_POSITION = 2;
    private LBHandler handler;
    Object bitmapLock = new Object();
    Bitmap cursorBitmap = null;
    int cursorWidth = 32;
    int cursorHeight = 32;

    /**
     * Ratio of the source size to the size the sender reports. It scales the cursor image
     * dimensions and stays 1 until a scaled position has been mapped.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    public MouseView() {
        // Binding the handler to the main looper means view changes run on the UI thread,
        // whichever thread calls in.
        handler = new MouseHandler(this, Looper.getMainLooper(), TAG);
    }

    /**
     * Creates a fresh cursor view at the current cursor size and adds it to the layout. Clearing
     * mouseReady means positions are ignored until a new image has been shown.
     */
    public void addMouseView(Context context, FrameLayout layout) {
        SinkLog.i(TAG, "addMouseView");
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap = null;
        }
        if (mouseView != null) {
            mouseView = null;
        }
        mouseView = new ImageView(context);
        mouseView.setClickable(false);
        mouseView.setFocusable(false);
        layoutParams = new FrameLayout.LayoutParams(cursorWidth, cursorHeight);
        layout.addView(mouseView, layoutParams);
        viewShown = true;
        mouseReady = false;
    }

    public void release() {
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap = null;
        }

        if (mouseView != null) {
            mouseView = null;
        }

        // Drops pending image and position messages; after this, the update methods send nothing
        // because handler is null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (layoutParams != null) {
            layoutParams = null;
        }
    }

    /**
     * Maps a cursor position given in source coordinates to screen coordinates.
     */
    public void updatePosition(int width, int height, int x, int y) {
        if (!mouseReady) {
            return;
        }
        int screenWidth = Utils.SCREEN_WIDTH;
        int screenHeight = Utils.SCREEN_HEIGHT;
        int sourceWidthIn = sourceWidth;
        int sourceHeightIn = sourceHeight;
        int paddingX = offsetX;
        int paddingY = offsetY;
        // Identity case: with no offset and equal screen, source and reported sizes, x and y are
        // sent unchanged and the scale goes back to 1.
        if (paddingX == 0 && paddingY == 0 && screenWidth == sourceWidthIn && screenHeight == sourceHeightIn &&
                width == sourceWidthIn && height == sourceHeightIn) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = MSG_POSITION;
                msg.arg1 = x;
                msg.arg2 = y;
                handler.sendMessage(msg);
            }
            if (scaleX != 1.0f) {
                scaleX = 1f;
            }
            if (scaleY != 1.0f) {
                scaleY = 1f;
            }
        } else {
            // Example: a 1920x1080 screen with a 1440x1080 source gives paddingX 240 and paddingY
            // 0.
            if (paddingX == 0 && paddingY == 0 && (screenWidth != sourceWidthIn || screenHeight != sourceHeightIn)) {
                // source is centered on the screen: pad by half the size difference
                paddingX = (screenWidth - sourceWidthIn) / 2;
                paddingY = (screenHeight - sourceHeightIn) / 2;
                // Scales from the reported width to the source width and rounds by adding 0.5.
                // With source 1440, reported width 720 and x 100, posX is 240 + 200 = 440.
                int posX = (int) (paddingX + sourceWidthIn * (double) x / width + 0.5);
                int posY = (int) (paddingY + sourceHeightIn * (double) y / height + 0.5);
                if (scaleX != (float) sourceWidthIn / width) {
                    scaleX = (float) sourceWidthIn / width;
                }
                if (scaleY != (float) sourceHeightIn / height) {
                    scaleY = (float) sourceHeightIn / height;
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_POSITION;
                    msg.arg1 = posX;
                    msg.arg2 = posY;
                    handler.sendMessage(msg);
                }
            } else {
                // Explicit offsets are used as given, with the same scaling. With no offset, the
                // screen equal to the source and a reported width half the source, positions
                // double.
                int posX = (int) (paddingX + sourceWidthIn * (double) x / width + 0.5);
                int posY = (int) (paddingY + sourceHeightIn * (double) y / height + 0.5);
                if (scaleX != (float) sourceWidthIn / width) {
                    scaleX = (float) sourceWidthIn / width;
                }
                if (scaleY != (float) sourceHeightIn / height) {
                    scaleY = (float) sourceHeightIn / height;
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_POSITION;
                    msg.arg1 = posX;
                    msg.arg2 = posY;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Decodes an encoded cursor image and resizes the cursor view by the current scale.
     */
    public void updateImage(int width, int height, byte[] rgba, int imageSize) {
        // Does nothing after release. BitmapFactory decodes the bytes as an encoded image. If it
        // cannot decode them it returns null, and the handler then leaves the current image in
        // place.
        if (handler != null) {
            synchronized (bitmapLock) {
                if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
                    cursorBitmap = null;
                }
                cursorBitmap = BitmapFactory.decodeByteArray(rgba, 0, rgba.length);
            }
            // Removes earlier pending image messages so only the latest size is applied; the
            // handler reads cursorBitmap rather than the message, so the newest bitmap wins.
            handler.removeMessages(MSG_IMAGE);
            Message msg = new Message();
            msg.what = MSG_IMAGE;
            // Example: a 32x32 image with scaleX 1.5 gives a view 48 pixels wide.
            msg.arg1 = (int) (width * scaleX);
            msg.arg2 = (int) (height * scaleY);
            handler.sendMessage(msg);
        }

    }

    /**
     * Wraps raw ARGB_8888 pixels in a bitmap.
     */
    public void updateImageRgba(int width, int height, byte[] rgba, int imageSize) {
        if (handler != null) {
            // Expects width*height*4 bytes of ARGB_8888 pixels; copyPixelsFromBuffer throws if the
            // buffer is too short. Unlike updateImage, pending image messages are not removed
            // first.
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            image.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
            synchronized (bitmapLock) {
                cursorBitmap = image;
            }
            Message msg = new Message();
            msg.what = MSG_IMAGE;
            msg.obj = image;
            msg.arg1 = (int) (width * scaleX);
            msg.arg2 = (int) (height * scaleY);
            handler.sendMessage(msg);
        }

    }

    public void hideMouseView() {
        // This only hides the view; the next handler message shows it again.
        if (mouseView != null && viewShown) {
            mouseView.setVisibility(View.GONE);
            viewShown = false;
        }
    }

    public static void setOffsetX(int offsetX) {
        MouseView.offsetX = offsetX;
    }

    public static void setOffsetY(int offsetY) {
        MouseView.offsetY = offsetY;
    }

    public static void setSourceWidth(int sourceWidth) {
        MouseView.sourceWidth = sourceWidth;
    }

    public static void setSourceHeight(int sourceHeight) {
        MouseView.sourceHeight = sourceHeight;
    }
}
