/*
 * Classifies media by file extension. A static table maps upper-case extensions to integer format
 * codes, and the codes fall into numeric bands for audio, video, image and playlist. The isXxxFile
 * methods pass a name through findFormat, which looks up the text after the last dot, and then
 * test the returned code against a band check. The containsXxxSuffix methods work differently:
 * they search the upper-cased string for an extension followed by '?', as in a URL with a query.
 * The static initializer fills the table and the comma-joined supportedNames list once, at class
 * load.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class will provide MIME detect function
 */

public class MimeTypeUtil {
    /**
     * Image codes continue the 31–38 band started by TYPE_JPG and TYPE_GIF. A new image code must
     * stay within IMAGE_FIRST..IMAGE_LAST, or isImageType will not accept it.
     */
    public static final int TYPE_PNG = 33;
    public static final int TYPE_BMP = 34;
    public static final int TYPE_WBMP = 35;
    public static final int TYPE_JPEG2 = 36;
    public static final int TYPE_HEIC = 37;
    public static final int TYPE_WEBP = 38;

    public static final String JPG_SUFFIX = ".JPG?";
    public static final String JPEG_SUFFIX = ".JPEG?";
    public static final String GIF_SUFFIX = ".GIF?";
    public static final String PNG_SUFFIX = ".PNG?";
    public static final String BMP_SUFFIX = ".BMP?";
    public static final String WBMP_SUFFIX = ".WBMP?";
    public static final String WEBP_SUFFIX = ".WEBP?";
    public static final String HEIC_SUFFIX = ".HEIC?";

    /**
     * Playlist codes fill the 41–43 band checked by isPlaylistType.
     */
    public static final int TYPE_M3U = 41;
    public static final int TYPE_PLS = 42;
    public static final int TYPE_WPL = 43;

    public static final String UNKNOWN_TYPE = "<unknown>";

    /**
     * These are the inclusive bounds of each band. Audio has a gap: 1–8 for the basic formats and
     * 11–13 for TYPE_MIDI, TYPE_SMF and TYPE_IMY, so 9 and 10 belong to no band.
     */
    private static final int AUDIO_FIRST = 1;
    private static final int AUDIO_BASIC_LAST = 8;
    private static final int AUDIO_EXT_FIRST = 11;
    private static final int AUDIO_EXT_LAST = 13;

    private static final int VIDEO_FIRST = 21;
    private static final int VIDEO_LAST = 25;

    private static final int IMAGE_FIRST = 31;
    private static final int IMAGE_LAST = 38;

    private static final int PLAYLIST_FIRST = 41;
    private static final int PLAYLIST_LAST = 43;

    public static final int TYPE_MP3 = 1;
    public static final int TYPE_M4A = 2;
    public static final int TYPE_WAV = 3;
    public static final int TYPE_AMR = 4;
    public static final int TYPE_AWB = 5;
    public static final int TYPE_WMA = 6;
    public static final int TYPE_OGG = 7;
    public static final int TYPE_AAC = 8;

    public static final String MP3_SUFFIX = ".MP3?";
    public static final String M4A_SUFFIX = ".M4A?";
    public static final String WAV_SUFFIX = ".WAV?";
    public static final String AMR_SUFFIX = ".AMR?";
    public static final String AWB_SUFFIX = ".AWB?";
    public static final String WMA_SUFFIX = ".WMA?";
    public static final String OGG_SUFFIX = ".OGG?";

    public static final int TYPE_MIDI = 11;
    public static final int TYPE_SMF = 12;
    public static final int TYPE_IMY = 13;

    public static final int TYPE_MP4 = 21;
    public static final int TYPE_M4V = 22;
    public static final int TYPE_3GP = 23;
    public static final int TYPE_3G2 = 24;
    public static final int TYPE_WMV = 25;

    public static final int TYPE_JPG = 31;
    public static final int TYPE_GIF = 32;

    /**
     * Keys are upper-case extensions without the dot. Several keys can share one code, as MID, XMF
     * and RTTTL all do.
     */
    private static HashMap<String, FormatInfo> extensionTypes = new HashMap<String, FormatInfo>();
    /**
     * Filled once at class load. Its order follows HashMap iteration and is unspecified.
     */
    public static String supportedNames;

    /**
     * A repeated extension replaces the earlier entry. Calls made after class load do not update
     * supportedNames.
     */
    static void register(String extension, int type) {
        extensionTypes.put(extension, new FormatInfo(type));
    }

