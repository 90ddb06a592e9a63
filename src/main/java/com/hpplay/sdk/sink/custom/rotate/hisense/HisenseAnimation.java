/*
 * Fits the video surface into the screen while keeping the player's aspect ratio, then sizes and
 * rotates it through ViewTransformer: 0 degrees when the screen orientation is landscape, 90
 * otherwise. updateSize reads the video size from the player and centres the view with layout
 * margins. It then scales against a 1920x1080 reference. The constructor registers a receiver for
 * two Hisense broadcast actions, and release unregisters it once. setSurfaceView and setPlayer
 * must come first, because updateSize and resetSurfaceSize cast the view to SurfaceView and its
 * params to RelativeLayout.LayoutParams.
 */
package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class HisenseAnimation  {
    private final String tag = "OrientationAnimation";
    private Context context;
    /**
     * Set only when registerReceiver succeeded, and cleared by release, so a failed registration
     * or a repeated release skips unregistering.
     */
    private boolean          receiverRegistered = false;
    private BroadcastReceiver receiver          = new OrientationReceiver(this);

    View         surfaceView;
    private ILelinkPlayer player;

    public HisenseAnimation(Context context) {
        SinkLog.i(tag, "OrientationAnimation");
        this.context = context;
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hisense.set_moto_spin");
            intentFilter.addAction("com.hisense.moto_stop");
            this.context.registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
    }


    public void setSurfaceView(View surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setPlayer(ILelinkPlayer player) {
        this.player = player;
    }

    /**
     * Context is cleared only after a successful unregister; if unregistering throws, the error is
     * logged and the flag is still cleared.
     */
    public void release() {
        SinkLog.i(tag, "release");
        if (receiver != null && receiverRegistered) {
            try {
                context.unregisterReceiver(receiver);
                context = null;
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
            receiverRegistered = false;
        }
    }

    public void scaleSurfaceView(double scaleX, double scaleY) {
        Log.i(tag, "setSurfaceViewScale getScaleX=" + ViewTransformer.getScaleX() + ",getScaleY=" + ViewTransformer.getScaleY());
        Log.i(tag, "setSurfaceViewScale scaleX=" + scaleX + ",scaleY=" + scaleY);
        // Multiplies the current ViewTransformer scale by the given factors, so calls compound:
        // 0.5 applied twice leaves a quarter of the starting scale. The rotation is recomputed
        // from the current orientation each time.
        ViewTransformer.transform(surfaceView, DeviceUtils.getScreenOrientation(context) == 2 ? 0 : 90, ViewTransformer.getScaleX() * scaleX,
                ViewTransformer.getScaleY() * scaleY, false);
    }

    public void resetSurfaceSize() {
        // Configures the holder, then refits with animation enabled, so the surface must be a
        // SurfaceView.
        SurfaceSizer.configure(((SurfaceView) surfaceView).getHolder(), 1, 1);
        updateSize(true);
    }


    public void updateSize(boolean animation) {
        SinkLog.i(tag, "setSizeAndAnimation");
        int originWidth = ScreenUtil.getScreenWidth(context);// 原始窗口宽度
        int originHeight = ScreenUtil.getScreenHeight(context);// 原始窗口高度
        Rect rect = getFitRect(originWidth, originHeight);
        applyLayout(rect);
        Log.i(tag, "left = " + rect.left + ",top = " + rect.top + ", right = " + rect.right + ", bottom = " + rect.bottom);
        // right and bottom hold the fitted width and height, not edge coordinates, so a 1080-wide
        // fit gives scaleX = 1080 / 1920 = 0.5625.
        double scaleX = rect.right / (double) 1920;
        double scaleY = rect.bottom / (double) 1080;
        Log.i(tag, "scaleX = " + scaleX + ",scaleY = " + scaleY);
        if (DeviceUtils.getScreenOrientation(context) == 2) { // 横屏
            SinkLog.i(tag, "setSizeAndAnimation landscape");
           ViewTransformer.transform(surfaceView, 0, scaleX, scaleY);
            // SurfaceSizer is reconfigured only when animation is true; the transform above is
            // applied either way.
            if (animation) {
                SurfaceSizer.configure(((SurfaceView) surfaceView).getHolder(), 2, 2);
            }
        } else { // 竖屏
              SinkLog.i(tag, "setSizeAndAnimation portrait");
              ViewTransformer.transform(surfaceView, 90, scaleX, scaleY);
              if (animation) {
                SurfaceSizer.configure(((SurfaceView) surfaceView).getHolder(), 0, 2);
            }
        }
    }

    /**
     * 将SurfaceView按照指定的矩形区域定位
     * @param rect 矩形区域
     */
    public void applyLayout(Rect rect) {
        if (null == rect) {
            return;
        }
        // Equal left/right and top/bottom margins centre the view on the fit offsets, and width
        // and height come from rect.right and rect.bottom.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        lp.leftMargin = rect.left;
        lp.rightMargin = rect.left;
        lp.topMargin = rect.top;
        lp.bottomMargin = rect.top;
        lp.width = rect.right;
        lp.height = rect.bottom;
        surfaceView.setLayoutParams(lp);
    }

    /**
     * 用于计算SurfaceView在屏幕上需要显示的矩形区域，
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @return 需要显示的矩形区域
     */
    public Rect getFitRect(int screenWidth, int screenHeight) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        Log.i(tag, "videoWidth=" + videoWidth + "videoHeight=" + videoHeight);
        Log.i(tag, "screenWidth=" + screenWidth + "mScreenHeight=" + screenHeight);
        return calculateFitRect(videoWidth, videoHeight, screenWidth, screenHeight);
    }

    public Rect calculateFitRect(int videoWidth, int videoHeight, int maxWidth, int maxHeight) {
        // Compares the height ratio with the width ratio to find which side limits the fit, then
        // centres along the other side; the returned Rect carries offsets in left/top and the
        // fitted size in right/bottom.
        if (videoWidth == maxWidth && videoHeight == maxHeight) {
            // Is it ever a case?
            return new Rect(0, 0, maxWidth, maxHeight);
        } else if ((double)videoHeight / (double)maxHeight > (double)videoWidth / (double)maxWidth) {
            // The max size is TOO wide, so need to compute the width.
            int scaledWidth = (videoHeight != 0) ? (int) Math.round((double) (videoWidth * maxHeight) / (double) videoHeight) : maxWidth;
            // For example, video 720x1280 on 1920x1080: 1280/1080 > 720/1920, so scaledWidth =
            // round(720*1080/1280) = 608 and xOffset = (1920-608)/2 = 656. A zero video height
            // falls back to the full width.
            int xOffset = (maxWidth - scaledWidth) / 2;
            return new Rect(xOffset, 0, scaledWidth, maxHeight);
        } else {
            // The max size is TOO tall, so need to compute the height.
            int scaledHeight = (videoWidth != 0) ? (int) Math.round((double) (videoHeight * maxWidth) / (double) videoWidth) : maxHeight;
            // For example, video 1280x720 on 1080x1920: scaledHeight = round(720*1080/1280) = 608
            // and yOffset = (1920-608)/2 = 656. A zero video width falls back to the full height.
            int yOffset = (maxHeight - scaledHeight) / 2;
            return new Rect(0, yOffset, maxWidth, scaledHeight);
        }
    }

}
