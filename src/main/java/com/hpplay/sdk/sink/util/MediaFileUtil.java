/*
 * Classifies media by file extension. A static table maps uppercase extensions to integer type
 * codes, and each category (audio, MIDI, video, image, playlist) occupies a contiguous code range,
 * so the int overloads classify with inclusive range checks. The String overloads look up the text
 * after a path's last dot and then apply the matching range check. The URL checks instead search
 * the uppercased URL for an extension immediately followed by '?'.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;
import java.util.Set;

public class MediaFileUtil {
    public static final String UNKNOWN_STRING = "<unknown>";
    /**
     * Wraps one type code so that a failed lookup shows up as a null return.
     */
    static class MediaFileType {
        int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    public static final String URL_TYPE_MP3 = ".MP3?";
    public static final String URL_TYPE_M4A = ".M4A?";
    public static final String URL_TYPE_AMR = ".AMR?";
    public static final String URL_TYPE_WAV = ".WAV?";
    public static final String URL_TYPE_AWB = ".AWB?";
    public static final String URL_TYPE_OGG = ".OGG?";
    public static final String URL_TYPE_WMA = ".WMA?";

    public static final String URL_TYPE_JPEG = ".JPG?";
    public static final String URL_TYPE_JPEG2 = ".JPEG?";
    public static final String URL_TYPE_GIF = ".GIF?";
    public static final String URL_TYPE_PNG = ".PNG?";
    public static final String URL_TYPE_BMP = ".BMP?";
    public static final String URL_TYPE_WBMP = ".WBMP?";
    public static final String URL_TYPE_WEBP = ".WEBP?";
    public static final String URL_TYPE_HEIC = ".HEIC?";

    /**
     * Codes are grouped by category with gaps between the groups. A new type must fall inside its
     * category's FIRST..LAST bounds, or the range checks will not count it.
     */
    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_M4A = 2;
    public static final int FILE_TYPE_WAV = 3;
    public static final int FILE_TYPE_AMR = 4;
    public static final int FILE_TYPE_AWB = 5;
    public static final int FILE_TYPE_WMA = 6;
    public static final int FILE_TYPE_OGG = 7;
    public static final int FILE_TYPE_AAC = 8;
    public static final int FILE_TYPE_MID = 11;
    public static final int FILE_TYPE_SMF = 12;
    public static final int FILE_TYPE_IMY = 13;

    public static final int FILE_TYPE_MP4 = 21;
    public static final int FILE_TYPE_M4V = 22;
    public static final int FILE_TYPE_3GPP = 23;
    public static final int FILE_TYPE_3GPP2 = 24;
    public static final int FILE_TYPE_WMV = 25;

    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WBMP = 35;
    public static final int FILE_TYPE_JPEG2 = 36;
    public static final int FILE_TYPE_HEIC = 37;
    public static final int FILE_TYPE_WEBP = 38;

    public static final int FILE_TYPE_M3U = 41;
    public static final int FILE_TYPE_PLS = 42;
    public static final int FILE_TYPE_WPL = 43;

    /**
     * The bounds are inclusive: audio 1–8, MIDI 11–13, video 21–25, image 31–38 and playlist
     * 41–43. The image range ends at WEBP because that is the highest image code.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
    private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_AAC;

    private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
    private static final int LAST_MIDI_FILE_TYPE = FILE_TYPE_IMY;

    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_WMV;
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;
    private static final int FIRST_PLAYLIST_FILE_TYPE = FILE_TYPE_M3U;
    private static final int LAST_PLAYLIST_FILE_TYPE = FILE_TYPE_WPL;

    /**
     * Must stay declared above the static block. Static initializers run in source order, so
     * addFileType would otherwise find the map still null.
     */
    private static HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

    /**
     * Keys must be uppercase because getFileType uppercases before the lookup. Putting an existing
     * key replaces its earlier type.
     */
    static void addFileType(String extension, int fileType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType));
    }

    static {
        addFileType("MP3", FILE_TYPE_MP3);
        addFileType("M4A", FILE_TYPE_M4A);
        addFileType("WAV", FILE_TYPE_WAV);
        addFileType("AMR", FILE_TYPE_AMR);
        addFileType("AWB", FILE_TYPE_AWB);
        addFileType("WMA", FILE_TYPE_WMA);
        addFileType("OGG", FILE_TYPE_OGG);
        addFileType("AAC", FILE_TYPE_AAC);

        addFileType("MID", FILE_TYPE_MID);
        // Several extensions share one code: XMF and RTTTL count as MID, and 3GP/3GPP, 3G2/3GPP2
        // and JPG/JPEG pair up.
        addFileType("XMF", FILE_TYPE_MID);
        addFileType("RTTTL", FILE_TYPE_MID);
        addFileType("SMF", FILE_TYPE_SMF);
        addFileType("IMY", FILE_TYPE_IMY);

        addFileType("MP4", FILE_TYPE_MP4);
        addFileType("M4V", FILE_TYPE_M4V);
        addFileType("3GP", FILE_TYPE_3GPP);
        addFileType("3GPP", FILE_TYPE_3GPP);
        addFileType("3G2", FILE_TYPE_3GPP2);
        addFileType("3GPP2", FILE_TYPE_3GPP2);
        addFileType("WMV", FILE_TYPE_WMV);

        addFileType("JPG", FILE_TYPE_JPEG);
        addFileType("JPEG", FILE_TYPE_JPEG);
        addFileType("GIF", FILE_TYPE_GIF);
        addFileType("PNG", FILE_TYPE_PNG);
        addFileType("BMP", FILE_TYPE_BMP);
        addFileType("WBMP", FILE_TYPE_WBMP);
        addFileType("JPEG2", FILE_TYPE_JPEG2);
        addFileType("HEIC", FILE_TYPE_HEIC);
        addFileType("WEBP", FILE_TYPE_WEBP);

        addFileType("M3U", FILE_TYPE_M3U);
        addFileType("PLS", FILE_TYPE_PLS);
        addFileType("WPL", FILE_TYPE_WPL);
        // Built from the HashMap's key set, so the order of the list is unspecified.
        StringBuilder builderExt = new StringBuilder();
        Set<String> keys = sFileTypeMap.keySet();
        for (String key : keys) {
            if (builderExt.length() > 0) {
                builderExt.append(',');
            }
            builderExt.append(key);
        }
        // The field is declared below without an initializer, so this assignment stands. Adding an
        // initializer there would overwrite the list once this block has run.
        sFileExtensions = builderExt.toString();
    }

    /**
     * Comma separated list of all the supported extensions
     */
    public static String sFileExtensions;

    public static MediaFileType getFileType(String path) {
        // Takes the text after the last dot, uppercased: "clip.Mp4" gives "MP4" and code 21. A
        // path with no dot, or whose last dot is in a directory such as "a.b/file", gives null. A
        // null path throws, which the String overloads guard against.
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0) {
            return null;
        }
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase());
    }

    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        MediaFileType type = getFileType(path);
        if (type != null) {
            return isVideoFileType(type.fileType);
        }
        return false;
    }

    public static boolean isAudioFileType(String path) {
        if (path == null) {
            return false;
        }
        MediaFileType type = getFileType(path);
        if (type != null) {
            return isAudioFileType(type.fileType);
        }
        return false;
    }

    public static boolean isAudioUrlType(String uri) {
        // Unlike the path checks there is no null guard, so uri must not be null. "…/song.MP3?t=1"
        // counts as audio, but a URL that simply ends in ".mp3" does not.
        uri = uri.toUpperCase();
        return uri.contains(URL_TYPE_MP3) || uri.contains(URL_TYPE_M4A) ||
                uri.contains(URL_TYPE_AMR) || uri.contains(URL_TYPE_AWB) ||
                uri.contains(URL_TYPE_OGG) || uri.contains(URL_TYPE_WAV) ||
                uri.contains(URL_TYPE_WMA);
    }

    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        MediaFileType type = getFileType(path);
        if (type != null) {
            return isImageFileType(type.fileType);
        }
        return false;
    }

    public static boolean isImageUrlType(String uri) {
        uri = uri.toUpperCase();
        return uri.contains(URL_TYPE_JPEG) || uri.contains(URL_TYPE_JPEG2) ||
                uri.contains(URL_TYPE_GIF) || uri.contains(URL_TYPE_PNG) ||
                uri.contains(URL_TYPE_BMP) || uri.contains(URL_TYPE_WBMP) ||
                uri.contains(URL_TYPE_WEBP) || uri.contains(URL_TYPE_HEIC);
    }

    public static boolean isAudioFileType(int fileType) {
        // MIDI codes count as audio too; codes 9 and 10 fall in neither range.
        return (fileType >= FIRST_AUDIO_FILE_TYPE &&
                fileType <= LAST_AUDIO_FILE_TYPE) ||
                (fileType >= FIRST_MIDI_FILE_TYPE &&
                        fileType <= LAST_MIDI_FILE_TYPE);
    }

    public static boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE &&
                fileType <= LAST_IMAGE_FILE_TYPE);
    }

    public static boolean isPlayListFileType(int fileType) {
        return fileType >= FIRST_PLAYLIST_FILE_TYPE &&
                fileType <= LAST_PLAYLIST_FILE_TYPE;
    }

    public static boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE &&
                fileType <= LAST_VIDEO_FILE_TYPE);
    }
}
