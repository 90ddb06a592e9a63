// Stand-in for ijkplayer's IjkMediaMeta (ijkplayer is not served): the stream properties of one track,
// read here from android.media.MediaFormat.
package com.hpplay.ijk.media.player;

import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaMeta {
    public static final String IJKM_KEY_TYPE = "type";
    public static final String IJKM_KEY_CODEC_NAME = "codec_name";
    public static final String IJKM_KEY_LANGUAGE = "language";
    public static final String IJKM_KEY_WIDTH = "width";
    public static final String IJKM_KEY_HEIGHT = "height";
    public static final String IJKM_KEY_SAMPLE_RATE = "sample_rate";
    public static final String IJKM_KEY_BITRATE = "bitrate";
    public static final String IJKM_KEY_STREAM_TITLE = "stream_title";

    public static class IjkStreamMeta {
        public final int mIndex;
        public final Map<String, String> mMeta = new HashMap<>();

        public IjkStreamMeta(int index) {
            mIndex = index;
        }

        /**
         * Reads what a system track format tells: its type, codec (the part of the mime type after
         * the slash), language, size, sample rate and bit rate.
         */
        static IjkStreamMeta from(int index, String type, String language, MediaFormat format) {
            IjkStreamMeta meta = new IjkStreamMeta(index);
            meta.mMeta.put(IJKM_KEY_TYPE, type);
            if (!TextUtils.isEmpty(language)) {
                meta.mMeta.put(IJKM_KEY_LANGUAGE, language);
            }
            if (format == null) {
                return meta;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null) {
                // Gives the mime subtype, e.g. "avc" for video/avc, where ijkplayer reports
                // FFmpeg's codec name such as "h264".
                meta.mMeta.put(IJKM_KEY_CODEC_NAME, mime.substring(mime.indexOf('/') + 1));
            }
            copyInt(meta, format, MediaFormat.KEY_WIDTH, IJKM_KEY_WIDTH);
            copyInt(meta, format, MediaFormat.KEY_HEIGHT, IJKM_KEY_HEIGHT);
            copyInt(meta, format, MediaFormat.KEY_SAMPLE_RATE, IJKM_KEY_SAMPLE_RATE);
            copyInt(meta, format, MediaFormat.KEY_BIT_RATE, IJKM_KEY_BITRATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && format.containsKey("title")) {
                meta.mMeta.put(IJKM_KEY_STREAM_TITLE, format.getString("title"));
            }
            return meta;
        }

        private static void copyInt(IjkStreamMeta meta, MediaFormat format, String from, String to) {
            if (format.containsKey(from)) {
                meta.mMeta.put(to, String.valueOf(format.getInteger(from)));
            }
        }

        public String getString(String key) {
            return mMeta.get(key);
        }

        public int getInt(String key) {
            String value = getString(key);
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getCodecShortNameInline() {
            String name = getString(IJKM_KEY_CODEC_NAME);
            return TextUtils.isEmpty(name) ? "N/A" : name;
        }
    }
}
