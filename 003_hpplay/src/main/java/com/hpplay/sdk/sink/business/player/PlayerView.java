/*
 * Media player view built on AbsPlayerView. It handles player callbacks by recording the video
 * size, notifying controllers and listeners, and rerunning handleDoubleClick. It also picks the
 * rendering surface for each play. onPrepared finishes preparation and may raise error -1010.
 * onVideoSizeChanged reports new resolutions while in cast mode. Orientation is read from the
 * device on configuration changes and on size changes.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

/**
 * lbmedia view
 */

public class PlayerView extends AbsPlayerView
        implements IMediaPlayer, com.hpplay.sdk.sink.business.view.PlayerStateListener {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, OutParameters parameters) {
        super(context, parameters);
    }

    @Override
    protected void initViews() {
        // TAG is not declared in this class, so this assignment sets the inherited tag used by the
        // logs here.
        TAG = "PlayerView";
    }

    @Override
    public void onPrepared(IPlayer mp) {
        SinkLog.i(TAG, "onPrepared "
                + "current: " + mOutParameters.position + " "
                + "duration: " + getDuration() + " "
                + "cost:" + (System.currentTimeMillis() - mOpenTime));
        // Message 2 is removed, and mCurrentState and mBuffering are updated, before any listener
        // runs, so listeners already see state 2 with buffering off.
        mHandler.removeMessages(2);
        mCurrentState = 2;
        mBuffering = false;
        if (mMediaController != null) {
            mMediaController.onPrepared();
        }
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mPlayer);
        }

        // If the player throws here, the exception is logged and the previous width and height are
        // kept.
        try {
            mDisplayWidth = mp.getVideoWidth();
            mDisplayHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mDisplayWidth + "/" + mDisplayHeight);
        if (!Feature.isSamsungRotation()) {
            handleDoubleClick();
        }
        // A negative position is clamped to 0 before mPrepareHandler receives the parameters.
        if (mOutParameters.position < 0) {
            mOutParameters.position = 0;
        }

        // The duration is read before mPrepareHandler runs and is used only in the error check
        // below.
        int duration = getDuration();
        mPrepareHandler.onPrepared(mOutParameters, mp);

        // mirror播放调用投屏控制
        if (mOutParameters.castType == 2) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }

        // All four conditions must hold to raise -1010. For example, a duration of -1 with a
        // 1280x720 size takes the else branch and, for an LBSurfaceView, calls snapReady.
        if (duration == -1 && mDisplayWidth == 0 && mDisplayHeight == 0
                && mOutParameters.playerChoice == 1) {
            mErrorInternal.onError(mp, -1010, 0);
        } else {
            if (mSurfaceView instanceof LBSurfaceView) {
                ((LBSurfaceView) mSurfaceView).snapReady();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
        //判断是否继续执行方法
        if (mDisplayWidth == width && mDisplayHeight == height &&
                mOutParameters.castType == 1 && !mFirstFrame) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
            return;
        }

        mFirstFrame = false;
        SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandScapeDisplay = true;
        } else {
            mIsLandScapeDisplay = false;
        }
        boolean preLandScape = mIsLandScapeDisplay;
        mDisplayWidth = width;
        mDisplayHeight = height;
        // mRetryCount is reset only for a positive size and only when the URL contains the host
        // named in the check.
        if (mDisplayWidth > 0 && mDisplayHeight > 0) {
            if (!TextUtils.isEmpty(mOutParameters.getPlayUrl())) {
                if (mOutParameters.getPlayUrl().contains("d.pcs.baidu.com")) {
                    mRetryCount = 0;
                }
            }
        }

        handleDoubleClick();

        SinkLog.i(TAG, "onVideoSizeChanged: pre: " + preLandScape + "/" + mIsLandScapeDisplay);

        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSizeChanged(iPlayer, width, height);
        }

        if (mPlayer != null && mMediaController != null) {
            mMediaController.onVideoSizeChanged(width, height);
        }

        // In cast mode, each handled size change is reported with the new size, URL, title, key,
        // protocol and the player's duration. When a play controller exists, its fixer state is
        // sent as the codec.
        if (isCastMode()) {
            //分辨率变化时上报播放信息
            PlayInfo info = new PlayInfo();
            PlayController mPlayController = UISession.getInstance().getPlayController();
            if (mPlayController != null) {
                SinkLog.i(TAG, "onPrepared codec:" + mPlayController.getFixerState());
                info.videoCodec = mPlayController.getFixerState();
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
    protected void createSurfaceView() {
        // Selection order: protocol 102 on a non-dongle device always gets a texture view and a
        // lazily created UsbAnimation. Next comes surface type 3, from getSurfaceType for castType
        // 2 or getVideoSurfaceType for castType 1, then mPendingMode 3, and otherwise an
        // LBSurfaceView. Example: castType 1 with video surface type 0 and mPendingMode 3 gives a
        // texture view.
        if (mOutParameters.protocol == 102
                && !DeviceUtils.isDongleDevice()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mSurfaceView = new LBTextureView(mContext, mOutParameters);
            SinkLog.i(TAG, "createSurfaceView usb surface");
            return;
        }

        // 投屏使用设置的 surfaceType
        if (mOutParameters.castType == 2) {
            switch (PreferenceStore.getSurfaceType()) {
                case 3:
                    mSurfaceView = new LBTextureView(mContext, mOutParameters);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                default:
                    break;
            }
        } else if (mOutParameters.castType == 1) {
            switch (PreferenceStore.getVideoSurfaceType()) {
                case 3:
                    mSurfaceView = new LBTextureView(mContext, mOutParameters);
                    SinkLog.i(TAG, "createSurfaceView api texture");
                    return;
                default:
                    break;
            }
        }

        if (mPendingMode == 3) {
            mSurfaceView = new LBTextureView(mContext, mOutParameters);
            SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
            return;
        }

        mSurfaceView = new LBSurfaceView(mContext, mOutParameters);
        SinkLog.i(TAG, "createSurfaceView surface");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // As in onVideoSizeChanged, the device's current orientation is used rather than newConfig
        // before handleDoubleClick reruns.
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandScapeDisplay = true;
        } else {
            mIsLandScapeDisplay = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + mIsLandScapeDisplay);
        handleDoubleClick();
    }

    @Override
    protected void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRotateAngle(int angle) {
        handleDoubleClick();
    }
}