    static {
        register("MP3", TYPE_MP3);
        register("M4A", TYPE_M4A);
        register("WAV", TYPE_WAV);
        register("AMR", TYPE_AMR);
        register("AWB", TYPE_AWB);
        register("WMA", TYPE_WMA);
        register("OGG", TYPE_OGG);
        register("AAC", TYPE_AAC);

        register("MID", TYPE_MIDI);
        register("XMF", TYPE_MIDI);
        register("RTTTL", TYPE_MIDI);

        register("SMF", TYPE_SMF);
        register("IMY", TYPE_IMY);

        register("MP4", TYPE_MP4);
        register("M4V", TYPE_M4V);
        register("3GP", TYPE_3GP);
        register("3GPP", TYPE_3GP);
        register("3G2", TYPE_3G2);
        register("3GPP2", TYPE_3G2);
        register("WMV", TYPE_WMV);

        register("JPG", TYPE_JPG);
        register("JPEG", TYPE_JPG);
        register("GIF", TYPE_GIF);

        register("PNG", TYPE_PNG);
        register("BMP", TYPE_BMP);
        register("WBMP", TYPE_WBMP);
        register("JPEG2", TYPE_JPEG2);
        register("HEIC", TYPE_HEIC);
        register("WEBP", TYPE_WEBP);

        register("M3U", TYPE_M3U);
        register("PLS", TYPE_PLS);
        register("WPL", TYPE_WPL);

        // A separator is added only before the second and later names, so the result has no
        // leading or trailing comma.
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = extensionTypes.keySet().iterator();

        while (iterator.hasNext()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(iterator.next());
        }
        supportedNames = builder.toString();
    }


    /**
     * Example: TYPE_SMF (12) passes through the second range, while 9 and 10 fall in the gap and
     * return false.
     */
    public static boolean isAudioType(int formatType) {
        return (formatType >= AUDIO_FIRST && formatType <= AUDIO_BASIC_LAST)
                || (formatType >= AUDIO_EXT_FIRST && formatType <= AUDIO_EXT_LAST);
    }


    public static boolean isVideoType(int formatType) {
        return (formatType >= VIDEO_FIRST && formatType <= VIDEO_LAST);
    }


    public static boolean isImageType(int formatType) {
        return (formatType >= IMAGE_FIRST && formatType <= IMAGE_LAST);
    }

    public static boolean isPlaylistType(int formatType) {
        return (formatType >= PLAYLIST_FIRST && formatType <= PLAYLIST_LAST);
    }

    /**
     * filename must not be null; the isXxxFile wrappers check that first. Only the text after the
     * last dot is looked up, upper-cased, so "clip.v2.Mp4" gives "MP4" and TYPE_MP4. A name with
     * no dot, an unknown extension, or a URL like "a.mp4?x=1" (which yields "MP4?X=1") returns
     * null.
     */
    public static FormatInfo findFormat(String filename) {
        int lastDot = filename.lastIndexOf(".");
        return lastDot < 0
                ? null
                : extensionTypes.get(filename.substring(lastDot + 1).toUpperCase());
    }

    /**
     * Returns false for null names, unknown extensions and codes outside 21–25.
     */
    public static boolean isVideoFile(String filename) {
        if (filename == null) return false;
        FormatInfo info = MimeTypeUtil.findFormat(filename);
        return info != null
                && isVideoType(info.type);
    }

    public static boolean isAudioFile(String filename) {
        if (filename == null) return false;
        FormatInfo info = MimeTypeUtil.findFormat(filename);
        return info != null
                && isAudioType(info.type);
    }

    /**
     * Unlike isAudioFile, this searches anywhere in the string, so the extension may sit in the
     * middle of a URL before a query. filename must not be null.
     */
    public static boolean containsAudioSuffix(String filename) {
        String upCaseFilename = filename.toUpperCase();
        boolean isAudio = upCaseFilename.contains(MP3_SUFFIX)
                || upCaseFilename.contains(M4A_SUFFIX)
                || upCaseFilename.contains(AMR_SUFFIX)
                || upCaseFilename.contains(AWB_SUFFIX)
                || upCaseFilename.contains(OGG_SUFFIX)
                || upCaseFilename.contains(WAV_SUFFIX)
                || upCaseFilename.contains(WMA_SUFFIX);
        return isAudio;
    }

    public static boolean isImageFile(String filename) {
        if (filename == null) return false;
        FormatInfo info = MimeTypeUtil.findFormat(filename);
        return info != null
                && isImageType(info.type);
    }

    /**
     * Same search as containsAudioSuffix, over the image suffixes; a null filename throws.
     */
    public static boolean containsImageSuffix(String filename) {
        String upCaseFilename = filename.toUpperCase();
        boolean isImage = upCaseFilename.contains(JPG_SUFFIX)
                || upCaseFilename.contains(JPEG_SUFFIX)
                || upCaseFilename.contains(GIF_SUFFIX)
                || upCaseFilename.contains(PNG_SUFFIX)
                || upCaseFilename.contains(BMP_SUFFIX)
                || upCaseFilename.contains(WBMP_SUFFIX)
                || upCaseFilename.contains(WEBP_SUFFIX)
                || upCaseFilename.contains(HEIC_SUFFIX);
        return isImage;
    }


}
