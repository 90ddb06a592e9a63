/*
 * Wraps the media type code stored per extension in MimeTypeUtil's table.
 */
package com.hpplay.sdk.sink.util;

class MediaTypeInfo {

    int type;

    MediaTypeInfo(int type) {
        this.type = type;
    }

}
