/*
 * USB mirror backend that UsbEntrance calls: startServer returns -1, which UsbEntrance treats as
 * failure; isSurfaceView returns true; stopRecord and stopServer take no action.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;

public class UsbMirrorProxy {
    private static final String TAG = "UsbMirrorProxy";

    public int startServer(Context context, String libPath, boolean isSupportUsb4K) {
        return -1;
    }

    public boolean isSurfaceView() {
        return true;
    }

    public void stopRecord(String sessionId, int expose) {

    }

    public void stopServer(Context context) {

    }
}
