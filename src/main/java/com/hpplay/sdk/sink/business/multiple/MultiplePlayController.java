/*
 * Routes multi-window cast sessions, each identified by a string key, into players and views
 * hosted in FrameLayouts supplied by the caller. Load methods fetch the session's OutParameters
 * from the MultipleDispatcher singleton, stop the device's other casts, and record the new player,
 * photo view, audio player or music controller in maps keyed by session key, plus the
 * key-to-container mapping. Transport and query calls choose a map by playInfo.mimeType and act on
 * the matching entry, logging and doing nothing when no entry exists. Mirror audio that arrives
 * without a valid mirror video waits 4 seconds on the main thread before a music UI is shown, and
 * loadVideo cancels that wait. stop removes the key's entries and empties the container mapped to
 * it.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 多view播放器总控制类
 */
public class MultiplePlayController implements IMultipleLoader {
    /**
     * Message code for the delayed check posted by loadAudio when mirror audio has no mirror video
     * yet.
     */
    private static final int WHAT_WAITING_MIRROR_VIDEO_COMING = 1;
    /**
     * Wait in milliseconds, 4 seconds, before the delayed mirror-audio check runs.
     */
    private static final int DELAY_WAITING_MIRROR_VIDEO_COMING = 4 * 1000;

    private final String TAG = "MultiplePlayController";
    private Map<String, MultiplePlayerView> mPlayerViewMap = new HashMap<>();
    private Map<String, PhotoView> mPhotoViewMap = new HashMap<>();
    /**
     * Maps from here down are package-visible, unlike the private player and photo maps above.
     */
    Map<String, MultipleAudioPlayer> mAudioPlayerMap = new HashMap<>();
    Map<String, MusicPlayController> mMusicViewMap = new HashMap<>();
    /**
     * Session key to the container showing it; load methods that call removeVideoItem first drop
     * any other key mapped to the same container, and clearContainer(String) drops the entry when
     * the key stops.
     */
    Map<String, FrameLayout> mContainerMap = new HashMap<>();
    MultipleDispatcher mDispatcher;
    /**
     * Volumes stored by setMirrorVolume under a mirror video's key, read by setAudioVolume when
     * the paired mirror audio loads.
     */
    private Map<String, Float> mAudioVolumeMap = new HashMap<>();

    /**
     * Runs on the main looper, so the delayed check and the view changes it makes happen on the UI
     * thread.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            SinkLog.i(TAG, "mHandler msg.what:" + message.what);

            switch (message.what) {
                case WHAT_WAITING_MIRROR_VIDEO_COMING:
                    // The bean carries the key, context and container that loadAudio captured when
                    // it scheduled this message.
                    FrameLayoutBean bean = (FrameLayoutBean) message.obj;
                    String key = bean.key;
                    if (bean.context == null || bean.container == null) {
                        SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, invalid container");
                        break;
                    }
                    // Acts only while the audio player for the key exists and reports playing; a
                    // stopped or removed player makes the wait end with no UI.
                    if (isAudioPlaying(key)) {
                        SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING is playing");
                        // If the mirror video arrived during the wait, its UI already covers the
                        // session, so no music controller is added.
                        if (hasValidMirrorVideo(key)) {
                            SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, has same mirror");
                        } else {
                            // Stops other casts, then clearContainer(key) removes the key's old
                            // container mapping and its views before the music UI is put in the
                            // bean's container and mapped again.
                            mDispatcher.stopDeviceCasts(getPlayInfo(key));
                            clearContainer(key);
                            // isAudioPlaying(key) already showed the map holds a player for this
                            // key, so audioPlayer is non-null here.
                            MultipleAudioPlayer audioPlayer = mAudioPlayerMap.get(key);
                            MusicPlayController musicPlayController = new MusicPlayController(bean.context);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            bean.container.addView(musicPlayController, lp);
                            musicPlayController.setPlayInfo(getPlayInfo(key));
                            // The controller and player are wired to each other in both
                            // directions, matching the URL branch of loadAudio.
                            musicPlayController.setAudioPlayer(audioPlayer);
                            audioPlayer.setMusicController(musicPlayController);
                            mMusicViewMap.put(key, musicPlayController);
                            mContainerMap.put(key, bean.container);
                        }
                    } else {
                        SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, is not playing");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Every play-info lookup and mirror pairing query in this class goes through this dispatcher.
     */
    public MultiplePlayController() {
        mDispatcher = MultipleDispatcher.getInstance();
    }


