package com.hpplay.sdk.sink.api;

/**
 * Progress of a library download.
 */
public interface IOutSideSoDownloadListener {
    void onDownloadUpdate(long current, long total);

    void onDownloadResult(int result, int errorCode, String resultMsg);
}
