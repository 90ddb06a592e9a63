/*
 * Draws a cursor overlay on top of mirrored video. An ImageView added to a FrameLayout is resized,
 * given a new image and moved only by messages handled on the main looper. Callers pass cursor
 * images, as encoded bytes or raw RGBA, and cursor positions in the source image's coordinate
 * space. Position calls are ignored until a first image has been shown. Positions are mapped to
 * screen pixels using the static video size and offset set through the static setters, and the
 * scale from that mapping also sizes later cursor images.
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

public class Mouse {
    /**
     * Left and top offset of the video area on screen; when both are zero, the video is taken as
     * centered on the screen.
     */
    public static int XPOS;
    public static int YPOS;
    /**
     * These stay -1 until the setters are called, and setMouseViewPosition reads them without
     * checking.
     */
    public static int READLVIDEOHEIGTH = -1;
    public static int REALVIDEOWIDTH = -1;
    private static final String TAG = "Mouse";
    ImageView mMouseFrame;
    FrameLayout.LayoutParams mouseParams;
    boolean bSetMouseImage = false;
    boolean isMouseVisibility = false;

    private final int WHAT_MESSAGE_PNG = 1;
    private final int WHAT_MESSAGE_POSITION = 2;

    /**
     * Guards mIconBitmap, which is written on the caller's thread and read in the handler on the
     * main thread.
     */
    Object lock = new Object();
    Bitmap mIconBitmap = null;

    /**
     * Current size of the view in pixels; the handler compares against it to skip needless
     * relayouts.
     */
    int mouseIconWidth = 32;
    int mouseIconHeight = 32;

    /**
     * Scale from source image to video pixels, taken from the last position call and applied to
     * later icon sizes.
     */
    private float mouseRatioWidth = 1.0f;
    private float mouseRatioHeight = 1.0f;

    /**
     * Creates a fresh visible view and clears bSetMouseImage, so positions are dropped until a new
     * image has been shown; the view starts at the last icon size used.
     */
    public void addMouseView(Context context, FrameLayout parentLayout) {
        SinkLog.i(TAG, "addMouseView");
        if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
            mIconBitmap = null;
        }
        if (mMouseFrame != null) {
            mMouseFrame = null;
        }
        mMouseFrame = new ImageView(context);
        mMouseFrame.setClickable(false);
        mMouseFrame.setFocusable(false);
        mouseParams = new FrameLayout.LayoutParams(mouseIconWidth, mouseIconHeight);
        parentLayout.addView(mMouseFrame, mouseParams);
        isMouseVisibility = true;
        bSetMouseImage = false;
    }


    /**
     * Clears pending messages and drops references without removing the view from its parent; the
     * handler is not recreated afterwards, so later image and position calls do nothing.
     */
    public void release() {
        if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
            mIconBitmap = null;
        }
        if (mMouseFrame != null) {
            mMouseFrame = null;
        }
        if (handlerMouse != null) {
            handlerMouse.removeCallbacksAndMessages(null);
            handlerMouse = null;
        }
        if (mouseParams != null) {
            mouseParams = null;
        }
    }


    //设置鼠标位置
    //pngWidth和pngHeight是png图片大小
    //xPos和yPos是鼠标移动会的位置
    public void setMouseViewPosition(int pngWidth, int pngHeight, int xPos, int yPos) {
        if (bSetMouseImage) {
            int screenWidth = Utils.SCREEN_WIDTH;
            int screenHeight = Utils.SCREEN_HEIGHT;
            int realVideoWidth = REALVIDEOWIDTH;
            int realVideoHeight = READLVIDEOHEIGTH;
            int mirrorXpos = XPOS;
            int mirrorYpos = YPOS;
            int newXpos;
            int newYpos;
            // Only when there is no offset and screen, video and source sizes all match are
            // positions passed through unchanged, with the scale reset to 1.
            if (mirrorXpos == 0 && mirrorYpos == 0 && screenWidth == realVideoWidth && screenHeight == realVideoHeight
                    && pngWidth == realVideoWidth && pngHeight == realVideoHeight) {
                if (handlerMouse != null) {
                    Message msg = new Message();
                    msg.what = WHAT_MESSAGE_POSITION;
                    msg.arg1 = xPos;
                    msg.arg2 = yPos;
                    handlerMouse.sendMessage(msg);
                }
                if (mouseRatioWidth != 1) {
                    mouseRatioWidth = 1;
                }
                if (mouseRatioHeight != 1) {
                    mouseRatioHeight = 1;
                }
            } else if (mirrorXpos == 0 && mirrorYpos == 0 && (screenWidth != realVideoWidth || screenHeight != realVideoHeight)) {
                int blackWidth = (screenWidth - realVideoWidth) / 2;
                int blackHeight = (screenHeight - realVideoHeight) / 2;

                // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
                newXpos = (int) (blackWidth + (double) realVideoWidth * xPos / pngWidth + 0.5);
                newYpos = (int) (blackHeight + (double) realVideoHeight * yPos / pngHeight + 0.5);
                if (mouseRatioWidth != (float) realVideoWidth / pngWidth) {
                    mouseRatioWidth = (float) realVideoWidth / pngWidth;
                }
                if (mouseRatioHeight != (float) realVideoHeight / pngHeight) {
                    mouseRatioHeight = (float) realVideoHeight / pngHeight;
                }
                if (handlerMouse != null) {
                    Message msg = new Message();
                    msg.what = WHAT_MESSAGE_POSITION;
                    msg.arg1 = newXpos;
                    msg.arg2 = newYpos;
                    handlerMouse.sendMessage(msg);
                }
            } else {
                // Same scaling with the explicit offset instead of centering; this branch also
                // takes a zero offset when screen and video match but the source size differs.
                newXpos = (int) (mirrorXpos + (double) realVideoWidth * xPos / pngWidth + 0.5);
                newYpos = (int) (mirrorYpos + (double) realVideoHeight * yPos / pngHeight + 0.5);
                if (mouseRatioWidth != (float) realVideoWidth / pngWidth) {
                    mouseRatioWidth = (float) realVideoWidth / pngWidth;
                }
                if (mouseRatioHeight != (float) realVideoHeight / pngHeight) {
                    mouseRatioHeight = (float) realVideoHeight / pngHeight;
                }
                if (handlerMouse != null) {
                    Message msg = new Message();
                    msg.what = WHAT_MESSAGE_POSITION;
                    msg.arg1 = newXpos;
                    msg.arg2 = newYpos;
                    handlerMouse.sendMessage(msg);
                }
            }
        }
    }

    //设置鼠标图标 image
    public void setMouseImage(int pngWidth, int pngHeight, byte[] imageData, int flip) {
        // A null handler means release ran, so the image is ignored.
        if (handlerMouse != null) {
            synchronized (lock) {
                if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
                    mIconBitmap = null;
                }
                // decodeByteArray returns null for undecodable data; the handler then still
                // resizes but leaves the old image shown.
                mIconBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
            // Only the newest pending resize is kept, and the handler always reads the latest
            // bitmap under the lock.
            handlerMouse.removeMessages(WHAT_MESSAGE_PNG);
            Message msg = new Message();
            msg.what = WHAT_MESSAGE_PNG;
            // The icon is scaled like positions, so a 32-pixel icon at scale 1.125 becomes 36
            // pixels.
            msg.arg1 = (int) (pngWidth * mouseRatioWidth);
            msg.arg2 = (int) (pngHeight * mouseRatioHeight);
            handlerMouse.sendMessage(msg);
        }
    }

    //设置鼠标图标 Rgba
    public void setMouseImageRGBA(int width, int height, byte[] imageData, int length) {
        if (handlerMouse != null) {
            // ARGB_8888 needs 4 bytes per pixel; the long product keeps large sizes from
            // overflowing the check.
            if (imageData == null || width <= 0 || height <= 0
                    || (long) width * height * 4 > imageData.length) {
                SinkLog.i(TAG, "setMouseImageRGBA invalid image size " + width + "x" + height);
                return;
            }
            Bitmap mImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mImage.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
            synchronized (lock) {
                mIconBitmap = mImage;
            }
            Message msg = new Message();
            msg.what = WHAT_MESSAGE_PNG;
            msg.obj = mImage;
            msg.arg1 = (int) (width * mouseRatioWidth);
            msg.arg2 = (int) (height * mouseRatioHeight);
            handlerMouse.sendMessage(msg);
        }
    }

    //隐藏鼠标
    public void setMouseHide() {
        if (mMouseFrame != null && isMouseVisibility) {
            mMouseFrame.setVisibility(View.GONE);
            isMouseVisibility = false;
        }
    }


    /**
     * Runs on the main looper, so all view changes happen on the UI thread whatever thread calls
     * in.
     */
    private LBHandler handlerMouse = new LBHandler(Looper.getMainLooper(), TAG) {
        @Override
        public void handleMessage(Message msg) {
            // Any image or position message brings back a cursor hidden by setMouseHide.
            if (!isMouseVisibility) {
                if (mMouseFrame != null) {
                    mMouseFrame.setVisibility(View.VISIBLE);
                    isMouseVisibility = true;
                }
            }
            switch (msg.what) {
                case WHAT_MESSAGE_PNG:
                    if (mMouseFrame != null) {
                        // setLayoutParams is called only when the size changes, which avoids a
                        // relayout for every image.
                        if (msg.arg1 != mouseIconWidth || msg.arg2 != mouseIconHeight) {
                            mouseIconWidth = msg.arg1;
                            mouseIconHeight = msg.arg2;
                            mouseParams.width = mouseIconWidth;
                            mouseParams.height = mouseIconHeight;
                            mMouseFrame.setLayoutParams(mouseParams);
                        }
                    }
                    synchronized (lock) {
                        if (mIconBitmap != null) {
                            if (mMouseFrame != null) {
                                mMouseFrame.setImageBitmap(mIconBitmap);
                                // From here on, setMouseViewPosition forwards positions.
                                bSetMouseImage = true;
                            }
                        }
                    }
                    break;
                case WHAT_MESSAGE_POSITION:

                    if (mMouseFrame != null) {
                        // setX and setY place the view's top-left corner at the point, so the
                        // image's top-left pixel marks the cursor position.
                        mMouseFrame.setX(msg.arg1);
                        mMouseFrame.setY(msg.arg2);
                    }
                    break;
            }
        }

    };

    /**
     * Static setters write values shared by every instance and read on each position call.
     */
    public static void setXpos(int x) {
        Mouse.XPOS = x;
    }

    public static void setYpos(int y) {
        Mouse.YPOS = y;
    }

    public static void setRealVideoWidth(int width) {
        Mouse.REALVIDEOWIDTH = width;
    }

    public static void setRealVideoHeight(int height) {
        Mouse.READLVIDEOHEIGTH = height;
    }


}