    @Override
    public void loadMirror(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters playInfo = getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "loadMirror ignore,find playInfo failed");
            return;
        }
        SinkLog.w(TAG, "loadMirror by surface " + key);
        // Done before the put below so the container ends up mapped only to this key.
        removeVideoItem(container);
        mDispatcher.stopDeviceCasts(playInfo);
        MultiplePlayerView playerView = new MultiplePlayerView(Utils.getApplication());
        playerView.setSurface(surface);
        playerView.setPlayInfo(playInfo);
        mPlayerViewMap.put(key, playerView);
        mContainerMap.put(key, container);
        MirrorControllerView controllerView = new MirrorControllerView(context, playInfo);
        controllerView.ignoreFingerTouch(true);
        container.addView(controllerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.setControllerView(controllerView);
    }

    @Override
    public void updateDisplay(String key, int width, int height) {
        MultiplePlayerView playerView = mPlayerViewMap.get(key);
        if (playerView == null) {
            SinkLog.w(TAG, "updateDisplay ignore");
            return;
        }
        playerView.setDisplay(width, height);
    }

    @Override
    public void loadVideo(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters playInfo = getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "loadVideo ignore,find playInfo failed");
            return;
        }
        SinkLog.i(TAG, "loadVideo by surface " + key);
        removeVideoItem(container);
        mDispatcher.stopDeviceCasts(playInfo);
        mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
        MultiplePlayerView playerView = new MultiplePlayerView(Utils.getApplication());
        playerView.setSurface(surface);
        playerView.setPlayInfo(playInfo);
        mPlayerViewMap.put(key, playerView);
        mContainerMap.put(key, container);
    }

    @Override
    public boolean dispatchTouchEvent(String key, MotionEvent event) {
        MultiplePlayerView playerView = mPlayerViewMap.get(key);
        if (playerView == null) {
            SinkLog.w(TAG, "dispatchTouchEvent ignore 1");
            return false;
        }
        AbsControllerView mediaController = playerView.getMediaController();
        if (!(mediaController instanceof MirrorControllerView)) {
            SinkLog.w(TAG, "dispatchTouchEvent ignore 2 " + mediaController);
            return false;
        }
        MirrorControllerView controllerView = (MirrorControllerView) mediaController;
        return controllerView.handleTouchEvent(event);
    }

    /**
     * Compares containers by identity and removes through the iterator, so the map is not changed
     * under an active key-set iteration. Only the mapping is dropped; the container's views and
     * the other maps' entries for that key stay as they are.
     */
    private void removeVideoItem(FrameLayout container) {
        Iterator<String> iterator = mContainerMap.keySet().iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            FrameLayout out = mContainerMap.get(s);
            if (container == out) {
                iterator.remove();
            }
        }
    }

    @Override
    public void loadPhoto(String key, Context context, FrameLayout container) {
        OutParameters playInfo = getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "loadPhoto ignore,find playInfo failed");
            return;
        }
        SinkLog.w(TAG, "loadPhoto by container " + key);
        removeVideoItem(container);
        mDispatcher.stopDeviceCasts(playInfo);
        clearContainer(container);
        PhotoView photoView = new PhotoImageView(context);
        container.addView(photoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        switch (playInfo.castType) {
            case Bridge.CASTTYPE_URL:
            case Bridge.CASTTYPE_MIRROR:
                photoView.setPlayInfo(playInfo);
                break;
        }
        mPhotoViewMap.put(key, photoView);
        mContainerMap.put(key, container);
    }

    /**
     * The value takes effect only when a later loadAudio finds a valid mirror video whose key
     * matches the one stored here.
     */
    public void setMirrorVolume(String key, Float volume) {
        mAudioVolumeMap.put(key, volume);
    }

    @Override
    public void loadAudio(String key, Context context, FrameLayout container) {
        OutParameters playInfo = getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "loadAudio ignore,find playInfo failed");
            return;
        }
        SinkLog.w(TAG, "loadAudio by container " + key);
        MultipleAudioPlayer audioPlayer = new MultipleAudioPlayer(context);
        audioPlayer.startPlayer(playInfo);
        mAudioPlayerMap.put(key, audioPlayer);

        if (playInfo.castType == Bridge.CASTTYPE_URL) {
            removeVideoItem(container);
            mDispatcher.stopDeviceCasts(playInfo);
            clearContainer(container);
            MusicPlayController musicPlayController = new MusicPlayController(context);
            container.addView(musicPlayController, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            musicPlayController.setPlayInfo(playInfo);
            musicPlayController.setAudioPlayer(audioPlayer);
            audioPlayer.setMusicController(musicPlayController);
            mMusicViewMap.put(key, musicPlayController);
            mContainerMap.put(key, container);
        } else if (hasValidMirrorVideo(key)) {
            // The mirror video already owns the container here, so the container is neither
            // cleared nor remapped.
            setAudioVolume(key);
            SinkLog.w(TAG, "loadAudio ignore  hasValidMirrorVideo");
        } else {
            SinkLog.w(TAG, "loadAudio hasValidMirrorVideo false ");
            FrameLayoutBean bean = new FrameLayoutBean();
            bean.container = container;
            bean.context = context;
            bean.key = key;
            // Keeps a single pending wait: a second loadAudio within 4 seconds replaces the first
            // bean, and the earlier key never gets its music UI.
            mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                    WHAT_WAITING_MIRROR_VIDEO_COMING, bean), DELAY_WAITING_MIRROR_VIDEO_COMING);
        }
    }

    /**
     * Finds the mirror video paired with this audio key and reads the volume stored under the
     * video's key, not the audio key. A stored -1 means do not apply. The test truncates ten times
     * the value: -1.0 gives -10 and is skipped, -0.95 gives -9 and is applied, -1.05 gives -10 and
     * is skipped, and -1.1 gives -11 and is applied.
     */
    private void setAudioVolume(String key) {
        MultipleDispatcher mDispatcher = this.mDispatcher;
        if (mDispatcher != null) {
            OutParameters mirrorVideo = mDispatcher.getMirrorVideo(key);
            if (mirrorVideo != null && mAudioVolumeMap.containsKey(mirrorVideo.getKey())) {
                Float aFloat = mAudioVolumeMap.get(mirrorVideo.getKey());
                double volume = aFloat.floatValue();
                //音量为-1时，不播放
                if ((int) (10.0 * volume) != -10) {
                    MultipleAudioPlayer audioPlayer = mAudioPlayerMap.get(key);
                    if (audioPlayer != null) {
                        audioPlayer.setPlayerVolume((float) volume);
                    }
                }
            }
        }
    }

    /**
     * Removes only the views and keeps the key-to-container mapping, unlike the private
     * clearContainer(String).
     */
    public void clearContainer(FrameLayout container) {
        container.removeAllViews();
    }


    /**
     * False when no audio player is mapped for the key.
     */
    final boolean isAudioPlaying(String key) {
        MultipleAudioPlayer audioPlayer = mAudioPlayerMap.get(key);
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    final boolean hasValidMirrorVideo(String key) {
        return mDispatcher.hasValidMirrorVideo(key);
    }

    /**
     * Null when the dispatcher has no session for the key; each load method returns early in that
     * case.
     */
    public OutParameters getPlayInfo(String key) {
        return mDispatcher.getPlayInfo(key);
    }

    /**
     * Audio types go to the audio player map and every other mimeType, photo included, to the
     * player view map; with no entry the call is only logged.
     */
    public void pause(OutParameters playInfo) {
        if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(playInfo.getKey());
            if (audioPlayerWrapper != null) {
                SinkLog.i(TAG, "audio pause ");
                audioPlayerWrapper.pause();
                return;
            }
        } else {
            MultiplePlayerView playerWrapper = mPlayerViewMap.get(playInfo.getKey());
            if (playerWrapper != null) {
                SinkLog.i(TAG, "video pause ");
                playerWrapper.pause();
                return;
            }
        }
        SinkLog.w(TAG, "pause ignore");
    }

    public void start(OutParameters playInfo) {
        if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(playInfo.getKey());
            if (audioPlayerWrapper != null) {
                SinkLog.i(TAG, "audio start ");
                audioPlayerWrapper.start();
                return;
            }
        } else {
            MultiplePlayerView playerWrapper = mPlayerViewMap.get(playInfo.getKey());
            if (playerWrapper != null) {
                SinkLog.i(TAG, "video start ");
                playerWrapper.start();
                return;
            }
        }
        SinkLog.w(TAG, "start ignore");
    }

    public void seekTo(OutParameters playInfo) {
        // The int cast applies to position alone before the multiply, so any fraction is dropped
        // first: a position of 12.7 gives 12000, not 12700.
        int targetPosition = (int) playInfo.position * 1000;
        // Overwrites positionUnit on the caller's object before dispatch.
        playInfo.positionUnit = 1;
        if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(playInfo.getKey());
            if (audioPlayerWrapper != null) {
                SinkLog.i(TAG, "audio seekTo " + targetPosition);
                audioPlayerWrapper.seekTo(targetPosition);
                return;
            }
        } else {
            MultiplePlayerView playerWrapper = mPlayerViewMap.get(playInfo.getKey());
            if (playerWrapper != null) {
                SinkLog.i(TAG, "video seekTo " + targetPosition);
                playerWrapper.seekTo(targetPosition);
                return;
            }
        }
        SinkLog.w(TAG, "seekTo ignore");
    }

    /**
     * Photo stops also tell OutsideMultipleReverseControl to stop the key. Audio stops end and
     * drop the player and then, on their own, drop the music controller and clear its container,
     * so mirror audio with no UI only stops its player. Video stops pass sendStopToRenderLayer to
     * sendStop, its only use, before stopping. Other mimeTypes do nothing.
     */
    public void stop(OutParameters playInfo, boolean sendStopToRenderLayer) {
        SinkLog.i(TAG, "stop " + playInfo);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_PHOTO:
                PhotoView photoView = mPhotoViewMap.get(key);
                if (photoView != null) {
                    SinkLog.i(TAG, "stop photoView");
                    OutsideMultipleReverseControl.getInstance().stop(playInfo.getKey());
                    photoView.release();
                    mPhotoViewMap.remove(key);
                    clearContainer(key);
                    break;
                }
                SinkLog.w(TAG, "stop ignore");
                break;

            case Bridge.MIMETYPE_AUDIO:
                MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(key);
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.stop();
                    mAudioPlayerMap.remove(key);
                } else {
                    SinkLog.w(TAG, "stop audioPlayerWrapper ignore ");
                }
                MusicPlayController musicPlayController = mMusicViewMap.get(key);
                if (musicPlayController != null) {
                    SinkLog.i(TAG, "stop musicPlayController");
                    mMusicViewMap.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(TAG, "stop musicPlayController ignore");
                }
                break;
            case Bridge.MIMETYPE_VIDEO:
                // Logs every mapped player key before the lookup, which helps trace a failed video
                // stop.
                printPlayerMap();
                MultiplePlayerView playerWrapper = mPlayerViewMap.get(key);
                if (playerWrapper != null) {
                    SinkLog.i(TAG, "stop playerView");
                    playerWrapper.sendStop(sendStopToRenderLayer);
                    playerWrapper.stop();
                    mPlayerViewMap.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(TAG, "stop ignore");
                }
                break;
        }
    }

    /**
     * Returns -1 for mirror casts, photos, unknown mimeTypes and keys with no player; otherwise
     * the player's own position.
     */
    public int getCurrentPosition(OutParameters playInfo) {
        int position = -1;
        SinkLog.i(TAG, "getCurrentPosition " + playInfo);
        String key = playInfo.getKey();
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.w(TAG, "ignore castType:" + playInfo.castType);
            return position;
        }
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_PHOTO:
                SinkLog.w(TAG, "ignore");
                break;
            case Bridge.MIMETYPE_AUDIO:
                MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(key);
                if (audioPlayerWrapper != null) {
                    position = audioPlayerWrapper.getCurrentPosition();
                    return position;
                }
                SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                break;
            case Bridge.MIMETYPE_VIDEO:
                MultiplePlayerView playerWrapper = mPlayerViewMap.get(key);
                if (playerWrapper != null) {
                    position = playerWrapper.getCurrentPosition();
                    return position;
                }
                SinkLog.w(TAG, "getPosition ignore");
                break;
        }
        return position;
    }

    /**
     * Same rules as getCurrentPosition: -1 unless a URL-type audio or video player exists for the
     * key.
     */
    public int getDuration(OutParameters playInfo) {
        int duration = -1;
        SinkLog.i(TAG, "getDuration " + playInfo);
        String key = playInfo.getKey();
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.w(TAG, "ignore castType:" + playInfo.castType);
            return duration;
        }
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_PHOTO:
                SinkLog.w(TAG, "ignore");
                break;
            case Bridge.MIMETYPE_AUDIO:
                MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(key);
                if (audioPlayerWrapper != null) {
                    duration = audioPlayerWrapper.getDuration();
                    return duration;
                }
                SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                break;
            case Bridge.MIMETYPE_VIDEO:
                MultiplePlayerView playerWrapper = mPlayerViewMap.get(key);
                if (playerWrapper != null) {
                    duration = playerWrapper.getDuration();
                    return duration;
                }
                SinkLog.w(TAG, "getDuration ignore");
                break;
        }
        return duration;
    }

    /**
     * Photo sessions are ignored. For a mirror video with a dispatcher present, the volume goes to
     * the paired mirror audio's player and the method returns, so the video player is never
     * touched, even when no paired audio or player is found. Other video sessions set the player
     * view's volume.
     */
    public void setVolume(OutParameters playInfo, float volume) {
        SinkLog.i(TAG, "setVolume mimeType: " + playInfo.mimeType + ", volume: " + volume);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_PHOTO:
                SinkLog.w(TAG, "ignore");
                break;
            case Bridge.MIMETYPE_AUDIO:
                MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(key);
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.setPlayerVolume(volume);
                    return;
                }
                SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                break;
            case Bridge.MIMETYPE_VIDEO:
                if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    if (mDispatcher != null) {
                        OutParameters audio = mDispatcher.getMirrorAudio(key);
                        if (audio != null) {
                            MultipleAudioPlayer audioPlayerWrapper2 = mAudioPlayerMap.get(audio.getKey());
                            if (audioPlayerWrapper2 != null) {
                                audioPlayerWrapper2.setPlayerVolume(volume);
                            }
                        }
                        // This return also covers a missing pairing, so the fall-through to the
                        // video player only happens when mDispatcher is null.
                        return;
                    }
                }

                MultiplePlayerView playerWrapper = mPlayerViewMap.get(key);
                if (playerWrapper != null) {
                    playerWrapper.setPlayerVolume(volume);
                    return;
                }
                SinkLog.w(TAG, "setPlayerVolume ignore");
                break;
        }
    }

    /**
     * Returns 1 for photos, unknown mimeTypes or missing players; otherwise the player's current
     * volume.
     */
    public float getVolume(OutParameters playInfo) {
        SinkLog.i(TAG, "setVolume mimeType: " + playInfo.mimeType);
        String key = playInfo.getKey();
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_PHOTO:
                SinkLog.w(TAG, "ignore");
                break;
            case Bridge.MIMETYPE_AUDIO:
                MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(key);
                if (audioPlayerWrapper != null) {
                    return audioPlayerWrapper.getPlayerVolume();
                }
                SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                break;
            case Bridge.MIMETYPE_VIDEO:
                MultiplePlayerView playerWrapper = mPlayerViewMap.get(key);
                if (playerWrapper != null) {
                    return playerWrapper.getPlayerVolume();
                }
                SinkLog.w(TAG, "setPlayerVolume ignore");
                break;
        }
        return 1;
    }

    /**
     * Removes the mapping and empties the container. A key that was never mapped, or whose
     * container another load already claimed through removeVideoItem, is only logged.
     */
    private void clearContainer(String key) {
        FrameLayout container = mContainerMap.remove(key);
        if (container != null) {
            SinkLog.i(TAG, "clearContainer " + key);
            container.removeAllViews();
        } else {
            SinkLog.i(TAG, "clearContainer ignore, should already released");
        }
    }

    /**
     * The audio player and the music controller are updated independently, so either can be
     * missing without blocking the other.
     */
    public void updateMediaAssets(OutParameters playInfo) {
        MultipleAudioPlayer audioPlayerWrapper = mAudioPlayerMap.get(playInfo.getKey());
        if (audioPlayerWrapper != null) {
            audioPlayerWrapper.updateLelinkFPMediaAssets(playInfo);
        } else {
            SinkLog.i(TAG, "updateMediaAssets ignore 1, invalid audioPlayerWrapper");
        }
        MusicPlayController musicPlayController = mMusicViewMap.get(playInfo.getKey());
        if (musicPlayController != null) {
            musicPlayController.updateMediaAssetsUI(playInfo);
        } else {
            SinkLog.i(TAG, "updateMediaAssets ignore 2, invalid musicPlayController");
        }
    }

    /**
     * Logs each key currently in the player view map, for debugging only.
     */
    private void printPlayerMap() {
        Iterator<String> iterator = mPlayerViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            SinkLog.i(TAG, "printPlayerMap key:" + iterator.next());
        }
    }
}
