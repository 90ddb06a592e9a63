// Stand-in for ijkplayer's IjkTrackInfo (ijkplayer is not served): one track of the stand-in
// IjkMediaPlayer, made from android.media.MediaPlayer.TrackInfo.
package com.hpplay.ijk.media.player.misc;

import android.media.MediaFormat;

import com.hpplay.ijk.media.player.IjkMediaMeta;

/**
 * Summary text here names only the codec and, for audio and timed text, the language, without the
 * bitrate and other stream details that ijkplayer adds.
 */
public class IjkTrackInfo implements ITrackInfo {
    private final int mTrackType;
    private final String mLanguage;
    private final IjkMediaFormat mFormat;

    public IjkTrackInfo(int trackType, String language, IjkMediaMeta.IjkStreamMeta meta, MediaFormat systemFormat) {
        mTrackType = trackType;
        mLanguage = language;
        mFormat = new IjkMediaFormat(meta, systemFormat);
    }

    @Override
    public IjkMediaFormat getFormat() {
        return mFormat;
    }

    @Override
    public String getLanguage() {
        return mLanguage == null ? "und" : mLanguage;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public String getInfoInline() {
        String codec = mFormat.mMediaFormat == null ? "N/A" : mFormat.mMediaFormat.getCodecShortNameInline();
        switch (mTrackType) {
            case MEDIA_TRACK_TYPE_VIDEO:
                return "VIDEO, " + codec;
            case MEDIA_TRACK_TYPE_AUDIO:
                return "AUDIO, " + codec + ", " + getLanguage();
            case MEDIA_TRACK_TYPE_TIMEDTEXT:
                return "TIMEDTEXT, " + getLanguage();
            case MEDIA_TRACK_TYPE_SUBTITLE:
                return "SUBTITLE";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + getInfoInline() + "}";
    }
}
