/*
 * Stateless static lookups that turn raw int codes from screen mirroring and media playback into
 * nine-digit string codes. formatMirrorError mostly writes the input after the prefix "100102",
 * with a few remapped values and an Android-version-dependent fallback. formatVideoError maps
 * player framework errors to "100103" codes, and hands the -10000 case to getIJKErrorByExtra so
 * the second argument picks the code. formatMirrorInfo covers only a small set of codes and
 * returns null for all others.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;

/**
 * 录屏/推屏的错误码描述
 */
public class ErrorFormat {
    /**
     * 格式化录屏的错误码
     */
    public static String formatMirrorError(int error) {
        // Most cases follow the pattern "100102" plus the code padded to three digits, e.g. 21
        // gives "100102021" and 81 gives "100102081".
        String errorCode;
        switch (error) {
            case 81:
                errorCode = "100102081";
                break;
            case 82:
                errorCode = "100102082";
                break;
            case 101:
                errorCode = "100102101";
                break;
            // 301 and 400 break the pattern: they map to "100102006" and "100102004", not to the
            // digits of the input.
            case 301:
                errorCode = "100102006";
                break;
            case 400:
                errorCode = "100102004";
                break;
            // 20002 gets the playback prefix "100103" and yields "100103320", the same string
            // formatVideoError returns for 8193.
            case 20002:
                errorCode = "100103320";
                break;
            case 21:
                errorCode = "100102021";
                break;
            case 22:
                errorCode = "100102022";
                break;
            case 23:
                errorCode = "100102023";
                break;
            case 24:
                errorCode = "100102024";
                break;
            case 25:
                errorCode = "100102025";
                break;
            case 26:
                errorCode = "100102026";
                break;
            case 27:
                errorCode = "100102027";
                break;
            case 28:
                errorCode = "100102028";
                break;
            case 29:
                errorCode = "100102029";
                break;
            case 41:
                errorCode = "100102041";
                break;
            case 42:
                errorCode = "100102042";
                break;
            case 43:
                errorCode = "100102043";
                break;
            case 44:
                errorCode = "100102044";
                break;
            case 61:
                errorCode = "100102061";
                break;
            case 62:
                errorCode = "100102062";
                break;
            case 63:
                errorCode = "100102063";
                break;
            // Unlisted codes depend on the device API level: SDK_INT 15 gives "100102002", 16 to
            // 18 give "100102003", and 19 or higher gives "100102001".
            default:
                if (Build.VERSION.SDK_INT < 16) {
                    errorCode = "100102002";
                } else if (Build.VERSION.SDK_INT < 19) {
                    errorCode = "100102003";
                } else {
                    errorCode = "100102001";
                }
                break;
        }
        return errorCode;
    }

    /**
     * 格式化播放错误信息
     */
    public static String formatVideoError(int framework_err, int ijkErrorExtra, boolean needReconnect) {
        // Only two cases read beyond framework_err: -110 reads needReconnect and -10000 reads
        // ijkErrorExtra; every other case ignores both.
        String errorCode;
        switch (framework_err) {
            case 1:
                errorCode = "100103301";
                break;
            case 100:
                //服务未启动,死机了
                errorCode = "100103302";
                break;
            case 200:
                errorCode = "100103303";
                break;
            case 1003:
                errorCode = "100103003";
                break;
            case 8193:
                errorCode = "100103320";
                break;
            // needReconnect true gives "100103005", false gives "100103307", so one framework
            // error reports two different codes.
            case -110:
                errorCode = needReconnect ? "100103005" : "100103307";
                break;
            case -1004:
                errorCode = "100103304";
                break;
            case -1007:
                errorCode = "100103305";
                break;
            case -1010:
                errorCode = "100103306";
                break;
            // ijkErrorExtra matters only here; for example (-10000, 3, false) yields "100103311".
            case -10000:
                //由底层的ijkErrorExtra决定
                errorCode = getIJKErrorByExtra(ijkErrorExtra);
                break;
            // Any unlisted framework_err, including 0, falls back to "100103001".
            default:
                errorCode = "100103001";
                break;
        }
        return errorCode;
    }

    /**
     * Extras 0 through 8 map to "100103" followed by 308 + extra, e.g. 8 gives "100103316";
     * negatives and values of 9 or more give "100103300".
     */
    private static String getIJKErrorByExtra(int ijkErrorExtra) {
        String errorCode;
        switch (ijkErrorExtra) {
            case 0:
                errorCode = "100103308";
                break;
            case 1:
                errorCode = "100103309";
                break;
            case 2:
                errorCode = "100103310";
                break;
            case 3:
                errorCode = "100103311";
                break;
            case 4:
                errorCode = "100103312";
                break;
            case 5:
                errorCode = "100103313";
                break;
            case 6:
                errorCode = "100103314";
                break;
            case 7:
                errorCode = "100103315";
                break;
            case 8:
                errorCode = "100103316";
                break;
            default:
                errorCode = "100103300";
                break;
        }
        return errorCode;
    }

    /**
     * 格式化录屏的信息代码
     */
    public static String formatMirrorInfo(int i) {
        // Returns null for anything other than 22, 23, 24, 25, 61, 81 and 800, so callers must
        // handle null. The six shared codes produce the same strings as formatMirrorError, while
        // 800 exists only here.
        switch (i) {
            case 22:
                return "100102022";
            case 23:
                return "100102023";
            case 24:
                return "100102024";
            case 25:
                return "100102025";
            case 61:
                return "100102061";
            case 81:
                return "100102081";
            case 800:
                return "100102800";
        }
        return null;
    }
}
