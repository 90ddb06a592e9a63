package com.hpplay.sdk.sink.player.videocache.file;

import android.text.TextUtils;

import com.hpplay.sdk.sink.player.videocache.ProxyCacheUtils;

/**
 * Implementation of {@link FileNameGenerator} that uses name of file as MD5 hash of url. Extension of file is saved.
 *
 */
public class Md5FileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    /**
     * The name is the MD5 of the full url, plus the url's extension when it has one, so different
     * urls get different files.
     */
    @Override
    public String generate(String url) {
        String extension = this.getFileExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * Returns "" when there is no dot after the last slash, or when more than four characters
     * follow that dot.
     */
    private String getFileExtension(String url) {
        int dotIndex = url.lastIndexOf(46);
        int slashIndex = url.lastIndexOf(47);
        String ext = "";
        // 46 and 47 are the char codes of '.' and '/'. For "a/v.mp4" (length 7, dot at 3), 3 + 6 >
        // 7 holds, giving "mp4". For "a/v.mp4?x=1" the tail is too long, giving "".
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            ext = url.substring(dotIndex + 1, url.length());
        }

        return ext;
    }
}
