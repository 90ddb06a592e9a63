// Stand-in for ijkplayer's ITrackInfo (ijkplayer is not served): the track types and the members
// the SDK reads.
package com.hpplay.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

    IjkMediaFormat getFormat();

    String getLanguage();

    int getTrackType();

    String getInfoInline();
}
