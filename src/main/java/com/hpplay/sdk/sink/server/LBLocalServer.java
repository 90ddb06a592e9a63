/*
 * Lazily created singleton whose createLocalRequest only logs the URL and whose
 * destroyLocalRequest does nothing, so callers must handle a null LBRequest.
 */
package com.hpplay.sdk.sink.server;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
 * 本地服务端的假实现，createLocalRequest 始终返回 null
 */
public class LBLocalServer {
    private static final String TAG = "LBLocalServer";

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LBLocalServer getInstance() {
        if (sInstance == null) {
            sInstance = new LBLocalServer();
        }

        return sInstance;
    }

    private static LBLocalServer sInstance;

    private LBLocalServer() {

    }


    public LBRequest createLocalRequest(String url) {
        SinkLog.i(TAG, "createLocalRequest:" + url);

        return null;
    }

    public void destroyLocalRequest(LBRequest lbRequest) {


    }
}
