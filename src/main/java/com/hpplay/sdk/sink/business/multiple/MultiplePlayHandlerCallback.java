/*
 * Completes loadAudio's deferred music-UI request on the main looper once the wait expires. The
 * message carries the key, context and container. The music view is shown only if the key's audio
 * player is still playing and the dispatcher still reports no related cast; otherwise the message
 * is logged and dropped. Returning false leaves the message to the Handler's own handleMessage as
 * well.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MultiplePlayHandlerCallback implements Handler.Callback {
    final MultiplePlayController playController;

    MultiplePlayHandlerCallback(MultiplePlayController playController) {
        this.playController = playController;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("MultiplePlayController", "mHandler msg.what:" + msg.what);
        switch (msg.what) {
            // Case 1 is the id MultiplePlayController posts with a PendingAudioRequest; the two
            // values must stay equal.
            case 1: {
                PendingAudioRequest pendingAudioRequest = (PendingAudioRequest) msg.obj;
                String key = pendingAudioRequest.key;
                if (pendingAudioRequest.context != null && pendingAudioRequest.container != null) {
                    // A player that was removed by stop2 or is paused during the wait skips the
                    // UI.
                    boolean audioPlaying = playController.isAudioPlaying(key);
                    if (audioPlaying) {
                        SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING is playing");
                        // Checked again because a related cast may have been registered during the
                        // four seconds.
                        boolean hasValidMirrorVideo = playController.hasValidMirrorVideo(key);
                        if (!hasValidMirrorVideo) {
                            playController.playInfoManager.stopDeviceCasts(playController.getPlayInfo(key));
                            // 解绑其他ui，只显示音乐
                            playController.clearContainer(key);
                            // Never null here, since isAudioPlaying returns true only for an
                            // existing player.
                            MultipleAudioPlayer multipleAudioPlayer = playController.audioPlayers.get(key);
                            MusicPlayController musicPlayController = new MusicPlayController(pendingAudioRequest.context);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                            pendingAudioRequest.container.addView(musicPlayController, layoutParams);
                            musicPlayController.setPlayInfo(playController.getPlayInfo(key));
                            musicPlayController.setCallback(multipleAudioPlayer);
                            multipleAudioPlayer.setMusicController(musicPlayController);
                            playController.musicControllers.put(key, musicPlayController);
                            // Binds the request's container to the key so a later stop2 clears the
                            // music view from it.
                            playController.containers.put(key, pendingAudioRequest.container);
                        } else {
                            SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, has same mirror");
                        }
                    } else {
                        SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, is not playing");
                    }
                } else {
                    SinkLog.i("MultiplePlayController", "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, invalid container");
                }
            }
            break;
            default:
                break;
        }
        return false;
    }
}
