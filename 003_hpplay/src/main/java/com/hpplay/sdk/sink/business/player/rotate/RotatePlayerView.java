/*
 * A video player view that rotates, scales and crops its picture according to a rotation plan read
 * from Preference when the view is built. createSurfaceView uses that plan and the cast parameters
 * to choose the surface type and create at most one animation helper (hisenseAnimation or
 * tclAnimation); rebuildVideoViews and openPlayer then hand the surface and player to that helper.
 * Size reports from onPrepared and onVideoSizeChanged go either to the plan-2 helper, when
 * openVideo holds, or to handleDoubleClick. When SinkUtils allows it, the activity orientation is
 * set to match the video and the picture is rotated or cropped. The isHorizontal and isPortrait
 * flags record a software rotation that later size events, rotateVideo and stop undo.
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

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.surface.LBDynamicSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.PlayerStateListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLVideoAnimation;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class RotatePlayerView extends AbsPlayerView implements IMediaPlayer, PlayerStateListener,
        IPlayer.OnPreparedListener {

    /**
     * Set once a portrait picture is put into the cropped mirror mode, so onConfigurationChanged
     * re-applies the crop translation; every size change that is processed clears it.
     */
    private boolean needRecrop = false;
    /**
     * Values checked here: 3 uses a texture view and scales it through setVolumeScale, 2 creates
     * hisenseAnimation, and 0 (set only through setSubtitleDelay) resets rotation;
     * SinkUtils.isSupportTCLAnimation decides whether tclAnimation is used.
     */
    private int rotatePlan = 0;
    private HisenseAnimation hisenseAnimation;

    /**
     * isHorizontal and isPortrait record that onVideoSizeChanged rotated the picture by +90 or -90
     * degrees in software; a later size event, rotateVideo keys 100/200 or setSubtitleDelay(0)
     * clear them, and stop resets the activity orientation while either one is set.
     */
    private boolean isHorizontal = false;
    private boolean isPortrait = false;
    private TCLVideoAnimation tclAnimation;
    /**
     * Lets the first onVideoSizeChanged through even when its size equals the one onPrepared
     * already stored.
     */
    private boolean initialSize = true;
    /**
     * Makes the portrait reject in onConfigurationChanged fire at most once for this view.
     */
    private boolean castRejectNotified = false;

    /**
     * Rotation mode
     *
     * @param context
     */
    public RotatePlayerView(Context context) {
        // The plan is read once here; after that only setSubtitleDelay changes the field.
        super(context);
        rotatePlan = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + rotatePlan);

    }

    public RotatePlayerView(Context context, OutParameters outParameters) {
        // outParameters is not kept; the plan is read the same way as in the single-argument
        // constructor.
        super(context);
        rotatePlan = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + rotatePlan);
    }

    @Override
    protected void initViews() {
        TAG = "RotatePlayerView";
    }

    @Override
    protected void rebuildVideoViews() {
        // After the base class rebuilds mSurfaceView, any existing helpers are pointed at the new
        // views; hisenseAnimation gets only the first view of the array.
        super.rebuildVideoViews();
        if (mOutParameters != null) {
            if (tclAnimation != null) {
                tclAnimation.bindSurfaceView(mSurfaceView);
                tclAnimation.setPlayerView(this);
            }
            if (hisenseAnimation != null) {
                hisenseAnimation.setSurfaceView(mSurfaceView.getView()[0]);
            }
        }
    }

    @Override
    protected void openPlayer() {
        super.openPlayer();
        // openVideo makes sure hisenseAnimation exists and the plan-2 LBSurfaceView is in use
        // before the player is passed to it.
        if (openVideo()) {
            SinkLog.i(TAG, "setMediaPlayer:" + mPlayer);
            hisenseAnimation.setPlayer(mPlayer);
        }
    }

    @Override
    public void onPrepared(final IPlayer iPlayer) {
        SinkLog.i(TAG, "onPrepared current: " + mOutParameters.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - mOpenTime));
        // Removes pending message 2 and sets mCurrentState to 2 before the controller and listener
        // are told.
        mHandler.removeMessages(2);
        mCurrentState = 2;
        mBuffering = false;
        if (mMediaController != null) {
            mMediaController.onPrepared();
        }
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mPlayer);
        }
        // If the player throws while its size is read, the previous display size stays as it was.
        try {
            mDisplayWidth = iPlayer.getVideoWidth();
            mDisplayHeight = iPlayer.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mDisplayWidth + "/" + mDisplayHeight);
        // On the plan-2 surface the helper sizes the picture with animation; any other surface is
        // laid out by handleDoubleClick.
        if (openVideo()) {
            hisenseAnimation.setSizeAndAnimation(true);
        } else {
            handleDoubleClick();
        }

        if (mOutParameters.position < 0) mOutParameters.position = 0;
        int duration = getDuration();
        mPlayLog.onPrepared(mOutParameters, iPlayer);
        if (mOutParameters.castType == 2) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }
        // A player that reports duration -1 and a 0x0 size under playerChoice 1 is treated as
        // failed with error -1010 and is not shown.
        if (duration == -1 && mDisplayWidth == 0 && mDisplayHeight == 0 && mOutParameters.playerChoice == 1) {
            mErrorInternal.onError(iPlayer, -1010, 0);
        } else {
            if (mSurfaceView instanceof LBSurfaceView) {
                ((LBSurfaceView) mSurfaceView).snapReady();
            }
            // Plan 3 puts every view back to scale 1 and rotation 0 once preparation succeeds.
            if (rotatePlan == 3) {
                attachMediaController();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
        // The dynamic surface gets its degree-2 surface first; with any other surface type this
        // only logs.
        setSurface(2);
        // Repeated identical sizes are dropped after the first event, so orientation requests and
        // rotations do not run again.
        if (mDisplayWidth == width && mDisplayHeight == height && !initialSize) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
            return;
        }
        initialSize = false;
        needRecrop = false;
        SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height + "/ " + SinkUtils.isSupportTCLAnimation(rotatePlan, mOutParameters) + " " + rotatePlan);
        if (DeviceUtils.getScreenOrientation(mContext) == 2) {
            mIsLandScapeDisplay = true;
        } else {
            mIsLandScapeDisplay = false;
        }
        // pre keeps the screen orientation from before any request, so later code can tell whether
        // the requested orientation differs from the current one.
        boolean pre = mIsLandScapeDisplay;
        if (SinkUtils.isSupportTCLAnimation(rotatePlan, mOutParameters)) { // 如果支持
            // 旋转屏幕
            if (width < height) {
                // Example: a 1080x1920 video requests portrait and marks the display
                // non-landscape; a 1920x1080 or square video requests landscape.
                mIsLandScapeDisplay = false;
                UISession.getInstance().getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                UISession.getInstance().getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLandScapeDisplay = true;
            }
            if (tclAnimation != null) {
                tclAnimation.setLandscape(mIsLandScapeDisplay);
            }
        }
        mDisplayWidth = width;
        mDisplayHeight = height;

        // For play URLs that contain one particular host, a positive size resets mRetryCount.
        if (mDisplayWidth > 0 && mDisplayHeight > 0 && !TextUtils.isEmpty(mOutParameters.getPlayUrl()) &&
                mOutParameters.getPlayUrl().contains("d.pcs.baidu.com")) {
            mRetryCount = 0;
        }
        if (openVideo()) {
            hisenseAnimation.setSizeAndAnimation(true);
        } else {
            handleDoubleClick();
        }
        SinkLog.i(TAG, "onVideoSizeChanged: pre: " + pre + "/" + mIsLandScapeDisplay + "  correct:"
                + isHorizontal + " " + isPortrait);
        if (SinkUtils.isSupportTCLAnimation(rotatePlan, mOutParameters)
                && mDisplayWidth >= 0 && mDisplayHeight >= 0) {
            // If the screen already matches, or a software rotation was pending, the views go back
            // to identity; a portrait picture is then cropped with scalePortraitMirror and the
            // dynamic surface switches to degree 1.
            if ((pre == mIsLandScapeDisplay) || isHorizontal || isPortrait) {
                attachMediaController();
                if (!mIsLandScapeDisplay) {
                    needRecrop = true;
                    tclAnimation.scalePortraitMirror(mOutParameters);
                    setPlayerAngle(1);
                }
                isHorizontal = false;
                isPortrait = false;
            } else {
                // Otherwise the requested orientation differs from the current screen, so the
                // picture is rotated without animation and a flag is set. Example: a landscape
                // screen (pre true) with a portrait video rotates by -90 and sets isPortrait. This
                // step is skipped in protocol-5 mode, where rotateVideo refuses anyway.
                if (!SinkUtils.isProtocol5Mode(rotatePlan, mOutParameters)) {
                    if (pre) {
                        rotateVideo(1, 0, false);
                        isPortrait = true;
                    } else {
                        rotateVideo(2, 0, false);
                        isHorizontal = true;
                    }
                }
            }
        }

        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSizeChanged(iPlayer, width, height);
        }

        if (mPlayer != null && mMediaController != null) {
            mMediaController.onVideoSizeChanged(width, height);
        }
        // In cast mode the new size, the codec state, the URL, the title, the key, the protocol
        // and the duration go to the session callback.
        if (isCastMode()) {
            PlayInfo info = new PlayInfo();
            PlayController playController = UISession.getInstance().getPlayController();
            if (playController != null) {
                SinkLog.i(TAG, "onPrepared codec:" + playController.getFixerState());
                info.videoCodec = playController.getFixerState();
            }
            info.url = mOutParameters.getPlayUrl();
            info.mediaTitle = mOutParameters.mediaTitle;
            info.key = mOutParameters.getKey();
            info.protocol = mOutParameters.protocol;
            info.height = height;
            info.width = width;
            info.duration = iPlayer.getDuration();
            Session.getInstance().mMediaPlayerCallback.onVideoSizeChange(info.key, info);
        }
    }

    @Override
    public boolean stop() {
        super.stop();
        // Both helpers are released. If a software rotation is still recorded, the activity is
        // asked for the orientation given by mIsLandScape, and the calling thread is then blocked
        // for one second.
        if (tclAnimation != null) {
            tclAnimation.release();
        }

        if (hisenseAnimation != null) {
            hisenseAnimation.release();
        }
        if (isHorizontal || isPortrait) {
            SinkLog.w(TAG, "release app not rotate,should request ac orientation back to landscape " + mIsLandScape);
            //请求对应的android重置
            if (mIsLandScape) {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return true;
    }

    @Override
    public boolean isKeyConsumed(KeyEvent keyEvent) {
        // The switch has only a default branch, so no key is handled and every key is reported as
        // not consumed.
        int key = keyEvent.getKeyCode();
        keyEvent.getAction();
        switch (key) {
            default:
                break;
        }
        return false;
    }

    /**
     * Updates the display mode of the TCL animation.
     */
    @Override
    public void onRotateAngle(int displayMode) {
        // Without tclAnimation, only the default layout is applied again.
        if (tclAnimation == null) {
            handleDoubleClick();
            return;
        }
        int preDisplayMode = tclAnimation.getDisplayMode();
        if (displayMode == preDisplayMode) {
            SinkLog.w(TAG, "updateDisplayMode,displayMode is not change");
            return;
        }

        SinkLog.i(TAG, "updateDisplayMode,displayMode from " + preDisplayMode + " to " + displayMode);
        // Leaving mode 0: lay out normally, restore the phone size, then crop if the picture is
        // portrait.
        if (preDisplayMode == 0) {
            handleDoubleClick();
            tclAnimation.resetPhoneSize(mOutParameters);
            startCastTimeout();
        } else {
            // Between nonzero modes: a target other than 0 or 1 crops; a target of 0 or 1 resets
            // every view's scale and the phone size. Either way, refreshDisplayMode runs at the
            // end.
            if (displayMode != 0
                    && displayMode != 1
            ) {
                startCastTimeout();
            } else {
                handleDoubleClick();
                View[] view = mSurfaceView.getView();
                for (int i = 0; i < view.length; i++) {
                    mSurfaceView.getView()[i].setScaleX(1.0f);
                    mSurfaceView.getView()[i].setScaleY(1.0f);
                }
                tclAnimation.resetPhoneSize(mOutParameters);
            }
        }
        tclAnimation.refreshDisplayMode();
    }

    @Override
    protected void onSurfaceSizeChanged(int width, int height) {
        // Surface size changes reach only tclAnimation; on other paths they are ignored.
        if (tclAnimation != null) {
            tclAnimation.setDisplaySize(width, height);
        }
    }

    @Override
    public int getPropertyLong(int key, long value) {
        // A value that is zero or less rotates instantly and a positive one animates; value itself
        // is passed on to rotate. Example: (1, 300) animates a -90 rotation. Returns rotateVideo's
        // 0 or -1.
        if (value <= 0) {
            return rotateVideo(key, value, false);
        } else {
            return rotateVideo(key, value, true);
        }
    }

    private int rotateVideo(int key, long value, boolean animation) {
        // Returns -1 if there is no tclAnimation, before a positive video size is known, or in
        // protocol-5 mode.
        if (tclAnimation == null) {
            SinkLog.i(TAG, "rotateVideo ignore");
            return -1;
        }

        if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
            SinkLog.i(TAG, "rotateVideo ignore 2");
            return -1;
        }
        if (SinkUtils.isProtocol5Mode(rotatePlan, mOutParameters)) {
            SinkLog.i(TAG, "rotateVideo ignore 3 dlna");
            return -1;
        }
        SinkLog.i(TAG, "rotateVideo " + key);
        // Keys 1 and 2 always rotate by -90 or +90. Keys 100 and 200 only undo a recorded
        // isHorizontal or isPortrait rotation and clear that flag. Each rotation stops a running
        // animator first, and unknown keys return -1.
        switch (key) {
            case 1:
                tclAnimation.cancelAnimator();
                tclAnimation.rotate(-90.0,
                        value, mOutParameters, animation);
                break;
            case 2:
                tclAnimation.cancelAnimator();
                tclAnimation.rotate(90.0,
                        value, mOutParameters, animation);
                break;
            case 100:
                if (isHorizontal) {
                    isHorizontal = false;
                    tclAnimation.cancelAnimator();
                    tclAnimation.rotate(-90.0,
                            value, mOutParameters, animation);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is horizontal now");
                }
                break;
            case 200:
                if (isPortrait) {
                    isPortrait = false;
                    tclAnimation.cancelAnimator();
                    tclAnimation.rotate(90.0,
                            value, mOutParameters, animation);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is portrait now");
                }
                break;
            default:
                return -1;
        }
        return 0;
    }

    public int scaleVideo(float value) {
        // Plan 3 is checked before tclAnimation, so it can scale even though it never creates that
        // helper.
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "scaleVideo ignore");
            return -1;
        }
        if (rotatePlan == 3) {
            setVolumeScale(value);
            return 0;
        }
        if (tclAnimation == null) {
            SinkLog.i(TAG, "scaleVideo ignore 2");
            return -1;
        }
        SinkLog.i(TAG, "scaleVideo " + value);
        tclAnimation.setScale(value);
        return 0;

    }

    @Override
    public void setVolumeScale(double scale) {
        // Scales both axes by the same factor: through hisenseAnimation on the plan-2 path,
        // otherwise on the surface view itself.
        if (mSurfaceView != null) {
            if (openVideo()) {
                hisenseAnimation.setSurfaceViewScale(scale, scale);
            } else {
                mSurfaceView.scale(scale);
            }
        }
    }

    // Called when the screen switches between portrait and landscape
    @Override
    public void onConfigurationChanged(final Configuration config) {
        // The landscape flag is worked out again from the real screen, not from any pending
        // request.
        if (DeviceUtils.getScreenOrientation(mContext) == 2) {
            mIsLandScapeDisplay = true;
        } else {
            mIsLandScapeDisplay = false;
        }

        SinkLog.i(TAG, "onConfigurationChanged " + mIsLandScapeDisplay);

        if (!openVideo()) {
            handleDoubleClick();
        } else {
            hisenseAnimation.setSizeAndAnimation(false);
        }

        // Applies the portrait crop translation again after the screen has resized.
        if (needRecrop && tclAnimation != null) {
            tclAnimation.transPortraitMirror(mOutParameters);
        }
        // With castType 2 over protocol 3 or 6, and plan 4 read fresh from Preference, a screen
        // orientation of 1 rejects the cast once with rejectType 2 and destroys the UI session.
        if (!castRejectNotified && mOutParameters.castType == 2 &&
                (mOutParameters.protocol == 3 || mOutParameters.protocol == 6) &&
                4 == Preference.getInstance().getRotatePlan()) {
            if (DeviceUtils.getScreenOrientation(mContext) == 1) {
                castRejectNotified = true;
                if (Session.getInstance().mCastRejectCallback != null) {
                    CastRejectBean castRejectBean = new CastRejectBean();
                    castRejectBean.rejectType = 2;
                    Session.getInstance().mCastRejectCallback.onCastRejected(castRejectBean);
                }
                UISession.getInstance().destroy();
            }
        }
    }

    @Override
    protected void createSurfaceView() {
        // Checked in this order: plan 3 gives a texture; plan 2 gives a surface tied to
        // hisenseAnimation; supported plans create tclAnimation, with a dynamic surface for plan 1
        // unless in protocol-5 mode and a texture otherwise; protocol 102 gives a texture plus
        // UsbAnimation when DeviceUtils.isLeBoDongle is false; any other case falls back to the
        // stored preferences.
        if (rotatePlan == 3) {
            mSurfaceView = new LBTextureView(mContext, mOutParameters);
            SinkLog.i(TAG, "createSurfaceView hisense texture");
        } else if (rotatePlan == 2) {
            if (hisenseAnimation == null) {
                hisenseAnimation = new HisenseAnimation(mContext);
            }
            mSurfaceView = new LBSurfaceView(mContext, mOutParameters);
            ((LBSurfaceView) mSurfaceView).setHisenseAnimation(hisenseAnimation);
            SinkLog.i(TAG, "createSurfaceView hisense surface");
        } else if (SinkUtils.isSupportTCLAnimation(rotatePlan, mOutParameters)) {
            if (tclAnimation == null) {
                tclAnimation = new TCLVideoAnimation(mContext);
            }
            if (rotatePlan == 1) {
                if (SinkUtils.isProtocol5Mode(rotatePlan, mOutParameters)) {
                    mSurfaceView = new LBSurfaceView(mContext, mOutParameters);
                    SinkLog.i(TAG, "createSurfaceView tcl surface");
                } else {
                    mSurfaceView = new LBDynamicSurfaceView(mContext, mOutParameters);
                    SinkLog.i(TAG, "createSurfaceView tcl dynamic surface");
                }
            } else {
                mSurfaceView = new LBTextureView(mContext, mOutParameters);
                SinkLog.i(TAG, "createSurfaceView tcl texture");
            }
        } else if (mOutParameters.protocol == 102 && !DeviceUtils.isLeBoDongle()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mSurfaceView = new LBTextureView(mContext, mOutParameters);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            // A stored type 3 (surface type for castType 2, video surface type for castType 1)
            // forces a texture and returns early; any other value falls through to mPendingMode.
            if (mOutParameters.castType == 2) {
                switch (PreferenceStore.getSurfaceType()) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mOutParameters);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                }
            } else if (mOutParameters.castType == 1) {
                switch (PreferenceStore.getVideoSurfaceType()) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mOutParameters);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                }
            }
            if (mPendingMode == 3) {
                mSurfaceView = new LBTextureView(mContext, mOutParameters);
                SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
            } else {
                mSurfaceView = new LBSurfaceView(mContext, mOutParameters);
                SinkLog.i(TAG, "createSurfaceView surface");
            }
        }
    }

    private boolean openVideo() {
        // The plan is read again from Preference rather than taken from rotatePlan, so
        // setSubtitleDelay(0) alone does not turn this path off.
        return hisenseAnimation != null && 2 == Preference.getInstance().getRotatePlan() && mSurfaceView instanceof LBSurfaceView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Plan 2 clears the canvas to transparent before the base class draws.
        if (rotatePlan == 2) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setSubtitleDelay(int value) {
        SinkLog.i(TAG, "changeRotatePlan " + value + " pre:" + rotatePlan);
        // Only a switch to plan 0 has an effect: view transforms reset, pending rotation flags
        // clear and the dynamic surface moves to degree 1. Other values are only logged.
        if (rotatePlan != value) {
            if (value == 0) {
                rotatePlan = value;
                attachMediaController();
                isHorizontal = false;
                isPortrait = false;
                setPlayerAngle(1);
            }
        }
    }

    private void attachMediaController() {
        // Resets scale and rotation to identity on every view the surface exposes.
        View[] view = mSurfaceView.getView();
        for (int i = 0; i < view.length; i++) {
            mSurfaceView.getView()[i].setScaleY(1.0f);
            mSurfaceView.getView()[i].setScaleX(1.0f);
            mSurfaceView.getView()[i].setRotation(0);
        }
    }

    public void setPlayerAngle(int degree) {
        // Only a dynamic surface gives a surface for the degree; when it does, the player is
        // pointed at it.
        if (mPlayer == null) {
            SinkLog.i(TAG, "changeSurface ignore 1");
            return;
        }
        Surface surface = null;
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mSurfaceView).changeSurface(degree);
        }
        if (surface == null) {
            SinkLog.i(TAG, "changeSurface ignore 2");
        } else {
            SinkLog.i(TAG, "changeSurface " + degree + "/" + surface);
            mPlayer.setSurface(surface);
        }
    }

    private void setSurface(int degree) {
        // The same as setPlayerAngle but through getSurface; onVideoSizeChanged calls it each
        // time.
        Surface surface = null;
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mSurfaceView).getSurface(degree);
        }
        if (surface == null) {
            SinkLog.i(TAG, "setSurface ignore 2");
        } else {
            SinkLog.i(TAG, "setSurface " + degree + "/" + surface);
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public int getVideoTrackCount() {
        // Returns the current rotation plan.
        return rotatePlan;
    }

    public TCLVideoAnimation destroyAd() {
        // Returns tclAnimation, which is null unless a supported plan created it.
        return tclAnimation;
    }

    @Override
    public boolean hasVideoTrack() {
        // True only when the dynamic surface reports that it is showing.
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            return ((LBDynamicSurfaceView) mSurfaceView).showDynamicSurfaceView();
        }
        return false;
    }

    public void setSurfaceViewScale(float x, float y) {
        // Has an effect only on the plan-2 path; otherwise it just logs.
        SinkLog.i(TAG, "setSurfaceViewScale");
        if (openVideo()) {
            hisenseAnimation.setSurfaceViewScale(x, y);
        }
    }


    /**
     * Switches a portrait picture to the cropped display mode.
     */
    private void startCastTimeout() {
        // Does nothing in landscape or when isSupportTCLAnimation is false. Otherwise it takes the
        // same crop steps as onVideoSizeChanged does for portrait: needRecrop,
        // scalePortraitMirror, then degree 1.
        if (mIsLandScapeDisplay || !SinkUtils.isSupportTCLAnimation(rotatePlan, mOutParameters)) {
            SinkLog.w(TAG, "changeVideoCropMode,status is invalid");
            return;
        }

        if (tclAnimation == null) {
            SinkLog.w(TAG, "changeVideoCropMode,mTCLAnimation is null");
            return;
        }

        needRecrop = true;
        tclAnimation.scalePortraitMirror(mOutParameters);
        setPlayerAngle(1);
    }

}
