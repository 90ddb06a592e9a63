/*
 * Plays cast media in a view that can turn or scale the picture to follow portrait and landscape
 * video, choosing among several display back ends from the stored rotate plan. Each constructor
 * reads that plan into mRotateType, and createSurfaceView uses it to pick a texture, plain surface
 * or dynamic surface view and to create mTCLAnimation or mHisenseAnimation; initView then binds
 * whichever helper exists to that view. The player callbacks onPrepared and onVideoSizeChanged
 * size the display. On the mTCLAnimation path they also request an activity orientation and turn
 * the picture 90 degrees, setting a left or right correction flag that a later rotateVideo(100 or
 * 200) call consumes. stop releases both helpers and restores the first orientation if a
 * correction is still pending.
 */
package com.hpplay.sdk.sink.business.player.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.surface.LBDynamicSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLVideoAnimation;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;

/**
 * 自传 控制类
 */
public class RotatePlayerView extends AbsPlayerView implements IMediaPlayer, OnSeekListener, IPlayer.OnPreparedListener {
    /**
     * Set when a portrait picture has been scaled with scalePortraitMirror, so that
     * onConfigurationChanged calls transPortraitMirror to reposition it; every accepted size
     * change clears it first.
     */
    private boolean isNeedSetY = false;
    private TCLVideoAnimation mTCLAnimation;


    /**
     * createSurfaceView reads this value: 3 gives a texture view scaled through scaleSurface and
     * reset on prepare, 2 gives a surface view driven by mHisenseAnimation with canvas clearing in
     * onDraw, and 1 with BuUtils.isSupportTCLAnimation gives a dynamic or plain surface view.
     * changeRotatePlan can only move it to 0.
     */
    private int mRotateType = 0;//LBRotationPlayerView适配自传的类型
    /**
     * Set after rotateVideo(2) turned the picture right because the video went from portrait to
     * landscape; rotateVideo(100) clears it and turns -90, and while either flag is set the next
     * orientation change is not rotated again.
     */
    private boolean isNeedRotateLeftCorrect = false;//是否需要向左矫正 ，温馨提示，向右旋转了
    private boolean isNeedRotateRightCorrect = false;//是否需要向右矫正，温馨提示，向左旋转了

    /**
     * Created only by createSurfaceView when mRotateType is 2; isSupportHisenseSurfaceAnim also
     * requires the stored plan to still be 2 and the view to be an LBSurfaceView.
     */
    private HisenseAnimation mHisenseAnimation;//海信自传库

    /**
     * Lets the first onVideoSizeChanged through even when its size equals the one read in
     * onPrepared, so orientation handling runs at least once.
     */
    private boolean isFirstSizeChanged = true;//第一次尺寸变化 类似于手机媒体 横竖屏

    /**
     * Makes the mirror rejection in onConfigurationChanged fire at most once for this view.
     */
    private boolean isCallbackRejectMirror = false;

