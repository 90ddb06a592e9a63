/*
 * Concrete player view that reacts to the media player's prepare and video-size callbacks, picks
 * the rendering view type and re-lays out the picture on orientation or display-mode changes. It
 * relies on state inherited from AbsPlayerView: mPlayInfo, the video size, mCurrentState,
 * isLandScape, the handler and the listeners. onPrepared clears loading timeouts, hands the
 * duration to the ProtocolProcessor and may raise an error, while onVideoSizeChanged records the
 * new size, calls setDisplay and forwards the size to listeners and the external media callback.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class PlayerView extends AbsPlayerView implements IMediaPlayer, OnSeekListener {
    public PlayerView(Context context, OutParameters inParameters) {
        super(context, inParameters);
    }

    public PlayerView(Context context) {
        super(context);
    }

    @Override
    protected void initParams() {
        // Only sets the log tag used by the inherited code.
        TAG = "PlayerView";
    }

    @Override
    protected void notifySetDisplay(int w, int h) {
    }

    @Override
    public void onPrepared(IPlayer mp) {
        SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - mOpenTime));
        getMediaSubtitleStreams();
        // Both loading timeouts are removed so neither fires after the player is ready.
        mHandler.removeMessages(WHAT_BUFFERING_LOADING_TIMEOUT);
        mHandler.removeMessages(WHAT_PREPARING_LOADING_TIMEOUT);
        // State 2 is set before the controller and listener run, so they already see the prepared
        // state.
        mCurrentState = 2;
        isBuffering = false;
        if (mMediaController != null) {
            mMediaController.prepared();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        // A failure reading the size is only logged, and the previous width and height are kept.
        try {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
        // When the rotation feature check is true the layout is not applied here and waits for the
        // size callback or a configuration change.
        if (!Feature.isSamsungRotation()) {
            setDisplay();
        }
        // A negative start position is clamped to 0 before the protocol processor reads it.
        if (mPlayInfo.position < 0) {
            mPlayInfo.position = 0;
        }
        // The duration is read once here and reused for the error check below.
        int duration = getDuration();
        mProtocolProcessor.onPrepared(mPlayInfo, mp);
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "onPrepared by mirror");
            // Mirror casts start through cast control as soon as the player is prepared.
            startByCastControl();
        }
        // 时长获取不到且视频宽高为0时按错误处理
        if (duration == -1 && mVideoWidth == 0 && mVideoHeight == 0 && mPlayInfo.playerChoice == 1) {
            mErrorListener.onError(mp, -1010, 0);
            return;
        }
        // Only a surface view gets snapReady; a texture view skips it.
        if (mTestView instanceof LBSurfaceView) {
            ((LBSurfaceView) mTestView).snapReady();
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // A repeat of the current size is ignored only for URL casts after the first callback;
        // mirror and other casts always re-run the layout.
        if (mVideoWidth == width && mVideoHeight == height && mPlayInfo.castType == Bridge.CASTTYPE_URL && !isFirstSizeChanged) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
            return;
        }
        isFirstSizeChanged = false;
        SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
        // Orientation is re-read on each size change before setDisplay uses it.
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        boolean isPreLandScape = isLandScape;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // A positive size for URLs on the host checked here resets the retry counter.
            if (!TextUtils.isEmpty(mPlayInfo.getPlayUrl()) && mPlayInfo.getPlayUrl().contains("d.pcs.baidu.com")) {
                mRetryCount = 0;
            }
        }
        setDisplay();
        SinkLog.i(TAG, "onVideoSizeChanged: pre: " + isPreLandScape + "/" + isLandScape);
        // 画面比例变化
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.videoSizeChange(width, height);
        }
        // 对外接口
        if (isCallbackPlayInfo()) {
            PlayInfo playInfo = new PlayInfo();
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController != null) {
                SinkLog.i(TAG, "onVideoSizeChanged codec:" + playController.getCodec());
                playInfo.videoCodec = String.valueOf(playController.getCodec());
            }
            playInfo.url = mPlayInfo.getPlayUrl();
            playInfo.mediaTitle = mPlayInfo.mediaTitle;
            playInfo.key = mPlayInfo.getKey();
            playInfo.protocol = mPlayInfo.protocol;
            playInfo.height = mVideoHeight;
            playInfo.width = mVideoWidth;
            playInfo.duration = mp.getDuration();
            Session.getInstance().mMediaPlayerCallback.onVideoSizeChange(playInfo.key, playInfo);
        }
    }

    @Override
    protected void createSurfaceView() {
        // Checks run in order and the first match wins: USB without 4K support, then the mirror
        // preference, then the URL video preference, then mSurfaceType; type 3 in any of these
        // selects a texture view, otherwise a surface view is used. Example: a URL cast with video
        // preference 1 and mSurfaceType 3 gets a texture view from the fourth branch.
        if (mPlayInfo.protocol == Bridge.PROTOCOL_USB && !DeviceUtils.isSupportUsb4K()) {
            // The USB animation is created once and reused on later calls.
            if (mUsbAnimation == null) mUsbAnimation = new UsbAnimation(mContext);
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && PreferenceStore.getSurfaceType() == 3) {
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView api texture");
        } else if (mPlayInfo.castType == Bridge.CASTTYPE_URL && PreferenceStore.getVideoSurfaceType() == 3) {
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView api texture");
        } else if (mSurfaceType == 3) {
            mTestView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
        } else {
            mTestView = new LBSurfaceView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView surface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
        // Re-runs the layout with the freshly read orientation.
        setDisplay();
    }

    @Override
    public void updateDisplayMode(int displayMode) {
        // The mode argument is not read here; setDisplay recomputes the layout from the view's
        // state.
        setDisplay();
    }


}
