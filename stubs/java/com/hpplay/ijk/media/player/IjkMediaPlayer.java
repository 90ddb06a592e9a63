// Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served): the members the SDK calls,
// handing the playback itself on to android.media.MediaPlayer. Options are kept; those that
// MediaPlayer can honour ("start-on-prepared", "an", "vn", "user_agent") are applied, the decoder
// tuning ones have no counterpart and are only recorded.
package com.hpplay.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.misc.IjkTrackInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;
    public static final int IJK_LOG_FATAL = 7;
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV16 = 0x36315652;
    public static final int SDL_FCC_RV32 = 0x32335652;
    public static final int SDL_FCC_YV12 = 0x32315659;

    private static int sLogLevel = IJK_LOG_DEFAULT;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Map<String, String> mOptions = new HashMap<>();
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnErrorLogListener mOnErrorLogListener;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                applyVolume();
                OnPreparedListener listener = mOnPreparedListener;
                if (listener != null) {
                    listener.onPrepared(IjkMediaPlayer.this);
                }
                // like ijkplayer, playback starts by itself once prepared unless told otherwise
                if (getOptionLong(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0) {
                    mp.start();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String msg = "MediaPlayer error what: " + what + " extra: " + extra;
                if (sLogLevel <= IJK_LOG_ERROR) {
                    Log.e(TAG, msg);
                }
                OnErrorLogListener logListener = mOnErrorLogListener;
                if (logListener != null) {
                    logListener.onErrorLog(IjkMediaPlayer.this, msg);
                }
                OnErrorListener listener = mOnErrorListener;
                return listener != null && listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Only decides whether this stub logs MediaPlayer errors (at IJK_LOG_ERROR or lower);
     * ijkplayer hands the level to its native FFmpeg logging instead.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    private static String key(int category, String name) {
        return category + ":" + name;
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(key(category, name), value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(key(category, name), String.valueOf(value));
    }

    private long getOptionLong(int category, String name, long defaultValue) {
        String value = mOptions.get(key(category, name));
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A plain path carries no headers: "user_agent" applies with the Context form only. */
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        Map<String, String> all = new HashMap<>();
        String userAgent = mOptions.get(key(OPT_CATEGORY_FORMAT, "user_agent"));
        if (!TextUtils.isEmpty(userAgent)) {
            all.put("User-Agent", userAgent);
        }
        if (headers != null) {
            all.putAll(headers);
        }
        mPlayer.setDataSource(context, uri, all);
    }

    public void setDisplay(SurfaceHolder holder) {
        if (!isVideoDisabled()) {
            mPlayer.setDisplay(holder);
        }
    }

    public void setSurface(Surface surface) {
        if (!isVideoDisabled()) {
            mPlayer.setSurface(surface);
        }
    }

    /** Option "vn" (video off) keeps the picture off any surface. */
    private boolean isVideoDisabled() {
        return getOptionLong(OPT_CATEGORY_PLAYER, "vn", 0) != 0;
    }

    public void prepareAsync() throws IllegalStateException {
        mPlayer.prepareAsync();
    }

    public void start() throws IllegalStateException {
        mPlayer.start();
    }

    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }

    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    public void reset() {
        mPlayer.reset();
    }

    public void release() {
        mPlayer.release();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        mPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        applyVolume();
    }

    /** Option "an" (audio off) keeps the player silent whatever volume is asked for. */
    private void applyVolume() {
        // Audio is still decoded and only muted; ijkplayer's "an" option leaves the audio stream
        // out altogether.
        boolean audioDisabled = getOptionLong(OPT_CATEGORY_PLAYER, "an", 0) != 0;
        mPlayer.setVolume(audioDisabled ? 0 : mLeftVolume, audioDisabled ? 0 : mRightVolume);
    }

    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void setSpeed(float speed) {
        // Below Android 6.0 the speed is ignored, since PlaybackParams needs API 23; ijkplayer
        // sets its playback rate on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mPlayer.getPlaybackParams();
            mPlayer.setPlaybackParams(params.setSpeed(speed));
        }
    }

    /**
     * Before API 23, or when the player cannot give its parameters, this returns defaultValue
     * rather than the playing speed; ijkplayer reads its own rate property.
     */
    public float getSpeed(float defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return mPlayer.getPlaybackParams().getSpeed();
            } catch (IllegalStateException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The tracks of the stream, in the system player's order, so an index here selects the same
     * track in selectTrack.
     */
    public IjkTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
        if (tracks == null) {
            return null;
        }
        IjkTrackInfo[] infos = new IjkTrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackInfo track = tracks[i];
            // Below Android 4.4 the track format is null, so each meta holds only its type and
            // language; ijkplayer fills codec, size and rates from its own stream data.
            android.media.MediaFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? track.getFormat() : null;
            String type;
            switch (track.getTrackType()) {
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    type = "video";
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    type = "audio";
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                    type = "timedtext";
                    break;
                default:
                    type = "unknown";
            }
            infos[i] = new IjkTrackInfo(track.getTrackType(), track.getLanguage(),
                    IjkMediaMeta.IjkStreamMeta.from(i, type, track.getLanguage(), format), format);
        }
        return infos;
    }

    public void selectTrack(int track) {
        mPlayer.selectTrack(track);
    }

    public int getSelectedTrack(int trackType) {
        // Below Android 5.0 this gives -1 whatever is playing, since MediaPlayer.getSelectedTrack
        // needs API 21; ijkplayer reads the selected stream from its own player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mPlayer.getSelectedTrack(trackType);
        }
        return -1;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // the system player gives no sample aspect ratio: square pixels
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnErrorLogListener(OnErrorLogListener listener) {
        mOnErrorLogListener = listener;
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        mPlayer.setOnTimedTextListener(listener == null ? null : new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, android.media.TimedText text) {
                listener.onTimedText(IjkMediaPlayer.this,
                        text == null ? null : new IjkTimedText(text.getBounds(), text.getText()));
            }
        });
    }
}
