// Stand-in for ijkplayer's IjkMediaFormat (ijkplayer is not served): a track's format over its
// stream properties.
package com.hpplay.ijk.media.player.misc;

import android.media.MediaFormat;

import com.hpplay.ijk.media.player.IjkMediaMeta;

public class IjkMediaFormat {
    public final IjkMediaMeta.IjkStreamMeta mMediaFormat;
    private final MediaFormat mSystemFormat;

    public IjkMediaFormat(IjkMediaMeta.IjkStreamMeta streamMeta, MediaFormat systemFormat) {
        mMediaFormat = streamMeta;
        mSystemFormat = systemFormat;
    }

    /**
     * MediaFormat keys (such as "mime") are read from the system format, the others from the
     * stream properties.
     */
    public String getString(String name) {
        if (mSystemFormat != null && mSystemFormat.containsKey(name)) {
            try {
                return mSystemFormat.getString(name);
            } catch (ClassCastException e) {
                // a number under this key: the stream properties hold it as text
            }
        }
        return mMediaFormat == null ? null : mMediaFormat.getString(name);
    }

    public int getInteger(String name) {
        return mMediaFormat == null ? 0 : mMediaFormat.getInt(name);
    }
}
