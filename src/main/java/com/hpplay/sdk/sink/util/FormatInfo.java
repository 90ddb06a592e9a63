/*
 * Holds the integer format code that MimeTypeUtil stores for each extension.
 */
package com.hpplay.sdk.sink.util;

class FormatInfo {
    int type;

    FormatInfo(int type) {
        this.type = type;
    }
}
