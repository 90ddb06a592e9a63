package com.hpplay.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The TV's own client-type identifier, such as "TCL-CN-MS848C-P5": TCL TVs give it as the device
 * model of their device token (TCL's device-token provider); other TVs have no such provider, and
 * the type is empty.
 */
public class ClientTypeUtil {
    private static final Uri CONTENT_URI = Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken");

    public static String getClientType(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"devicemodel"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return "";
    }
}
