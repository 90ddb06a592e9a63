package com.hpplay.common.asyncmanager;

/**
 * Hears how a download ends and, if it overrides onDownloadUpdate, how far it has got.
 */
public abstract class AsyncFileRequestListener {

    public abstract void onDownloadFinish(AsyncFileParameter parameter);

    /** Progress in bytes; total is -1 when the server gives no length. Listeners may ignore it. */
    public void onDownloadUpdate(long current, long total) {
    }
}