    /**
     * The plan is read once here; afterwards only changeRotatePlan changes mRotateType.
     */
    public RotatePlayerView(Context context) {
        super(context);
        this.mRotateType = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + mRotateType);
    }

    /**
     * Reads the rotate plan the same way as the single-argument constructor.
     */
    public RotatePlayerView(Context context, OutParameters outParameters) {
        super(context);
        this.mRotateType = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + mRotateType);
    }


    @Override
    protected void initParams() {
        TAG = "RotatePlayerView";
    }

    @Override
    protected void initView() {
        // The base initView must run first because the binding below uses mTestView and the
        // helpers that createSurfaceView set up; the mHisenseAnimation helper gets only the first
        // view returned by getView.
        super.initView();
        if (mPlayInfo == null) {
            return;
        }
        if (mTCLAnimation != null) {
            mTCLAnimation.bindSurfaceViews(mTestView);
            mTCLAnimation.setRotatePlayerView(this);
        }
        if (mHisenseAnimation != null) {
            mHisenseAnimation.setSurfaceView(mTestView.getView()[0]);
        }

    }

    @Override
    public void onPrepared(IPlayer mp) {
        // Clears both loading timeouts, marks the state, notifies the controller and listener,
        // then reads the video size; a failed read is logged and leaves the previous size in
        // place.
        SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - mOpenTime));
        mHandler.removeMessages(WHAT_BUFFERING_LOADING_TIMEOUT);
        mHandler.removeMessages(WHAT_PREPARING_LOADING_TIMEOUT);
        mCurrentState = 2;
        isBuffering = false;
        if (mMediaController != null) {
            mMediaController.prepared();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        try {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
        // Display sizing goes through mHisenseAnimation only on its surface path; every other view
        // is laid out by setDisplay.
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.updateSize(true);
        } else {
            setDisplay();
        }
        // A negative start position is clamped to 0 before the play info reaches the protocol
        // processor.
        if (mPlayInfo.position < 0) {
            mPlayInfo.position = 0;
        }
        int duration = getDuration();
        mProtocolProcessor.onPrepared(mPlayInfo, mp);
        // Mirror casts start playback right away from here.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }
        // Example: duration -1 with a 0x0 video and playerChoice 1 reports onError(mp, -1010, 0)
        // and returns, so snapReady and the plan 3 scale reset are skipped.
        if (duration == -1 && mVideoWidth == 0 && mVideoHeight == 0 && mPlayInfo.playerChoice == 1) { //如果解析不到地址，直接返回错误
            mErrorListener.onError(mp, -1010, 0);
            return;
        }
        if (mTestView instanceof LBSurfaceView) {
            ((LBSurfaceView) mTestView).snapReady();
        }

        // Under plan 3 any scale or rotation left on the views is returned to identity on each
        // prepare.
        if (mRotateType == 3) {
            resetScale();
        }

    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // Runs on every call, including ignored ones: it puts the player on surface 2 of an
        // LBDynamicSurfaceView and does nothing for other views.
        setSurface(2);
        // After the first call an unchanged size is ignored, e.g. 1920x1080 reported twice returns
        // after setSurface on the second report.
        if (mVideoWidth == width && mVideoHeight == height && !isFirstSizeChanged) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
            return;
        }
        isFirstSizeChanged = false;
        isNeedSetY = false;
        SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height + "/ " + BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo) + " " + mRotateType);
        // The current screen orientation (2 means landscape here) is kept in preView as the state
        // before this video size applies.
        if (DeviceUtils.getScreenOrientation(mContext) == 2) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        boolean preView = isLandScape;
        // On the mTCLAnimation path the video shape decides the requested orientation: 1080x1920
        // asks for portrait, while 1920x1080 or a square 1080x1080 asks for landscape.
        if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            if (width < height) {
                isLandScape = false;
                UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandScape = true;
            }
            if (mTCLAnimation != null) {
                mTCLAnimation.setLandscape(isLandScape);
            }
        }
        mVideoWidth = width;
        mVideoHeight = height;
        // For play URLs containing that host substring, a positive size resets mRetryCount to 0.
        if (mVideoWidth > 0 && mVideoHeight > 0 && !TextUtils.isEmpty(mPlayInfo.getPlayUrl())) {
            if (mPlayInfo.getPlayUrl().contains("d.pcs.baidu.com")) { //百度网盘特殊处理
                mRetryCount = 0;
            }
        }
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.updateSize(true);
        } else {
            setDisplay();
        }
        SinkLog.i(TAG, "onVideoSizeChanged: pre: " + preView + "/" + isLandScape + "  correct:" + isNeedRotateLeftCorrect + " " + isNeedRotateRightCorrect);
        if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            if (mVideoWidth >= 0 && mVideoHeight >= 0) {
                //跟之前的横竖屏不一致，并且不是矫正状态
                if (preView != isLandScape && !isNeedRotateLeftCorrect && !isNeedRotateRightCorrect) {
                    if (!BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
                        if (preView) { //由横向转竖向
                            rotateVideo(1, 0, false); //向左转90
                            isNeedRotateRightCorrect = true;
                        } else { //由竖向转横向
                            rotateVideo(2, 0, false); //向右转90
                            isNeedRotateLeftCorrect = true;
                        }
                    }
                } else {//横竖屏一致，或者正在矫正的状态
                    // In this branch view rotation and scale return to identity, portrait pictures
                    // are rescaled and moved back to surface 1, and any pending correction is
                    // dropped without a rotate call.
                    resetScale();
                    if (!isLandScape) {
                        isNeedSetY = true;
                        mTCLAnimation.scalePortraitMirror(mPlayInfo);
                        changeSurface(1);
                    }
                    isNeedRotateLeftCorrect = false;
                    isNeedRotateRightCorrect = false;
                }
            }
        }
        // Listeners get the raw reported size after the display has been updated.
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
        if (mMediaPlayer != null) {
            if (mMediaController != null) {
                mMediaController.videoSizeChange(mVideoWidth, mVideoHeight);
            }
        }

        // Builds a fresh PlayInfo, with the codec only when a play controller exists, and hands it
        // to the session callback under the play key.
        if (isCallbackPlayInfo()) {
            PlayInfo info = new PlayInfo();
            PlayController play = UILife.getInstance().getPlayController();
            if (play != null) {
                SinkLog.i(TAG, "onPrepared codec:" + play.getCodec());
                info.videoCodec = String.valueOf(play.getCodec());
            }
            info.url = mPlayInfo.getPlayUrl();
            info.mediaTitle = mPlayInfo.mediaTitle;
            info.key = mPlayInfo.getKey();
            info.protocol = mPlayInfo.protocol;
            info.height = mVideoHeight;
            info.width = mVideoWidth;
            info.duration = mp.getDuration();
            Session.getInstance().mMediaPlayerCallback.onVideoSizeChange(info.key, info);
        }
    }

    @Override
    protected void openVideoAfterLoadIJK() {
        // The base call creates the player, so mHisenseAnimation can only receive it afterwards.
        super.openVideoAfterLoadIJK();
        if (isSupportHisenseSurfaceAnim()) {
            SinkLog.i(TAG, "setMediaPlayer:" + mMediaPlayer);
            mHisenseAnimation.setPlayer(mMediaPlayer);
        }
    }

    @Override
    public boolean stop() {
        // The base stop result is not used; this method returns true in every case.
        super.stop();
        if (mTCLAnimation != null) {
            mTCLAnimation.release();
        }
        if (mHisenseAnimation != null) {
            mHisenseAnimation.release();
        }
        // Restores portrait or landscape from isFirstLandScape when a turn was never corrected,
        // then holds the calling thread for one second before returning.
        if (isNeedRotateLeftCorrect || isNeedRotateRightCorrect) { //防止退出的时候一直不恢复
            SinkLog.w(TAG, "release app not rotate,should request ac orientation back to landscape " + isFirstLandScape);
            if (isFirstLandScape) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
    public boolean dispatchRotateEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        keyEvent.getAction();
        // Every key code falls to default, so no key event is consumed here.
        switch (keyCode) {
            default:
                return false;
        }
    }

    @Override
    public void updateDisplayMode(int mode) {
        // Without mTCLAnimation only the layout is refreshed. Leaving mode 0 re-lays out, resets
        // the source size and crops a portrait picture; moving to mode 0 or 1 from another mode
        // also returns every view to scale 1; any other change only crops. Example: from 2 to 1
        // takes the second branch.
        if (mTCLAnimation == null) {
            setDisplay();
            return;
        }
        int mCurrentMode = mTCLAnimation.getDisplayMode();
        if (mode == mCurrentMode) {
            SinkLog.w(TAG, "updateDisplayMode,displayMode is not change");
            return;
        }
        SinkLog.i(TAG, "updateDisplayMode,displayMode from " + mCurrentMode + " to " + mode);
        if (mCurrentMode == 0) {
            setDisplay();
            mTCLAnimation.resetSourceSize(mPlayInfo);
            changeVideoCropMode();
        } else if (mode == 0 || mode == 1) {
            setDisplay();
            View[] surfaces = mTestView.getView();
            for (int i = 0; i < surfaces.length; i++) {
                mTestView.getView()[i].setScaleX(1);
                mTestView.getView()[i].setScaleY(1);
            }
            mTCLAnimation.resetSourceSize(mPlayInfo);
        } else {
            changeVideoCropMode();
        }
        mTCLAnimation.refreshDisplayMode();
    }

    @Override
    protected void notifySetDisplay(int width, int height) {
        // Only mTCLAnimation uses the laid-out size; other paths ignore it.
        if (mTCLAnimation != null) {
            mTCLAnimation.setDisplaySize(width, height);
        }
    }

    @Override
    public int rotateVideo(int value, long animTime) {
        // A zero or negative animation time means an immediate turn, passed on as animate =
        // false. Any positive time passes true.
        if (animTime <= 0) {
            return rotateVideo(value, animTime, false);
        } else {
            return rotateVideo(value, animTime, true);
        }
    }

    /**
     * Returns -1 without mTCLAnimation, before the video size is known, when the turn is disabled,
     * or for an unknown value. Values 1, 2, 100 and 200 return 0, even when a correction was not
     * pending and nothing turned. Each turn cancels the running animator first so two animations
     * do not overlap.
     */
    private int rotateVideo(int value, long animTime, boolean animate) {
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "rotateVideo ignore");
            return -1;
        }
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            SinkLog.i(TAG, "rotateVideo ignore 2");
            return -1;
        }
        if (BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
            SinkLog.i(TAG, "rotateVideo ignore 3 dlna");
            return -1;
        }
        SinkLog.i(TAG, "rotateVideo " + value);
        switch (value) {
            case 1: { //左旋转，由横转竖
                mTCLAnimation.cancelAnimator();
                mTCLAnimation.rotate(-90, animTime, mPlayInfo, animate);
                break;
            }
            case 2: { //右旋转，由竖转横
                mTCLAnimation.cancelAnimator();
                mTCLAnimation.rotate(90, animTime, mPlayInfo, animate);
                break;
            }
            case 100: { //向左矫正
                // The flag is cleared before turning, so a second 100 call is logged and ignored.
                if (isNeedRotateLeftCorrect) {
                    isNeedRotateLeftCorrect = false;
                    mTCLAnimation.cancelAnimator();
                    mTCLAnimation.rotate(-90, animTime, mPlayInfo, animate);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is horizontal now");
                }
                break;
            }
            case 200: {//向右矫正
                if (isNeedRotateRightCorrect) {
                    isNeedRotateRightCorrect = false;
                    mTCLAnimation.cancelAnimator();
                    mTCLAnimation.rotate(90, animTime, mPlayInfo, animate);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is portrait now");
                }
                break;
            }
            default:
                return -1;
        }
        return 0;
    }

    /**
     * Under plan 3 scaling goes through scaleSurface and returns 0 even without mTCLAnimation; any
     * other plan needs that helper, otherwise -1.
     */
    public int scaleAnimation(float scale) {
        if (mTestView == null) {
            SinkLog.i(TAG, "scaleVideo ignore");
            return -1;
        }
        //海信底层纹理缩放
        if (mRotateType == 3) {
            scaleSurface(scale);
            return 0;
        }
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "scaleVideo ignore 2");
            return -1;
        }
        SinkLog.i(TAG, "scaleVideo " + scale);
        mTCLAnimation.applyScale(scale);
        return 0;
    }

    @Override
    public void scaleSurface(double scale) {
        if (mTestView == null) {
            return;
        }
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.scaleSurfaceView(scale, scale);
            return;
        }
        mTestView.scale(scale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is read again after the change so that the layout, and the portrait offset
        // when isNeedSetY is set, match the new screen.
        if (DeviceUtils.getScreenOrientation(mContext) == 2) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
        if (!isSupportHisenseSurfaceAnim()) {
            setDisplay();
        } else {
            mHisenseAnimation.updateSize(false);
        }
        if (isNeedSetY && mTCLAnimation != null) {
            mTCLAnimation.transPortraitMirror(mPlayInfo);
        }
        // A mirror cast over either lelink protocol, with the stored plan (not mRotateType) equal
        // to 4 and screen orientation 1, reports reject type 2 once and closes the UI.
        if (!isCallbackRejectMirror && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR
                && (mPlayInfo.protocol == Bridge.PROTOCOL_LELINK || mPlayInfo.protocol == Bridge.PROTOCOL_LELINK2)
                && 4 == Preference.getInstance().getRotatePlan()
                && ((DeviceUtils.getScreenOrientation(mContext) == 1))) {
            isCallbackRejectMirror = true;
            if (Session.getInstance().mCastRejectCallback != null) {
                CastRejectBean bean = new CastRejectBean();
                bean.rejectType = 2;
                Session.getInstance().mCastRejectCallback.onCastRejected(bean);
            }
            UILife.getInstance().finish();
        }
    }

    @Override
    protected void createSurfaceView() {
        // Checks run in order: plan 3, plan 2, BuUtils.isSupportTCLAnimation, USB without 4K
        // support, then the mirror or URL surface preferences and finally mSurfaceType; a
        // preference value of 3 selects a texture view. Existing helpers are reused rather than
        // recreated.
        if (mRotateType == 3) { //海信这里创建的是纹理
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView hisense texture");
            return;
        }
        if (mRotateType == 2) { //海信首选SurfaceView
            if (mHisenseAnimation == null) {
                mHisenseAnimation = new HisenseAnimation(mContext);
            }
            mTestView = new LBSurfaceView(mContext, mPlayInfo);
            ((LBSurfaceView) mTestView).setHisenseAnimation(mHisenseAnimation);
            SinkLog.i(TAG, "createSurfaceView hisense surface");
            return;
        }
        if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            if (mTCLAnimation == null) {
                mTCLAnimation = new TCLVideoAnimation(mContext);
            }
            // Plan 1 uses a plain surface when the turn is disabled and a dynamic surface
            // otherwise; other plans on this path use a texture view.
            if (mRotateType == 1) {
                if (BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
                    mTestView = new LBSurfaceView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl surface");
                } else {
                    mTestView = new LBDynamicSurfaceView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl dynamic surface");
                }
            } else {
                mTestView = new LBTextureView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView tcl texture");
            }
        } else if (mPlayInfo.protocol == Bridge.PROTOCOL_USB && !DeviceUtils.isSupportUsb4K()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                int surfaceType = PreferenceStore.getSurfaceType();
                if (surfaceType == 3) {
                    mTestView = new LBTextureView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                }
            } else if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                int surfaceType = PreferenceStore.getVideoSurfaceType();
                if (surfaceType == 3) {
                    mTestView = new LBTextureView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                }
            }

            if (mSurfaceType == 3) {
                mTestView = new LBTextureView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
            } else {
                mTestView = new LBSurfaceView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView surface");
            }
        }
    }


    private boolean isSupportHisenseSurfaceAnim() {
        // The stored plan is read on every call, so a changed preference turns this path off even
        // while mRotateType is still 2.
        return mHisenseAnimation != null && 2 == Preference.getInstance().getRotatePlan() && mTestView instanceof LBSurfaceView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Under plan 2 the canvas is cleared to fully transparent before the base view draws.
        if (mRotateType == 2) { //海信方案清除画布
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }


    @Override
    public void changeRotatePlan(int rotatePlan) {
        SinkLog.i(TAG, "changeRotatePlan " + rotatePlan + " pre:" + mRotateType);
        //预防重复切重刷矫正数据
        if (mRotateType == rotatePlan) {
            return;
        }
        if (rotatePlan == 0) { //切换到了不支持旋转，清除所有的旋转参数
            mRotateType = rotatePlan;
            resetScale();
            isNeedRotateLeftCorrect = false;
            isNeedRotateRightCorrect = false;
            // Returns the player to surface 1 of a dynamic surface view once rotation is turned
            // off.
            changeSurface(1);
        }
    }

    private void resetScale() {
        // Needs mTestView to exist; each view gets scale 1 on both axes and rotation 0.
        View[] surfaces = mTestView.getView();
        for (int i = 0; i < surfaces.length; i++) {
            mTestView.getView()[i].setScaleY(1);
            mTestView.getView()[i].setScaleX(1);
            mTestView.getView()[i].setRotation(0);
        }
    }

    /**
     * 切换surface
     */
    public void changeSurface(int type) {
        // Needs a player and an LBDynamicSurfaceView; the view switches to the surface of the
        // given type and the player is moved onto it, while a null surface leaves everything as it
        // was. Callers use type 1 for the main surface.
        Surface surface = null;
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "changeSurface ignore 1");
            return;
        }
        if (mTestView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mTestView).changeSurface(type);
        }
        if (surface == null) {
            SinkLog.i(TAG, "changeSurface ignore 2");
            return;
        }
        SinkLog.i(TAG, "changeSurface " + type + "/" + surface);
        mMediaPlayer.setSurface(surface);
    }

    /**
     * Unlike changeSurface this only fetches the surface of the given type from the view without
     * switching the view.
     */
    private void setSurface(int type) {
        Surface surface = null;
        if (mTestView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mTestView).getSurface(type);
        }
        if (surface == null) {
            SinkLog.i(TAG, "setSurface ignore 2");
            return;
        }
        SinkLog.i(TAG, "setSurface " + type + "/" + surface);
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public int getRotateType() {
        return mRotateType;
    }

    /**
     * Null unless createSurfaceView took the BuUtils.isSupportTCLAnimation path.
     */
    public TCLVideoAnimation getTCLAnimation() {
        return mTCLAnimation;
    }


    @Override
    public boolean showDynamicSurfaceView() {
        // Any other view type reports false.
        if (mTestView instanceof LBDynamicSurfaceView) {
            return ((LBDynamicSurfaceView) mTestView).showDynamicSurfaceView();
        }
        return false;
    }

    public void setSurfaceViewScale(float sx, float sy) {
        SinkLog.i(TAG, "setSurfaceViewScale");
        // Outside the mHisenseAnimation surface path this only logs.
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.scaleSurfaceView(sx, sy);
        }
    }

    /**
     * 竖屏画面时按TCL方案重新处理画面并切回主surface
     */
    private void changeVideoCropMode() {
        // Repeats the portrait branch of onVideoSizeChanged and sets isNeedSetY so that the next
        // configuration change repositions the picture.
        if (isLandScape || !BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            SinkLog.w(TAG, "changeVideoCropMode,status is invalid");
            return;
        }
        if (mTCLAnimation == null) {
            SinkLog.w(TAG, "changeVideoCropMode,mTCLAnimation is null");
            return;
        }
        isNeedSetY = true;
        mTCLAnimation.scalePortraitMirror(mPlayInfo);
        changeSurface(1);

    }

}
