package com.hpplay.sdk.sink.api;

/**
 * The app tells how a redirect ended.
 */
public interface IRedirectAppResultControl {
    void setAppDownloadResult(RedirectBean redirectBean, int result);

    void setAppOpenResult(RedirectBean redirectBean, int result);
}
