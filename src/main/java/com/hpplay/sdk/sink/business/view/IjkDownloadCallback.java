/*
 * Callback told when the library download ends, receiving the downloader's numeric result type.
 */
package com.hpplay.sdk.sink.business.view;

public interface IjkDownloadCallback {
    public void onDownloadFinish(int result);
}
