/*
 * Keeps a USB mirror server running through a UsbMirrorProxy that is created once with the
 * singleton. The public startServer records the context and library path, then the no-arg
 * startServer asks the proxy to start with the device capabilities. Any non-zero result schedules
 * another attempt three seconds later on a main-thread handler, up to a retry limit. stopServer
 * cancels any pending retry before stopping the proxy.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;

public class UsbEntrance {
    private final String TAG = "UsbEntrance";
    private UsbMirrorProxy mUsbMirrorProxy = null;
    private static UsbEntrance sInstance;
    private Context mContext = null;
    private String mLibPath = null;
    public final static int DIRECTION_RIGHT = 7;
    public final static int DIRECTION_BOTTOM = 3;
    public final static int DIRECTION_LEFT = 4;
    public final static int DIRECTION_TOP = 0;
    private final long RESTART_INTERVAL = 3 * 1000; //错误后，3秒后重启
    private final static int WHAT_RESTART = 1;
    private int mErrorRetryCount = 0;
    private final int MAX_ERROR_RETRY = 30; //最大重试次数

    /**
     * The handler runs on the main looper, so scheduled restarts call startServer on the main
     * thread whichever thread failed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESTART:
                    SinkLog.i(TAG, "restart by error");
                    startServer();
                    break;
            }
            return false;
        }
    });

    private UsbEntrance() {
        mUsbMirrorProxy = new UsbMirrorProxy();
    }

    /**
     * initInstance must run before getInstance, which returns null until then and again after
     * releaseInstance.
     */
    public static synchronized UsbEntrance initInstance() {
        if (sInstance == null) {
            sInstance = new UsbEntrance();
        }
        return sInstance;
    }

    public static UsbEntrance getInstance() {
        return sInstance;
    }


    public int startServer(Context context, String libPath) {
        if (mUsbMirrorProxy == null) {
            return -1;
        }
        mContext = context;
        mLibPath = libPath;
        startServer();
        return 0;
    }

    final void startServer() {
        // Returns silently until the public startServer has stored a context and a non-empty
        // library path.
        if (mUsbMirrorProxy == null || mContext == null || TextUtils.isEmpty(mLibPath)) {
            return;
        }
        int ret = mUsbMirrorProxy.startServer(mContext, mLibPath, DeviceCapability.getCapabilities());
        if (ret != 0) {
            retryLater();
        }
    }

    /**
     * Removing before sending keeps at most one restart pending. The count rises by one per
     * scheduled retry; once it reaches 30, the next failure schedules nothing and resets the count
     * to 0, so a later failure starts a new series.
     */
    private void retryLater() {
        if (mErrorRetryCount < MAX_ERROR_RETRY) {
            SinkLog.i(TAG, "retry later mErrorRetryCount:" + mErrorRetryCount);
            mErrorRetryCount++;
            mHandler.removeMessages(WHAT_RESTART);
            mHandler.sendEmptyMessageDelayed(WHAT_RESTART, RESTART_INTERVAL);
        } else {
            //超过最大重试次数，计数清零
            mErrorRetryCount = 0;
        }
    }


    /**
     * No null check is made; the proxy is created in the constructor and nothing shown clears it.
     */
    public boolean isSurfaceView() {
        return mUsbMirrorProxy.isSurfaceView();
    }


    public void stopRecord(String sessionId, int mimeType) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopRecord(sessionId, mimeType);
        }
    }


    public void stopServer(Context context){
        // The pending restart is removed first so the handler does not start the server again
        // after it was stopped.
        if (mHandler != null && mHandler.hasMessages(WHAT_RESTART)) {
            mHandler.removeMessages(WHAT_RESTART);
        }
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopServer(context);
        }
    }



    public static void releaseInstance() {
        sInstance = null;
    }

}
