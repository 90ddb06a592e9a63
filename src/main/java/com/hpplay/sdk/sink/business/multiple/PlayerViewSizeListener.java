/*
 * Keeps a MultiplePlayerView in step with the player's video size. It stores the new width and
 * height, reruns the double-click handling, forwards the change to the view's listener and resizes
 * the controller. Status is reported only for castType 2 with mimeType 102 and positive sizes. A
 * CastInfo carrying the size goes to ServerTaskManager on every change, zero sizes included.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class PlayerViewSizeListener implements IPlayer.OnVideoSizeChangedListener {
    final MultiplePlayerView playerView;

    PlayerViewSizeListener(MultiplePlayerView multiplePlayerView) {
        this.playerView = multiplePlayerView;
    }

    @Override
    public void onVideoSizeChanged(IPlayer mediaPlayer, int width, int height) {
        SinkLog.i("MultiplePlayerView", "onVideoSizeChanged: w/h: " + width + "/" + height);
        playerView.videoWidth = width;
        playerView.videoHeight = height;
        playerView.handleDoubleClick();
        if (playerView.videoSizeChangedListener != null) {
            playerView.videoSizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height);
        }
        // The controller is resized only while a media player exists.
        if (playerView.mediaPlayer != null && playerView.mMediaController != null) {
            playerView.mMediaController.setSize(width, height);
        }
        if (playerView.playInfo.castType == 2 && playerView.playInfo.mimeType == 102) {
            if (width > 0 && height > 0) {
                playerView.reportStatus(playerView.playInfo, width, height);
            }
        }
        CastInfo castInfo = CreateUtils.createCastInfo(playerView.playInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = width;
        castInfo.sizeInfo.height = height;
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
