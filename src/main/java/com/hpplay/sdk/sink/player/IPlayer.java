/*
 * Defines the player contract: numeric error, info, state, player-type and decoder codes, playback
 * control and query methods, and callback interfaces that receive the IPlayer raising each event.
 * onInfo and onError return the listener's boolean answer. Subtitle is a fixed holder of text,
 * start time and duration.
 */
package com.hpplay.sdk.sink.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.api.IReverseControl;

public  interface IPlayer extends IReverseControl{
    /**
     * MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_EXTRA_CREATE_MUTEX are both 1; what and extra are
     * separate arguments, so a value only has meaning together with the argument it arrives in.
     */
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_EXTRA_CREATE_MUTEX = 1;
    int MEDIA_ERROR_EXTRA_CREATE_CONTEXT = 2;
    int MEDIA_ERROR_EXTRA_OPEN_FILE = 3;
    int MEDIA_ERROR_EXTRA_FIND_STREAM = 4;
    int MEDIA_ERROR_EXTRA_NOT_STREAM = 5;
    int MEDIA_ERROR_EXTRA_GET_COVER = 6;
    int MEDIA_ERROR_EXTRA_GET_FRAME = 7;
    int MEDIA_ERROR_EXTRA_ABORT = 8;
    int MEDIA_ERROR_EXTRA_SUCCESS = 0;
    int MEDIA_ERROR_SERVER_DIED = 100;
    int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    int MEDIA_ERROR_IJK_PLAYER = -10000;
    int MEDIA_ERROR_MALFORMED = -1007;
    int MEDIA_ERROR_IO = -1004;
    int MEDIA_ERROR_TIMED_OUT = -110;
    int MEDIA_ERROR_EXTRA_RESOURCE_UNREACHABLE = -101;
    int MEDIA_ERROR_UNSUPPORTED = -1010;
    /**
     * MEDIA_INFO_UNKNOWN also equals 1, like MEDIA_ERROR_UNKNOWN, so info and error events are
     * told apart by which listener fires, not by the number.
     */
    int MEDIA_INFO_UNKNOWN = 1;
    int MEDIA_INFO_STARTED_AS_NEXT = 2;
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_AUDIO_NOT_PLAYING = 804;
    int MEDIA_INFO_VIDEO_NOT_PLAYING = 805;
    int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    int MEDIA_INFO_BAD_INTERLEAVING = 800;
    int MEDIA_INFO_NOT_SEEKABLE = 801;
    int MEDIA_INFO_METADATA_UPDATE = 802;
    int MEDIA_INFO_NOSYNC_ERROR = 704;
    int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    int MEDIA_INFO_VIDEO_DECODE_ERROR = 910;
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    int MEDIA_INFO_VIDEO_UNSUPPORT = 1003;
    int MEDIA_INFO_LETV_VIDEO_UNSUPPORT = 268378113;
    int MEDIA_INFO_LETV_AUDIO_UNSUPPORT = 268374017;
    int MEDIA_INFO_4K_UNSUPPORTED = 265;
    int MEDIA_INFO_BLACK_FRAME = 8193;
    /**
     * States run from -1 to 6, and STATE_ERROR is the only negative one.
     */
    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_PLAYBACK_COMPLETED = 5;
    int STATE_STOPPED = 6;
    /**
     * PLAYER_IJK (2) is declared after PLAYER_MIRROR (3), so compare against the constants rather
     * than relying on their order here.
     */
    int PLAYER_DEFAULT = 0;
    int PLAYER_SYSTEM = 1;
    int PLAYER_MIRROR = 3;
    int PLAYER_IJK = 2;
    /**
     * Decoder choices run from 0 to 2, with 0 as the default.
     */
    int DECODER_VIDEO_DEFAULT = 0;
    int DECODER_VIDEO_HARD = 1;
    int DECODER_VIDEO_SOFT = 2;

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

    void setOnInfoListener(OnInfoListener onInfoListener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    /**
     * Implementations may leave this empty; HappyInnerPlayer does nothing for either volume call.
     */
    void setVolume(float leftVolume, float rightVolume);

    void updateVolume();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder surfaceHolder);


    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * IllegalStateException is unchecked, so callers are not forced to catch it.
     */
    void prepareAsync() throws IllegalStateException;

    void reset();

    void release();

    boolean isLooping();

    void setLooping(boolean looping);

    /**
     * Reports success as a boolean; HappyInnerPlayer returns true when it only stores the rate for
     * a player not yet created.
     */
    boolean setSpeed(float rate);

    float getSpeed();

    boolean isPlaying();

    @Override
    int getCurrentPosition();

    @Override
    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean canPause();

    boolean canSeek();

    int getAudioSessionId();

    Object getTrackInfo();

    void selectTrack(int track);

    /**
     * HappyInnerPlayer returns -1 here when it holds no inner player.
     */
    int getSelectedTrack(int trackType);

    interface OnPreparedListener {
        void onPrepared(final IPlayer iPlayer);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(final IPlayer iPlayer, int percent);
    }

    /**
     * HappyInnerPlayer's relay returns true only when the outer listener itself returns true.
     */
    interface OnInfoListener {
        boolean onInfo(final IPlayer iPlayer, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(final IPlayer iPlayer, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(final IPlayer iPlayer, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(final IPlayer iPlayer);
    }

    interface OnCompletionListener {
        void onCompletion(final IPlayer iPlayer);
    }

    interface OnSubtitleAvailableListener {
        void onAvailable();
    }

    interface OnTimedTextListener {
        void onTimedText(IPlayer mp, Subtitle text);
    }

    interface OnErrorLogListener {
        void onErrorLog(IPlayer mp, String log);
    }

     /**
      * Fields are assigned once in the constructor and exposed only through getters, so an
      * instance cannot change after it is built.
      */
     class Subtitle {
        private String mText;
        private int mStartTime;
        private int mDuration;

        public Subtitle(String text, int startTime, int duration) {
            mText = text;
            mStartTime = startTime;
            mDuration = duration;
        }

        public String getText() {
            return mText;
        }

        public int getStartTime() {
            return mStartTime;
        }

        public int getDuration() {
            return mDuration;
        }
    }
}
