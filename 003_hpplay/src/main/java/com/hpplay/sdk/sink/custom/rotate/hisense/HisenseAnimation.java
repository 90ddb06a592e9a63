/*
 * Fits a video surface to the screen on a Hisense rotating display and animates it between 0 and
 * 90 degree rotation. The constructor registers a RotateReceiver for two Hisense broadcast
 * actions, and release unregisters it once. Call setSurfaceView and setPlayer before initSurface
 * or setSizeAndAnimation. Those read the player's video size, compute an aspect-fit rectangle,
 * apply it as layout margins and size, then animate the view to a rotation picked from the current
 * screen orientation. The Rect used here holds width and height in its right and bottom fields,
 * not edge coordinates.
 */
package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class HisenseAnimation {
    private final String TAG = "OrientationAnimation";
    private BroadcastReceiver receiver;
    private Context context;
    /**
     * Guards release so the receiver is unregistered only when registration succeeded;
     * unregistering a receiver that was never registered throws.
     */
    private boolean registered = false;
    private ILelinkPlayer player;
    View surfaceView;

    public HisenseAnimation(Context context) {
        super();
        receiver = new RotateReceiver(this);
        SinkLog.i(TAG, "OrientationAnimation");
        this.context = context;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hisense.set_moto_spin");
            filter.addAction("com.hisense.moto_stop");
            this.context.registerReceiver(receiver, filter);
            registered = true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void setSurfaceView(View view) {
        this.surfaceView = view;
    }

    public void setPlayer(ILelinkPlayer player) {
        this.player = player;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (receiver != null && registered) {
            try {
                context.unregisterReceiver(receiver);
                context = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            registered = false;
        }
    }

    /**
     * Multiplies the scale currently held by ViewScaleHelper by the given factors and reapplies
     * it, rotated 0 degrees in landscape and 90 otherwise.
     */
    public void setSurfaceViewScale(double scaleX, double scaleY) {
        Log.i(TAG, "setSurfaceViewScale getScaleX=" + ViewScaleHelper.getScaleX() + ",getScaleY=" + ViewScaleHelper.getScaleY());
        Log.i(TAG, "setSurfaceViewScale scaleX=" + scaleX + ",scaleY=" + scaleY);
        int mode = DeviceUtils.getScreenOrientation(context);
        ViewScaleHelper.setScale(this.surfaceView, mode == Configuration.ORIENTATION_LANDSCAPE ? 0d : 90d,
                ViewScaleHelper.getScaleX() * scaleX,
                ViewScaleHelper.getScaleY() * scaleY, false);
    }

    public void initSurface() {
        // The view must be a SurfaceView, since its holder is taken by a cast; the holder mode is
        // set before the first layout and animation pass.
        SurfaceHolderHelper.setSurfaceMode(((SurfaceView) surfaceView).getHolder(), 1, 1);
        setSizeAndAnimation(true);
    }

    public void setSizeAndAnimation(boolean isChange) {
        SinkLog.i(TAG, "setSizeAndAnimation");
        Rect rect = computeVideoRect(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
        applyLayoutRect(rect);
        Log.i(TAG, "left = " + rect.left + ",top = " + rect.top + ", right = " + rect.right + ", bottom = " + rect.bottom);

        // rect.right and rect.bottom are the fitted width and height, so a 608x1080 rect gives
        // 608/1920 ≈ 0.317 and 1080/1080 = 1.
        double scaleX = (double) rect.right / 1920;
        double scaleY = (double) rect.bottom / 1080;

        Log.i(TAG, "scaleX = " + scaleX + ",scaleY = " + scaleY);

        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            SinkLog.i(TAG, "setSizeAndAnimation landscape");
            ViewScaleHelper.animate(this.surfaceView, 0d,
                    scaleX, scaleY);
            // The surface mode is switched only when isChange is true, with different arguments
            // for landscape and portrait.
            if (isChange) {
                SurfaceHolderHelper.setSurfaceMode(((SurfaceView) surfaceView).getHolder(), 2, 2);
            }
        } else {
            SinkLog.i(TAG, "setSizeAndAnimation portrait");
            ViewScaleHelper.animate(this.surfaceView, 90d, scaleX, scaleY);
            if (isChange) {
                SurfaceHolderHelper.setSurfaceMode(((SurfaceView) surfaceView).getHolder(), 0, 2);
            }
        }
    }

    /**
     * Expects the view's layout params to be RelativeLayout params. The rect's left and top become
     * equal margins on both opposite sides, which centres the view, and right and bottom become
     * its width and height. A null rect leaves the layout unchanged.
     */
    public void applyLayoutRect(Rect rect) {
        if (rect != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            int left = rect.left;
            int right = rect.right;
            int top = rect.top;
            int bottom = rect.bottom;
            lp.leftMargin = left;
            lp.rightMargin = left;
            lp.topMargin = top;
            lp.bottomMargin = top;
            lp.width = right;
            lp.height = bottom;

            surfaceView.setLayoutParams(lp);
        }

    }

    public Rect computeVideoRect(int screenWidth, int screenHeight) {
        final int videoWidth = player.getVideoWidth();
        final int videoHeight = player.getVideoHeight();
        Log.i(TAG, "videoWidth=" + videoWidth + "videoHeight=" + videoHeight);
        Log.i(TAG, "screenWidth=" + screenWidth + "mScreenHeight=" + screenHeight);
        return computeFitRect(videoWidth, videoHeight, screenWidth, screenHeight);
    }

    /**
     * Returns an aspect-fit rectangle as (left, top, width, height). The axis with the larger
     * video-to-screen ratio fills the screen, and the other is scaled to keep the video aspect.
     * Example: a 720x1280 video on a 1920x1080 screen gives ratios 1.185 and 0.375, so the height
     * fills. The width is round(1080*720/1280) = 608 and left is (1920-608)/2 = 656.
     */
    public Rect computeFitRect(int videoWidth, int videoHeight,
                               int screenWidth, int screenHeight) {
        Rect rect = null;
        if (videoWidth == screenWidth && videoHeight == screenHeight) {
            rect = new Rect(0, 0, screenWidth, screenHeight);
        } else {
            double heightRatio = (double) videoHeight / screenHeight;
            double widthRatio = (double) videoWidth / screenWidth;
            if (heightRatio > widthRatio) {
                // A zero video height falls back to the full screen width instead of dividing by
                // zero.
                int realWidth = videoHeight != 0 ? (int) Math.round(screenHeight
                        * videoWidth / (double) videoHeight) : screenWidth;
                rect = new Rect((screenWidth - realWidth) / 2, 0, realWidth, screenHeight);
            } else {
                // Equal ratios also take this branch. A zero video width falls back to the full
                // screen height, so a 0x0 video fills the whole screen.
                int realHeight = videoWidth != 0 ? (int) Math.round(screenWidth
                        * videoHeight / (double) videoWidth) : screenHeight;
                rect = new Rect(0, (screenHeight - realHeight) / 2, screenWidth, realHeight);
            }
        }

        return rect;
    }

}
