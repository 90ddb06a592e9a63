/*
 * Hosts several casts at once, each named by a string key, by building the player, photo or music
 * UI for a key inside a caller-supplied FrameLayout and then routing control calls to it. Each
 * load method first fetches the key's OutParameters from the shared MultipleDispatcher and ignores
 * the call when there are none. Most load methods also unbind the container from any older key and
 * pass the parameters to the dispatcher's stopDeviceCasts. Control calls (start, pause, seekTo,
 * stop2, volume and position queries) pick a map by mimeType and act only when that key has a live
 * entry. Audio loads not of castType 1 defer their music UI through a main-looper message that
 * MultiplePlayHandlerCallback completes after four seconds, unless loadVideo or a newer loadAudio
 * cancels it.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.MirrorVideoView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiplePlayController implements IMultipleLoader {
    private final String tag = "MultiplePlayController";

    /**
     * Built on the main looper, so the delayed pending-audio message and the UI work it triggers
     * in MultiplePlayHandlerCallback run on the UI thread.
     */
    private LBHandler handler;
    /**
     * How long a deferred audio request waits for a related cast before the callback may show the
     * music UI.
     */
    private static final int WAITING_VIDEO_DELAY_MS = 4000;
    /**
     * Message id for the deferred audio request; it must equal the case handled in
     * MultiplePlayHandlerCallback, and loadVideo and loadAudio remove it to cancel or replace a
     * pending request.
     */
    private static final int WAITING_VIDEO_WHAT = 1;
    /**
     * Layout currently hosting each key's UI; clearContainer empties it when that key stops, and
     * removeContainer drops older keys bound to a layout before the layout is reused. It is
     * package-private because the handler callback binds containers too.
     */
    Map<String, FrameLayout> containers = new HashMap<>();

    /**
     * Control calls pick one of these maps by mimeType: 101 uses audioPlayers and 102 playerViews,
     * 103 reaches photoViews only in stop2, and pause, start and seekTo send every mimeType other
     * than 101 to playerViews.
     */
    private Map<String, MultiplePlayerView> playerViews = new HashMap<>();
    private Map<String, PhotoView> photoViews = new HashMap<>();
    Map<String, MultipleAudioPlayer> audioPlayers = new HashMap<>();
    Map<String, MusicPlayController> musicControllers = new HashMap<>();

    /**
     * Filled by cacheVolume and read only by applyCachedVolume, keyed by the related audio cast's
     * key rather than by the player's own key.
     */
    private Map<String, Float> volumeCache = new HashMap<>();

    /**
     * Shared dispatcher that owns each key's OutParameters and the relations between casts;
     * package-private so the handler callback can use it.
     */
    MultipleDispatcher playInfoManager;

    /**
     * The callback keeps a reference to this controller, so the handler can reach the maps and
     * dispatcher when the delayed message fires.
     */
    public MultiplePlayController() {
        handler = new LBHandler(Looper.getMainLooper(), "MultiplePlayController", new MultiplePlayHandlerCallback(this));
        playInfoManager = MultipleDispatcher.getInstance();
    }


    /**
     * The MultiplePlayerView is built on the application context and draws to the given surface.
     * The MirrorVideoView is added to the container at full size, because -1 is MATCH_PARENT, and
     * is set as the view's controller, which is what dispatchTouchEvent later looks for.
     */
    @Override
    public void loadMirror(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadMirror ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadMirror by surface " + key);
        // The container is unbound from any earlier key first, so a later stop of that old key
        // finds no container and does not clear the layout now used here.
        removeContainer(container);
        playInfoManager.stopDeviceCasts(parameters);

        MultiplePlayerView multiplePlayerView = new MultiplePlayerView(Utils.getApplication());
        multiplePlayerView.setSurface(surface);
        multiplePlayerView.setPlayInfo(parameters);

        playerViews.put(key, multiplePlayerView);
        containers.put(key, container);

        MirrorVideoView mirrorVideoView = new MirrorVideoView(context, parameters);
        mirrorVideoView.setMultipleMode(true);
        container.addView(mirrorVideoView, new RelativeLayout.LayoutParams(-1, -1));
        multiplePlayerView.setController(mirrorVideoView);
    }

    /**
     * Ignored for keys without a player view, such as audio or photo keys.
     */
    @Override
    public void updateDisplay(String key, int width, int height) {
        MultiplePlayerView multiplePlayerView = playerViews.get(key);
        if (multiplePlayerView == null) {
            SinkLog.w(tag, "updateDisplay ignore");
            return;
        }
        multiplePlayerView.setDisplaySize(width, height);
    }

    /**
     * Works like loadMirror but sets no controller and adds nothing to the container, so
     * dispatchTouchEvent finds no MirrorVideoView set by this method.
     */
    @Override
    public void loadVideo(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadVideo ignore,find playInfo failed");
            return;
        }
        SinkLog.i(tag, "loadVideo by surface " + key);
        removeContainer(container);
        playInfoManager.stopDeviceCasts(parameters);
        // Cancels any deferred music-UI request from loadAudio, whatever key it was for, so that
        // music view does not replace this video when the wait expires.
        handler.removeMessages(WAITING_VIDEO_WHAT);

        MultiplePlayerView multiplePlayerView = new MultiplePlayerView(Utils.getApplication());
        multiplePlayerView.setSurface(surface);
        multiplePlayerView.setPlayInfo(parameters);

        playerViews.put(key, multiplePlayerView);
        containers.put(key, container);
    }

    /**
     * Touches are forwarded only when the key's player view carries a MirrorVideoView controller,
     * as loadMirror sets up; every other case returns false so the caller can handle the event.
     */
    @Override
    public boolean dispatchTouchEvent(String key, MotionEvent event) {
        MultiplePlayerView multiplePlayerView = playerViews.get(key);
        if (multiplePlayerView == null) {
            SinkLog.w(tag, "dispatchTouchEvent ignore 1");
            return false;
        }
        BasePlayerView basePlayerView = multiplePlayerView.getMediaController();
        if (!(basePlayerView instanceof MirrorVideoView)) {
            SinkLog.w(tag, "dispatchTouchEvent ignore 2 " + basePlayerView);
            return false;
        }
        MirrorVideoView mirrorVideoView = (MirrorVideoView) basePlayerView;
        return mirrorVideoView.handleTouchEvent(event);
    }

    /**
     * Compares by identity and removes every key mapped to this exact layout. It goes through the
     * iterator so the HashMap is not modified mid-iteration. The layout's views and the old key's
     * players are left untouched.
     */
    private void removeContainer(FrameLayout container) {
        Iterator<String> iterator = containers.keySet().iterator();
        String iteKey;
        while (iterator.hasNext()) {
            iteKey = iterator.next();
            if (container == containers.get(iteKey)) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike loadMirror, clears the layout's views before adding a full-size PhotoImageView.
     */
    @Override
    public void loadPhoto(String key, Context context, FrameLayout container) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadPhoto ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadPhoto by container " + key);
        removeContainer(container);
        playInfoManager.stopDeviceCasts(parameters);
        clearLayout(container);
        PhotoView photoWrapper = new PhotoImageView(context);
        container.addView(photoWrapper, new FrameLayout.LayoutParams(-1, -1));
        // Only castType 1 and 2 hand the play info to the photo view; other types still register a
        // view without it under the key.
        switch (parameters.castType) {
            case 1:
                photoWrapper.setPlayInfo(parameters);
                break;
            case 2:
                photoWrapper.setPlayInfo(parameters);
                break;
            default:
                break;
        }

        photoViews.put(key, photoWrapper);
        containers.put(key, container);
    }

    /**
     * Only stores the value; it takes effect when a later loadAudio for a related key reaches
     * applyCachedVolume.
     */
    public void cacheVolume(String key, Float volume) {
        volumeCache.put(key, volume);
    }

    @Override
    public void loadAudio(String key, Context context, FrameLayout container) {
        OutParameters parameters = getPlayInfo(key);
        if (parameters == null) {
            SinkLog.w(tag, "loadAudio ignore,find playInfo failed");
            return;
        }
        SinkLog.w(tag, "loadAudio by container " + key);

        // The player is created and started before the castType branch, so sound plays even while
        // the music UI is deferred or never shown.
        MultipleAudioPlayer multipleAudioPlayer = new MultipleAudioPlayer(context);
        multipleAudioPlayer.play(parameters);
        audioPlayers.put(key, multipleAudioPlayer);


        // Only castType 1 replaces the container with the music UI at once; other types either
        // skip the UI or defer it.
        if (parameters.castType == 1) {
            removeContainer(container);
            playInfoManager.stopDeviceCasts(parameters);
            // 解绑其他ui，只显示音乐
            clearLayout(container);
            MusicPlayController musicPlayController = new MusicPlayController(context);
            container.addView(musicPlayController, new FrameLayout.LayoutParams(-1, -1));
            musicPlayController.setPlayInfo(parameters);
            // Cross-links the controller and the audio player so each holds the other.
            musicPlayController.setCallback(multipleAudioPlayer);
            multipleAudioPlayer.setMusicController(musicPlayController);
            musicControllers.put(key, musicPlayController);
            containers.put(key, container);
        } else {
            // When a related cast already exists, no music UI is shown and only a volume cached
            // for that cast is applied.
            boolean hasValidMirrorVideo = hasValidMirrorVideo(key);
            if (hasValidMirrorVideo) {
                applyCachedVolume(key);
                SinkLog.w(tag, "loadAudio ignore " + " hasValidMirrorVideo");
            } else {
                SinkLog.w(tag, "loadAudio hasValidMirrorVideo false ");
                PendingAudioRequest request = new PendingAudioRequest();
                request.container = container;
                request.context = context;
                request.key = key;
                // 镜像audio暂时不展示audioPlay ui，这里延时展示audiplayUI
                handler.removeMessages(WAITING_VIDEO_WHAT);
                handler.sendMessageDelayed(handler.obtainMessage(WAITING_VIDEO_WHAT, request), WAITING_VIDEO_DELAY_MS);
            }
        }
    }

    /**
     * Reads the volume cached under the related audio cast's key and applies it to this key's
     * player. The value is scaled by 10 and truncated only to spot -1: 0.5 gives 5 and is applied,
     * while -1.0 gives -10 and is skipped, which leaves the player's volume unchanged.
     */
    private void applyCachedVolume(String audioPlayerKey) {
        if (playInfoManager != null) {
            OutParameters audioParameters = playInfoManager.findRelatedAudioCast(audioPlayerKey);
            if (audioParameters != null && volumeCache.containsKey(audioParameters.getKey())) {
                double volume = volumeCache.get(audioParameters.getKey()).floatValue();
                int lastVolume = (int) (volume * 10);
                if (lastVolume != -10) {
                    MultipleAudioPlayer audioPlayer = audioPlayers.get(audioPlayerKey);
                    if (audioPlayer != null) {
                        audioPlayer.setVolume((float) volume);
                    }
                }
            }
        }
    }

    public void clearLayout(FrameLayout container) {
        container.removeAllViews();
    }

    /**
     * Used by the handler callback; returns false when no player exists for the key.
     */
    boolean isAudioPlaying(String audioKey) {
        MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(audioKey);
        return multipleAudioPlayer != null && multipleAudioPlayer.isPlaying();
    }

    /**
     * True when the dispatcher has a cast related to this audio key; loadAudio and the delayed
     * callback both use it to decide whether to show the music UI.
     */
    boolean hasValidMirrorVideo(String audioKey) {
        return playInfoManager.hasRelatedAudioCast(audioKey);
    }

    public OutParameters getPlayInfo(String key) {
        return playInfoManager.getParameters(key);
    }

    /**
     * Only mimeType 101 goes to the audio player; any other mimeType, 103 included, is tried as a
     * player view, and a missing entry only logs.
     */
    public void pause(OutParameters stAudioInfo) {
        if (stAudioInfo.mimeType == 101) {
            MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(stAudioInfo.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(tag, "audio pause ");
                multipleAudioPlayer.pause();
                return;
            }
        } else {
            MultiplePlayerView multiplePlayerView = playerViews.get(stAudioInfo.getKey());
            if (multiplePlayerView != null) {
                SinkLog.i(tag, "video pause ");
                multiplePlayerView.pause();
                return;
            }
        }
        SinkLog.w(tag, "pause ignore");
    }

    /**
     * Routes exactly like pause.
     */
    public void start(OutParameters stAudioInfo) {
        if (stAudioInfo.mimeType == 101) {
            MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(stAudioInfo.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(tag, "audio start ");
                multipleAudioPlayer.start();
                return;
            }
        } else {
            MultiplePlayerView multiplePlayerView = playerViews.get(stAudioInfo.getKey());
            if (multiplePlayerView != null) {
                SinkLog.i(tag, "video start ");
                multiplePlayerView.start();
                return;
            }
        }
        SinkLog.w(tag, "start ignore");
    }

    public void seekTo(OutParameters stAudioInfo) {
        // Position is cast to int and then multiplied by 1000, so 12 becomes 12000. The caller's
        // parameters are also changed to positionUnit 1.
        int position = (int) stAudioInfo.position * 1000;
        stAudioInfo.positionUnit = 1;

        if (stAudioInfo.mimeType == 101) {
            MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(stAudioInfo.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(tag, "audio seekTo " + position);
                multipleAudioPlayer.seekTo(position);
                return;
            }
        } else {
            MultiplePlayerView multiplePlayerView = playerViews.get(stAudioInfo.getKey());
            if (multiplePlayerView != null) {
                SinkLog.i(tag, "video seekTo " + position);
                multiplePlayerView.seekTo(position);
                return;
            }
        }
        SinkLog.w(tag, "seekTo ignore");
    }


    /**
     * Stops and unregisters the key's media for its mimeType and empties its container. For 101
     * the container is cleared only when a music controller exists, since deferred or skipped
     * audio has none. stopReport matters only for 102, where it is set on the player view before
     * stop. Other mimeTypes do nothing.
     */
    public void stop2(OutParameters parameters, boolean stopReport) {
        SinkLog.i(tag, "stop " + parameters);
        String key = parameters.getKey();
        switch (parameters.mimeType) {
            case 101: {
                MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(key);
                if (multipleAudioPlayer != null) {
                    multipleAudioPlayer.stop();
                    audioPlayers.remove(key);
                } else {
                    SinkLog.w(tag, "stop audioPlayerWrapper ignore ");
                }
                MusicPlayController musicPlayController = musicControllers.get(key);
                if (musicPlayController != null) {
                    SinkLog.i(tag, "stop musicPlayController");
                    musicControllers.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop musicPlayController ignore");
                }
            }
            break;
            case 102: {
                printPlayerMap();
                MultiplePlayerView multiplePlayerView = playerViews.get(key);
                if (multiplePlayerView != null) {
                    SinkLog.i(tag, "stop playerView");
                    multiplePlayerView.setReportEnabled(stopReport);
                    multiplePlayerView.stop();
                    playerViews.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop ignore");
                }
            }
            break;
            case 103: {
                PhotoView photoView = photoViews.get(key);
                if (photoView != null) {
                    SinkLog.i(tag, "stop photoView");
                    CastMiddleware.getInstance().stop(parameters.getKey());
                    photoView.release();
                    photoViews.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(tag, "stop ignore");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns -1 for castType 2, for 103 and unknown mimeTypes, or when no player exists;
     * otherwise it returns the player's own value.
     */
    public int getCurrentPosition(OutParameters stAudioInfo) {
        SinkLog.i(tag, "getCurrentPosition " + stAudioInfo);
        int position = -1;
        String key = stAudioInfo.getKey();
        if (stAudioInfo.castType == 2) {
            SinkLog.w(tag, "ignore castType:" + stAudioInfo.castType);
            return position;
        }

        switch (stAudioInfo.mimeType) {
            case 101: {
                MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(key);
                if (multipleAudioPlayer != null) {
                    return multipleAudioPlayer.getCurrentPosition();
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
            }
            break;
            case 102: {
                MultiplePlayerView multiplePlayerView = playerViews.get(key);
                if (multiplePlayerView != null) {
                    return multiplePlayerView.getCurrentPosition();
                }
                SinkLog.w(tag, "getPosition ignore");
            }
            break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Follows the same rules as getCurrentPosition, with -1 meaning no value.
     */
    public int getDuration(OutParameters stAudioInfo) {
        SinkLog.i(tag, "getDuration " + stAudioInfo);
        int duration = -1;
        String key = stAudioInfo.getKey();
        if (stAudioInfo.castType == 2) {
            SinkLog.w(tag, "ignore castType:" + stAudioInfo.castType);
            return duration;
        }

        switch (stAudioInfo.mimeType) {
            case 101: {
                MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(key);
                if (multipleAudioPlayer != null) {
                    return multipleAudioPlayer.getDuration();
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
            }
            break;
            case 102: {
                MultiplePlayerView multiplePlayerView = playerViews.get(key);
                if (multiplePlayerView != null) {
                    return multiplePlayerView.getDuration();
                }
                SinkLog.w(tag, "getDuration ignore");
            }
            break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            default:
                break;
        }
        return duration;
    }

    public void setVolume(OutParameters stAudioInfo, float volume) {
        SinkLog.i(tag, "setVolume mimeType: " + stAudioInfo.mimeType + ", volume: " + volume);
        String key = stAudioInfo.getKey();

        switch (stAudioInfo.mimeType) {
            case 101: {
                MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(key);
                if (multipleAudioPlayer != null) {
                    multipleAudioPlayer.setVolume(volume);
                    return;
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
            }
            break;
            case 102: {
                // For castType 2 the volume goes to the audio player of the cast that
                // findRelatedVideoCast returns, not to the video view. The method returns here
                // even when no such player exists, and in that case no volume changes.
                if (stAudioInfo.castType == 2) {
                    if (playInfoManager != null) {
                        OutParameters audioParameters = playInfoManager.findRelatedVideoCast(key);
                        if (audioParameters != null) {
                            MultipleAudioPlayer audioPlayer = audioPlayers.get(audioParameters.getKey());
                            if (audioPlayer != null) {
                                audioPlayer.setVolume(volume);
                            }
                        }
                        return;
                    }
                }
                MultiplePlayerView multiplePlayerView = playerViews.get(key);
                if (multiplePlayerView != null) {
                    multiplePlayerView.setVolume(volume);
                    return;
                }
                SinkLog.w(tag, "setPlayerVolume ignore");
            }
            break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 when the key has no matching entry or the mimeType is 103 or unknown.
     */
    public float getVolume(OutParameters stAudioInfo) {
        SinkLog.i(tag, "setVolume mimeType: " + stAudioInfo.mimeType);
        String key = stAudioInfo.getKey();
        switch (stAudioInfo.mimeType) {
            case 101: {
                MultipleAudioPlayer multipleAudioPlayer = audioPlayers.get(key);
                if (multipleAudioPlayer != null) {
                    return multipleAudioPlayer.getVolume();
                }
                SinkLog.w(tag, "get audioPlayerWrapper ignore ");
            }
            break;
            case 102: {
                MultiplePlayerView multiplePlayerView = playerViews.get(key);
                if (multiplePlayerView != null) {
                    return multiplePlayerView.openVideo();
                }
                SinkLog.w(tag, "setPlayerVolume ignore");
            }
            break;
            case 103:
                SinkLog.w(tag, "ignore");
                break;
            default:
                break;
        }
        return 1;
    }

    /**
     * Removes the key's binding and all views in its layout. A missing binding means
     * removeContainer or an earlier clear already released it, so it is only logged.
     */
    void clearContainer(String key) {
        FrameLayout container = containers.remove(key);
        if (container != null) {
            SinkLog.i(tag, "clearContainer " + key);
            container.removeAllViews();
        } else {
            SinkLog.i(tag, "clearContainer ignore, should already released");
        }
    }


    /**
     * The audio player and the music controller are updated independently, so a key without the
     * music UI still passes the new assets to its player.
     */
    public void updateMediaAssets(OutParameters stAudioInfo) {
        MultipleAudioPlayer basePlayerWrapper = audioPlayers.get(stAudioInfo.getKey());
        if (basePlayerWrapper != null) {
            basePlayerWrapper.updateMediaAssets(stAudioInfo);
        } else {
            SinkLog.i(tag, "updateMediaAssets ignore 1, invalid audioPlayerWrapper");
        }
        MusicPlayController musicPlayController = musicControllers.get(stAudioInfo.getKey());
        if (musicPlayController != null) {
            musicPlayController.updateMediaAssets(stAudioInfo);
        } else {
            SinkLog.i(tag, "updateMediaAssets ignore 2, invalid musicPlayController");
        }
    }

    /**
     * Logs every registered player key; stop2 calls it before stopping a 102 entry to show what is
     * registered.
     */
    private void printPlayerMap() {
        Iterator<String> iterator = playerViews.keySet().iterator();
        while (iterator.hasNext()) {
            SinkLog.i(tag, "printPlayerMap key:" + iterator.next());
        }
    }
}
