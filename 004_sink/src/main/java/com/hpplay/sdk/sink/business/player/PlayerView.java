/*
 * Video player view built on AbsPlayerView. createSurface chooses a GL texture surface or a plain
 * media-player surface, and the player callbacks update size, state and layout. onPrepared records
 * the video size, clamps the start position, starts mirror casts through cast control and reports
 * a player that prepared with no duration and no size as an error. onVideoSizeChanged refreshes
 * the layout and, for mirror casts, forwards a PlayInfo to the session's media callback.
 * Orientation and display changes both end in refreshDisplay.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.surface.GlSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.MediaPlayerSurface;
import com.hpplay.sdk.sink.business.view.PlaybackListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;

public class PlayerView extends AbsPlayerView implements IMediaPlayer, PlaybackListener {
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, OutParameters playInfo) {
        super(context, playInfo);
    }

    @Override
    protected void initLayout() {
        TAG = "PlayerView";
    }

    @Override
    public void onPrepared(IPlayer mp) {
        SinkLog.i(TAG, "onPrepared current: " + playInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - openTime));
        // Removes any pending message with what 2 before setting the state to 2 and ending
        // buffering.
        messageHandler.removeMessages(2);
        currentState = 2;
        buffering = false;
        if (mediaController != null) {
            mediaController.onPrepared();
        }
        if (preparedCallback != null) {
            preparedCallback.onPrepared(mediaPlayer);
        }

        try {
            // If the player throws, the previous width and height are kept and only a warning is
            // logged.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + videoWidth + "/" + videoHeight);
        refreshDisplay();
        // A negative start position is clamped to 0 before the info helper copies state from the
        // player.
        if (playInfo.position < 0) {
            playInfo.position = 0;
        }
        int videoDuration = getDuration();
        playInfoHelper.update(playInfo, mp);
        if (playInfo.castType == 2) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }
        // Duration -1 with a 0x0 size on player choice 1 goes to the error listener as error -1010
        // with extra 0; otherwise a MediaPlayerSurface is told the player is prepared.
        if (videoDuration == -1 && videoWidth == 0 && videoHeight == 0 &&
                playInfo.playerChoice == 1) {
            errorListener.onError(mp, -1010, 0);
        } else {
            if (surface instanceof MediaPlayerSurface) {
                ((MediaPlayerSurface) surface).onPlayerPrepared();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // Skips a repeated report of the same size for castType 1 while surfaceReady is false; any
        // other case clears surfaceReady and passes the new size on.
        if (videoWidth == width && videoHeight == height && playInfo.castType == 1 && !surfaceReady) {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
        } else {
            surfaceReady = false;
            SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
            boolean lastLandscape = landscapeDisplay;
            if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                landscapeDisplay = true;
            } else {
                landscapeDisplay = false;
            }
            this.videoWidth = width;
            this.videoHeight = height;
            //百度网盘投屏，重置重试次数
            if (videoWidth > 0 && videoHeight > 0 && !TextUtils.isEmpty(playInfo.getPlayUrl()) && playInfo.getPlayUrl().contains("d.pcs.baidu.com")) {
                retryCount = 0;
            }
            refreshDisplay();
            SinkLog.i(TAG, "onVideoSizeChanged: pre: " + lastLandscape + "/" + landscapeDisplay);
            if (sizeChangedCallback != null) {
                sizeChangedCallback.onVideoSizeChanged(mp, width, height);
            }

            if (mediaPlayer != null && mediaController != null) {
                mediaController.onVideoSizeChanged(width, height);
            }
            if (isMirrorCast()) {//镜像播放，回调参数
                // This local playInfo shadows the field, which is why the field is read as
                // this.playInfo below.
                PlayInfo playInfo = new PlayInfo();
                PlayController playController = BusinessManager.getInstance().getPlayController();
                if (playController != null) {
                    SinkLog.i(TAG, "onPrepared codec:" + playController.getVideoFixState());
                    playInfo.videoCodec = playController.getVideoFixState();
                }
                playInfo.url = this.playInfo.getPlayUrl();
                playInfo.mediaTitle = this.playInfo.mediaTitle;
                playInfo.key = this.playInfo.getKey();
                playInfo.protocol = this.playInfo.protocol;
                playInfo.height = height;
                playInfo.width = width;
                playInfo.duration = mp.getDuration();
                SessionManager.getInstance().mediaPlayerCallback.onVideoSizeChange(playInfo.key, playInfo);
            }
        }
    }

    @Override
    protected void createSurface() {
        // Protocol 102 uses a GL surface unless the device lacks USB texture support, and creates
        // the USB rotator only once.
        if (playInfo.protocol == 102 && !DeviceCapability.isUsbTextureUnsupported()) {
            if (usbRotator == null) {
                usbRotator = new UsbAnimation(context);
            }
            surface = new GlSurfaceView(context, playInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            // A preference of 3 for the matching cast type picks a GL surface and returns early;
            // otherwise the surfaceType field decides. Example: castType 1 with video preference 1
            // and surfaceType 3 ends at the GlSurfaceView below.
            if (playInfo.castType == 2) {
                switch (SinkPreferences.getSurfaceType()) {
                    case 3:
                        surface = new GlSurfaceView(context, playInfo);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                }
            } else if (playInfo.castType == 1) {
                switch (SinkPreferences.getVideoSurfaceType()) {
                    case 3:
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
     * 监听横竖屏切换事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the device rather than from newConfig, then lays out the
        // surface again.
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeDisplay = true;
        } else {
            landscapeDisplay = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + landscapeDisplay);
        refreshDisplay();
    }

    @Override
    protected void applyDisplaySize(int width, int height) {
    }

    @Override
    public void onDisplayChanged(int type) {
        // Every display change type leads to the same refresh.
        refreshDisplay();
    }
}
