/*
 * Plays media in a view that can rotate, scale and crop the picture to match the video's shape and
 * the screen's orientation. The rotate plan is read from preferences at construction. It chooses
 * the surface type in createSurface and which animation helper, tclAnimation or hisenseAnimation,
 * drives the transforms. Player callbacks feed the flow: onPrepared and onVideoSizeChanged read
 * the video size, can request a new activity orientation and rotate or crop the picture.
 * onConfigurationChanged then finishes any pending crop once the screen has turned. The
 * isHorizontal and isPortrait flags record such automatic rotations, so later size changes,
 * explicit rotations and stop can undo them.
 */
package com.hpplay.sdk.sink.business.player.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.surface.DynamicSurface;
import com.hpplay.sdk.sink.business.player.surface.GlSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.MediaPlayerSurface;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.view.PlaybackListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLVideoAnimation;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.SinkUtils2;

public class RotatePlayerView extends AbsPlayerView implements IMediaPlayer,
        PlaybackListener, IPlayer.OnPreparedListener {

    /**
     * Set when a portrait crop has been started. onConfigurationChanged then completes it with
     * transPortraitMirror after the screen actually turns.
     */
    private boolean cropPending = false;
    /**
     * Copied from the preference mode at construction. Only setSubtitleTrack changes it later, and
     * only to 0.
     */
    private int rotatePlan = 0;
    private TCLVideoAnimation tclAnimation;
    /**
     * isHorizontal is set after the code rotated the picture +90 degrees, and isPortrait after -90
     * degrees, to offset an orientation change. Direction codes 100 and 200 and stop use them to
     * undo the rotation.
     */
    private boolean isHorizontal = false;
    private boolean isPortrait = false;
    /**
     * True until the first size change is handled, so the first report is never skipped as a
     * duplicate.
     */
    private boolean initialSize = true;
    private HisenseAnimation hisenseAnimation;
    /**
     * Makes the portrait-orientation rejection in onConfigurationChanged fire at most once per
     * view.
     */
    private boolean castRejected = false;

    public RotatePlayerView(Context context) {
        super(context);
        rotatePlan = Preference.getInstanceFromApp().getMode();
        SinkLog.i(TAG, "init rotate tv player " + rotatePlan);
    }

    public RotatePlayerView(Context context, OutParameters parameter) {
        // Same setup as the single-argument constructor; the rotate plan still comes from
        // preferences.
        super(context);
        rotatePlan = Preference.getInstanceFromApp().getMode();
        SinkLog.i(TAG, "init rotate tv player " + rotatePlan);
    }

    @Override
    public void onPrepared(IPlayer mp) {
        // Logs the elapsed open time, the current time minus openTime.
        SinkLog.i(TAG, "onPrepared current: " + playInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - openTime));
        messageHandler.removeMessages(2);
        currentState = 2;
        buffering = false;
        if (mediaController != null) {
            mediaController.onPrepared();
        }
        if (preparedCallback != null) {
            preparedCallback.onPrepared(mediaPlayer);
        }
        // The video size is read inside try so that a player failing here still goes on to the
        // display and start steps below.
        try {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + videoWidth + "/" + videoHeight);
        // When the preference-driven animation path is active (see openVideo), the animation is
        // enabled instead of refreshing the plain display.
        if (openVideo()) {
            hisenseAnimation.setEnabled(true);
        } else {
            refreshDisplay();
        }
        if (playInfo.position < 0) {
            playInfo.position = 0;
        }
        int duration = getDuration();
        playInfoHelper.applyInfo(playInfo, mp);
        if (playInfo.castType == 2) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }
        // A duration of -1, no video size and playerChoice 1 together count as an unplayable
        // stream. They are reported to the error listener as code -1010 rather than marking the
        // surface ready.
        if (duration == -1
                && videoWidth == 0
                && videoHeight == 0
                && playInfo.playerChoice == 1) {
            errorListener.onError(mp, -1010, 0);
        } else {
            if (surface instanceof MediaPlayerSurface) {
                ((MediaPlayerSurface) surface).onSurfaceReady();
            }
            // Plan 3 resets any scale or rotation on the views once playback is ready.
            if (rotatePlan == 3) {
                attachMediaController();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // Requests a fresh surface from a DynamicSurface before the size is checked, so this runs
        // even when the size change is ignored below.
        applySurface(2);
        // Repeat reports of an unchanged size are skipped only for castType 1 and only after the
        // first report.
        if (videoWidth == width && videoHeight == height
                && playInfo.castType == 1
                && !initialSize) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
        } else {
            initialSize = false;
            cropPending = false;
            SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height + "/ "
                    + SinkUtils2.isSupportTCLAnimation(rotatePlan, playInfo) + " " + rotatePlan);
            if (DeviceCapability.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                landscapeDisplay = true;
            } else {
                landscapeDisplay = false;
            }
            // preLandscape holds the screen orientation before the branch below may request a new
            // one. Comparing the two later shows whether the screen is about to turn.
            boolean preLandscape = landscapeDisplay;
            if (SinkUtils2.isSupportTCLAnimation(rotatePlan, playInfo)) {
                // A video taller than wide asks the activity for portrait; square or wider asks
                // for landscape. For example 720x1280 requests portrait and sets landscapeDisplay
                // to false.
                if (width < height) {
                    landscapeDisplay = false;
                    BusinessManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    BusinessManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeDisplay = true;
                }
                if (tclAnimation != null) {
                    tclAnimation.setLandscape(landscapeDisplay);
                }
            }
            videoWidth = width;
            videoHeight = height;
            // For a real video size and a play URL containing a particular host substring, the
            // retry counter is reset.
            if (videoWidth > 0 && videoHeight > 0) {
                if (!TextUtils.isEmpty(playInfo.getPlayUrl())) {
                    if (playInfo.getPlayUrl().contains("d.pcs.baidu.com")) {
                        retryCount = 0;
                    }
                }
            }
            if (openVideo()) {
                hisenseAnimation.setEnabled(true);
            } else {
                refreshDisplay();
            }
            SinkLog.i(TAG, "onVideoSizeChanged: pre: " + preLandscape + "/" + landscapeDisplay + "  correct:" + isHorizontal + " " + isPortrait);
            if (SinkUtils2.isSupportTCLAnimation(rotatePlan, playInfo) && videoWidth >= 0 && videoHeight >= 0) {
                // The orientation is changing and no correction is active yet. Example: a 720x1280
                // video on a landscape screen gives preLandscape true and landscapeDisplay false,
                // so direction 1 rotates -90 degrees without animation and isPortrait is set.
                if (preLandscape != landscapeDisplay && !isHorizontal && !isPortrait) {
                    // 屏幕方向改变后，旋转画面以保持方向
                    if (!SinkUtils2.isProtocol5(rotatePlan, playInfo)) {
                        if (preLandscape) {
                            rotateVideoAnimated(1, 0, false);
                            isPortrait = true;
                        } else {
                            rotateVideoAnimated(2, 0, false);
                            isHorizontal = true;
                        }
                    }
                } else {
                    // Otherwise the orientation is unchanged or a correction is already active.
                    // The views are reset to identity, a portrait screen gets the crop-and-swap
                    // surface path, and both correction flags are cleared.
                    attachMediaController();
                    if (!landscapeDisplay) {
                        cropPending = true;
                        tclAnimation.scalePortraitMirror(playInfo);
                        changeSurface(1);
                    }
                    isHorizontal = false;
                    isPortrait = false;
                }
            }
            if (sizeChangedCallback != null) {
                sizeChangedCallback.onVideoSizeChanged(mp, width, height);
            }
            if (mediaPlayer != null && mediaController != null) {
                mediaController.onVideoSizeChanged(width, height);
            }
            // For mirror casts, a new PlayInfo carries the new size, duration, codec state and the
            // session's identity to the session-level size callback.
            if (isMirrorCast()) {
                PlayInfo info = new PlayInfo();
                PlayController controller = BusinessManager.getInstance().getPlayController();
                if (controller != null) {
                    SinkLog.i(TAG, "onPrepared codec:" + controller.getVideoFixState());
                    info.videoCodec = controller.getVideoFixState();
                }
                info.url = playInfo.getPlayUrl();
                info.mediaTitle = playInfo.mediaTitle;
                info.key = playInfo.getKey();
                info.protocol = playInfo.protocol;
                info.height = height;
                info.width = width;
                info.duration = mp.getDuration();
                SessionManager.getInstance().mediaPlayerCallback.onVideoSizeChange(info.key, info);
            }
        }
    }

    @Override
    protected void initLayout() {
        TAG = "RotatePlayerView";
    }

    @Override
    protected void setupVideoViews() {
        super.setupVideoViews();
        // Runs after the base class has built the surface views, so the animation helpers get the
        // current surface. The helper from hisenseAnimation drives only the first view.
        if (playInfo != null) {
            if (tclAnimation != null) {
                tclAnimation.setSurface(surface);
                tclAnimation.setRotatePlayerView(this);
            }
            if (hisenseAnimation != null) {
                hisenseAnimation.setView(surface.getViews()[0]);
            }
        }
    }

    @Override
    protected void createPlayer() {
        super.createPlayer();
        // The player exists only after super.createPlayer, so it is handed to the animation here.
        if (openVideo()) {
            SinkLog.i(TAG, "setMediaPlayer:" + mediaPlayer);
            hisenseAnimation.setMediaPlayer(mediaPlayer);
        }
    }

    @Override
    public boolean stop() {
        // Both animation helpers are released on every stop, whatever the base stop did.
        super.stop();
        if (tclAnimation != null) {
            tclAnimation.release();
        }
        if (hisenseAnimation != null) {
            hisenseAnimation.release();
        }
        // If the screen was turned to offset the video, the activity's requested orientation goes
        // back to the value in the landscape field.
        if (isHorizontal || isPortrait) {
            SinkLog.w(TAG, "release app not rotate,should request ac orientation back to landscape " + landscape);
            if (landscape) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //此处休眠1秒，等待更新横竖屏状态
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Always reports success.
        return true;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // No key code is handled: the switch has only a default branch, so the method returns
        // false for every event.
        int keyCode = event.getKeyCode();
        event.getAction();
        switch (keyCode) {
            default:
                return false;
        }
    }

    /**
     * 设置显示模式
     */
    @Override
    public void setPlayerMode(int mode) {
        // Without tclAnimation there is no display-mode state, so the display is simply refreshed.
        if (null == tclAnimation) {
            refreshDisplay();
        } else {
            int displayMode = tclAnimation.getDisplayMode();
            if (mode == displayMode) {
                SinkLog.w(TAG, "updateDisplayMode,displayMode is not change");
            } else {
                SinkLog.i(TAG, "updateDisplayMode,displayMode from " + displayMode + " to " + mode);
                // Leaving mode 0 refreshes and then crops. Entering mode 0 or 1 refreshes and
                // clears view scaling. Any other target only crops. Every change ends with
                // refreshDisplayMode.
                if (displayMode == 0) {
                    refreshDisplay();
                    tclAnimation.refreshPhoneSize(playInfo);
                    cropVideo();
                } else if (mode == 0
                        || mode == 1) {
                    refreshDisplay();
                    View[] views = surface.getViews();
                    for (int i = 0; i < views.length; i++) {
                        surface.getViews()[i].setScaleX(1.0f);
                        surface.getViews()[i].setScaleY(1.0f);
                    }
                    tclAnimation.refreshPhoneSize(playInfo);
                } else {
                    cropVideo();
                }
                tclAnimation.refreshDisplayMode();
            }
        }
    }

    @Override
    protected void applyDisplaySize(int width, int height) {
        // Display sizes are forwarded only to tclAnimation; without it this override does nothing.
        if (tclAnimation != null) {
            tclAnimation.setDisplaySize(width, height);
        }
    }

    /**
     * 旋转视频，timeMs大于0时使用动画
     */
    @Override
    public int getTrackPosition(int direction, long timeMs) {
        // A time of zero or less rotates at once with no animation.
        if (timeMs <= 0) {
            return rotateVideoAnimated(direction, timeMs, false);
        } else {
            return rotateVideoAnimated(direction, timeMs, true);
        }
    }

    /**
     * Returns -1 when there is no tclAnimation, no known video size, or isProtocol5 holds.
     * Directions 1 and 2 rotate -90 and +90 degrees. Codes 100 and 200 undo a +90 or -90
     * correction only while its flag is set, yet return 0 either way. Any other direction returns
     * -1.
     */
    private int rotateVideoAnimated(int direction, long timeMs, boolean animated) {
        int result;
        if (tclAnimation == null) {
            SinkLog.i(TAG, "rotateVideo ignore");
            result = -1;
        } else if (videoWidth <= 0 || videoHeight <= 0) {
            SinkLog.i(TAG, "rotateVideo ignore 2");
            result = -1;
        } else if (SinkUtils2.isProtocol5(rotatePlan, playInfo)) {
            SinkLog.i(TAG, "rotateVideo ignore 3 dlna");
            result = -1;
        } else {
            SinkLog.i(TAG, "rotateVideo " + direction);
            switch (direction) {
                case 1:
                    // Any running animation is cancelled first, so a new rotation doesn't stack on
                    // a half-finished one.
                    tclAnimation.cancelAnimator();
                    tclAnimation.rotate(-90, timeMs, playInfo, animated);
                    result = 0;
                    break;
                case 2:
                    tclAnimation.cancelAnimator();
                    tclAnimation.rotate(90, timeMs, playInfo, animated);
                    result = 0;
                    break;
                case 100:
                    if (isHorizontal) {
                        isHorizontal = false;
                        tclAnimation.cancelAnimator();
                        tclAnimation.rotate(-90, timeMs, playInfo, animated);
                    } else {
                        SinkLog.i(TAG, "rotateVideo ignore, is horizontal now");
                    }
                    result = 0;
                    break;
                case 200:
                    if (isPortrait) {
                        isPortrait = false;
                        tclAnimation.cancelAnimator();
                        tclAnimation.rotate(90, timeMs, playInfo, animated);
                    } else {
                        SinkLog.i(TAG, "rotateVideo ignore, is portrait now");
                    }
                    result = 0;
                    break;
                default:
                    result = -1;
                    break;
            }
        }
        return result;
    }

    /**
     * The argument is used as a scale factor despite its name. Plan 3 routes it through
     * setSubtitleDelay, which sets the same value on both axes; other plans need tclAnimation for
     * a uniform scale.
     */
    public int scaleVideo(float timeMs) {
        int result;
        if (surface == null) {
            result = -1;
            SinkLog.i(TAG, "scaleVideo ignore");
        } else if (rotatePlan == 3) {
            result = 0;
            setSubtitleDelay((double) timeMs);

        } else if (tclAnimation == null) {
            result = -1;
            SinkLog.i(TAG, "scaleVideo ignore 2");
        } else {
            SinkLog.i(TAG, "scaleVideo " + timeMs);
            tclAnimation.setUniformScale(timeMs);
            result = 0;
        }
        return result;
    }

    @Override
    public void setSubtitleDelay(double delay) {
        if (surface == null) {
            return;
        }
        if (openVideo()) {
            hisenseAnimation.setScale(delay, delay);
        } else {
            surface.setScale(delay);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // landscapeDisplay is recomputed from the actual screen here, after any orientation
        // request made in onVideoSizeChanged has taken effect.
        if (DeviceCapability.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeDisplay = true;
        } else {
            landscapeDisplay = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + landscapeDisplay);
        if (!openVideo()) {
            refreshDisplay();
        } else {
            hisenseAnimation.setEnabled(false);
        }
        if (cropPending && tclAnimation != null) {
            tclAnimation.transPortraitMirror(playInfo);
        }
        //横竖屏监听仅用于监听模式四
        if (!castRejected && playInfo.castType == 2
                && (playInfo.protocol == 3 ||
                playInfo.protocol == 6)
                && 4 == Preference.getInstanceFromApp().getMode()
                && DeviceCapability.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            // The flag is set before the callback and disconnect so that later configuration
            // changes in this view don't reject again.
            castRejected = true;
            if (SessionManager.getInstance().castRejectCallback != null) {
                CastRejectBean bean = new CastRejectBean();
                bean.rejectType = 2;
                SessionManager.getInstance().castRejectCallback.onCastRejected(bean);
            }
            BusinessManager.getInstance().disconnectCast();
        }
    }

    @Override
    protected void createSurface() {
        if (rotatePlan == 3) {
            surface = new GlSurfaceView(context, playInfo);
            SinkLog.i(TAG, "createSurfaceView hisense texture");
        } else if (rotatePlan == 2) {
            if (hisenseAnimation == null) {
                hisenseAnimation = new HisenseAnimation(context);
            }
            surface = new MediaPlayerSurface(context, playInfo);
            ((MediaPlayerSurface) surface).setAnimation(hisenseAnimation);
            SinkLog.i(TAG, "createSurfaceView hisense surface");
        } else if (SinkUtils2.isSupportTCLAnimation(rotatePlan, playInfo)) {
            if (tclAnimation == null) {
                tclAnimation = new TCLVideoAnimation(context);
            }
            // Plan 1 uses a DynamicSurface, which can supply rotated surfaces, unless isProtocol5
            // holds. Other plans on this path use a GlSurfaceView.
            if (rotatePlan == 1) {
                if (SinkUtils2.isProtocol5(rotatePlan, playInfo)) {
                    surface = new MediaPlayerSurface(context, playInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl surface");
                } else {
                    surface = new DynamicSurface(context, playInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl dynamic surface");
                }
            } else {
                surface = new GlSurfaceView(context, playInfo);
                SinkLog.i(TAG, "createSurfaceView tcl texture");
            }
        } else if (playInfo.protocol == 102 && !DeviceCapability.isTvDevice()) {
            if (usbRotator == null) {
                usbRotator = new UsbAnimation(context);
            }
            surface = new GlSurfaceView(context, playInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            // castType 2 reads getSurfaceType and castType 1 reads getVideoSurfaceType. A value of
            // 3 returns early with a GlSurfaceView; otherwise the surfaceType field decides.
            if (playInfo.castType == 2) {
                if (SinkPreferences.getSurfaceType() == 3) {
                    surface = new GlSurfaceView(context, playInfo);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                }
            } else if (playInfo.castType == 1) {
                if (SinkPreferences.getVideoSurfaceType() == 3) {
                    surface = new GlSurfaceView(context, playInfo);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                }
            }
            if (surfaceType == 3) {
                surface = new GlSurfaceView(context, playInfo);
                SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
            } else {
                surface = new MediaPlayerSurface(context, playInfo);
                SinkLog.i(TAG, "createSurfaceView surface");
            }
        }
    }

    /**
     * Re-reads the preference mode on each call instead of using rotatePlan, so it still needs
     * mode 2 after setSubtitleTrack sets rotatePlan to 0. It also needs hisenseAnimation to exist
     * and the surface to be a MediaPlayerSurface.
     */
    private boolean openVideo() {
        if (hisenseAnimation == null
                || Preference.getInstanceFromApp().getMode() != 2
                || !(surface instanceof MediaPlayerSurface)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For plan 2 every pixel is cleared to transparent before the base class draws.
        if (rotatePlan == 2) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setSubtitleTrack(int trackNumber) {
        SinkLog.i(TAG, "changeRotatePlan " + trackNumber + " pre:" + rotatePlan);
        // Only a switch to plan 0 from another plan is acted on. The views are reset, the
        // correction flags cleared and a new surface requested; other values are only logged.
        if (rotatePlan != trackNumber && trackNumber == 0) {
            rotatePlan = trackNumber;
            attachMediaController();
            isHorizontal = false;
            isPortrait = false;
            changeSurface(1);
        }
    }

    /**
     * Resets scale and rotation on every view of the surface to identity.
     */
    private void attachMediaController() {
        View[] views = surface.getViews();
        for (int i = 0; i < views.length; i++) {
            surface.getViews()[i].setScaleY(1.0f);
            surface.getViews()[i].setScaleX(1.0f);
            surface.getViews()[i].setRotation(0.0f);
        }
    }

    /**
     * 视图发生变化时需要手动设置surface
     */
    public void changeSurface(int direction) {
        // A player is needed to receive the surface. Only a DynamicSurface can supply a rotated
        // one, so other surface types log and return.
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "changeSurface ignore 1");
            return;
        }
        // This local shadows the surface field; the field is reached as this.surface.
        Surface surface = null;
        if (this.surface instanceof DynamicSurface) {
            surface = ((DynamicSurface) this.surface).acquireRotatedSurface(direction);
        }
        if (surface == null) {
            SinkLog.i(TAG, "changeSurface ignore 2");
        } else {
            SinkLog.i(TAG, "changeSurface " + direction + "/" + surface);
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * 视图发生变化时需要手动设置surface
     */
    private void applySurface(int direction) {
        // Uses acquireSurface rather than acquireRotatedSurface. Non-dynamic surfaces, or a null
        // result, leave the player's surface unchanged.
        Surface surface = null;
        if (this.surface instanceof DynamicSurface) {
            surface = ((DynamicSurface) this.surface).acquireSurface(direction);
        }
        if (surface == null) {
            SinkLog.i(TAG, "setSurface ignore 2");
        } else {
            SinkLog.i(TAG, "setSurface " + direction + "/" + surface);
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public int getTrackIndex() {
        // Returns the current rotate plan.
        return rotatePlan;
    }

    public TCLVideoAnimation dismissAd() {
        // May return null when the current plan never created tclAnimation.
        return tclAnimation;
    }

    @Override
    public boolean isSubtitleEnabled() {
        // Reports whether a DynamicSurface is mid-rotation; any other surface type gives false.
        if (surface instanceof DynamicSurface) {
            return ((DynamicSurface) surface).isRotating();
        } else {
            return false;
        }
    }

    public void setSurfaceViewScale(float scaleX, float scaleY) {
        SinkLog.i(TAG, "setSurfaceViewScale");
        // Has effect only on the openVideo path; otherwise the call only logs.
        if (openVideo()) {
            hisenseAnimation.setScale(scaleX, scaleY);
        }
    }

    private void cropVideo() {
        // Cropping applies only on a portrait screen with the tclAnimation-capable plan.
        // cropPending lets onConfigurationChanged finish the step with transPortraitMirror.
        if (landscapeDisplay || !SinkUtils2.isSupportTCLAnimation(rotatePlan, playInfo)) {
            SinkLog.w(TAG, "changeVideoCropMode,status is invalid");
        } else {
            if (tclAnimation == null) {
                SinkLog.w(TAG, "changeVideoCropMode,mTCLAnimation is null");
            } else {
                cropPending = true;
                // 此时屏幕方向一定是竖屏
                tclAnimation.scalePortraitMirror(playInfo);
                changeSurface(1);
            }
        }
    }
}
