/*
 * Classifies media by file extension. The static block fills a table from upper-case extension to
 * a type code, and each media family has its own code range, so isAudio, isVideo, isImage and
 * isPlaylist are plain range tests. The path methods take the text after the last dot and look it
 * up in the table. The suffix methods instead search for an extension followed by "?", as in a URL
 * with a query string. The static block also joins every registered extension into
 * SUPPORTED_EXTENSIONS.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;
import java.util.Iterator;

public class MimeTypeUtil {
    public static final int IMAGE_PNG = 33;
    public static final int IMAGE_BMP = 34;
    public static final int IMAGE_WBMP = 35;
    public static final int IMAGE_JPEG2 = 36;
    public static final int IMAGE_HEIC = 37;
    public static final int IMAGE_WEBP = 38;


    /**
     * Each suffix includes the dot and a trailing "?", so it matches only an extension directly
     * followed by a query, e.g. "A.JPG?W=100".
     */
    public static final String JPG_SUFFIX = ".JPG?";
    public static final String JPEG_SUFFIX = ".JPEG?";
    public static final String GIF_SUFFIX = ".GIF?";
    public static final String PNG_SUFFIX = ".PNG?";
    public static final String BMP_SUFFIX = ".BMP?";
    public static final String WBMP_SUFFIX = ".WBMP?";
    public static final String WEBP_SUFFIX = ".WEBP?";
    public static final String HEIC_SUFFIX = ".HEIC?";

    public static final int PLAYLIST_M3U = 41;
    public static final int PLAYLIST_PLS = 42;
    public static final int PLAYLIST_WPL = 43;

    public static final String UNKNOWN_VALUE = "<unknown>";

    /**
     * Code range for each family. A new code must fall inside the right range, or the is* checks
     * will not classify it.
     */
    private static final int AUDIO_MIN = 1;
    private static final int AUDIO_MAX = 8;
    private static final int MIDI_MIN = 11;
    private static final int MIDI_MAX = 13;
    private static final int VIDEO_MIN = 21;
    private static final int VIDEO_MAX = 25;
    private static final int IMAGE_MIN = 31;
    private static final int IMAGE_MAX = 38;
    private static final int PLAYLIST_MIN = 41;
    private static final int PLAYLIST_MAX = 43;

    public static final int AUDIO_MP3 = 1;
    public static final int AUDIO_M4A = 2;
    public static final int AUDIO_WAV = 3;
    public static final int AUDIO_AMR = 4;
    public static final int AUDIO_AWB = 5;
    public static final int AUDIO_WMA = 6;
    public static final int AUDIO_OGG = 7;
    public static final int AUDIO_AAC = 8;

    public static final String MP3_SUFFIX = ".MP3?";
    public static final String M4A_SUFFIX = ".M4A?";
    public static final String WAV_SUFFIX = ".WAV?";
    public static final String AMR_SUFFIX = ".AMR?";
    public static final String AWB_SUFFIX = ".AWB?";
    public static final String WMA_SUFFIX = ".WMA?";
    public static final String OGG_SUFFIX = ".OGG?";


    public static final int MIDI_XMF = 11;
    public static final int MIDI_SMF = 12;
    public static final int MIDI_IMY = 13;
    public static final int VIDEO_MP4 = 21;
    public static final int VIDEO_M4V = 22;
    public static final int VIDEO_3GP = 23;
    public static final int VIDEO_3G2 = 24;
    public static final int VIDEO_WMV = 25;
    public static final int IMAGE_JPG = 31;
    public static final int IMAGE_GIF = 32;

    /**
     * Declared and created before the static block below, which needs the map to exist when it
     * registers types.
     */
    private static HashMap<String, MediaTypeInfo> EXTENSION_MAP
            = new HashMap<String, MediaTypeInfo>();

    /**
     * Keys are stored as given while lookups upper-case the extension, so keys must be upper-case
     * to be found. A second call for the same key replaces the first.
     */
    static void registerType(String extension, int type) {
        EXTENSION_MAP.put(extension, new MediaTypeInfo(type));
    }

    public static boolean isAudio(int i) {
        // MIDI codes 11 to 13 count as audio too.
        return (i >= AUDIO_MIN && i <= AUDIO_MAX) || (i >= MIDI_MIN && i <= MIDI_MAX);
    }

    public static boolean isVideo(int i) {
        return i >= VIDEO_MIN && i <= VIDEO_MAX;
    }

    public static boolean isImage(int i) {
        return i >= IMAGE_MIN && i <= IMAGE_MAX;
    }

    public static boolean isPlaylist(int i) {
        return i >= PLAYLIST_MIN && i <= PLAYLIST_MAX;
    }

    static {
        registerType("MP3", AUDIO_MP3);
        registerType("M4A", AUDIO_M4A);
        registerType("WAV", AUDIO_WAV);
        registerType("AMR", AUDIO_AMR);
        registerType("AWB", AUDIO_AWB);
        registerType("WMA", AUDIO_WMA);
        registerType("OGG", AUDIO_OGG);
        registerType("AAC", AUDIO_AAC);

        // Several extensions share one code; MID, XMF and RTTTL all map to MIDI_XMF.
        registerType("MID", MIDI_XMF);
        registerType("XMF", MIDI_XMF);
        registerType("RTTTL", MIDI_XMF);
        registerType("SMF", MIDI_SMF);
        registerType("IMY", MIDI_IMY);

        registerType("MP4", VIDEO_MP4);
        registerType("M4V", VIDEO_M4V);
        registerType("3GP", VIDEO_3GP);
        registerType("3GPP", VIDEO_3GP);
        registerType("3G2", VIDEO_3G2);
        registerType("3GPP2", VIDEO_3G2);
        registerType("WMV", VIDEO_WMV);

        registerType("JPG", IMAGE_JPG);
        registerType("JPEG", IMAGE_JPG);
        registerType("GIF", IMAGE_GIF);
        registerType("PNG", IMAGE_PNG);
        registerType("BMP", IMAGE_BMP);
        registerType("WBMP", IMAGE_WBMP);
        registerType("JPEG2", IMAGE_JPEG2);
        registerType("HEIC", IMAGE_HEIC);
        registerType("WEBP", IMAGE_WEBP);

        registerType("M3U", PLAYLIST_M3U);
        registerType("PLS", PLAYLIST_PLS);
        registerType("WPL", PLAYLIST_WPL);
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order, not registration order, decides the order of the joined list.
        Iterator<String> iterator = EXTENSION_MAP.keySet().iterator();
        while (iterator.hasNext()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(iterator.next());
        }
        SUPPORTED_EXTENSIONS = sb.toString();
    }

    /**
     * Has no initializer, so the value assigned by the static block above is kept.
     */
    public static String SUPPORTED_EXTENSIONS;

    public static MediaTypeInfo getTypeByPath(String path) {
        // The path must not be null. Everything after the last dot is taken, so "a/b.mp4" gives
        // MP4 and code 21, while "b.mp4?x=1" gives MP4?X=1 and null. A dot in a directory name, as
        // in "v1.2/file", also gives null.
        int point = path.lastIndexOf(".");
        if (point < 0)
            return null;

        String extension = path.substring(point + 1).toUpperCase();
        return EXTENSION_MAP.get(extension);
    }

    public static boolean isVideoPath(String path) {
        if (path == null)
            return false;
        // A null path has already returned false. An unknown extension or a missing dot makes info
        // null and the result false.
        MediaTypeInfo info = getTypeByPath(path);
        return info != null ? isVideo(info.type) : false;
    }

    public static boolean isAudioPath(String path) {
        if (path == null)
            return false;
        MediaTypeInfo info = getTypeByPath(path);
        return info != null ? isAudio(info.type) : false;
    }

    public static boolean isAudioSuffix(String path) {
        String upperCaseName = path.toUpperCase();
        if (upperCaseName.contains(MP3_SUFFIX) || upperCaseName.contains(M4A_SUFFIX) || upperCaseName.contains(AMR_SUFFIX)
                || upperCaseName.contains(AWB_SUFFIX) || upperCaseName.contains(OGG_SUFFIX) || upperCaseName.contains(WAV_SUFFIX) || upperCaseName.contains(WMA_SUFFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isImagePath(String path) {
        if (path == null)
            return false;
        MediaTypeInfo info = getTypeByPath(path);
        return info != null ? isImage(info.type) : false;
    }

    public static boolean isImageSuffix(String path) {
        // Same rule as isAudioSuffix, applied to the JPG, JPEG, GIF, PNG, BMP, WBMP, WEBP and HEIC
        // suffixes.
        String upperCaseName = path.toUpperCase();
        if (upperCaseName.contains(JPG_SUFFIX) || upperCaseName.contains(JPEG_SUFFIX) ||
                upperCaseName.contains(GIF_SUFFIX) || upperCaseName.contains(PNG_SUFFIX) ||
                upperCaseName.contains(BMP_SUFFIX) || upperCaseName.contains(WBMP_SUFFIX) ||
                upperCaseName.contains(WEBP_SUFFIX) || upperCaseName.contains(HEIC_SUFFIX))
            return true;
        return false;
    }
}
