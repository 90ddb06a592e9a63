package com.hpplay.sdk.sink.api;

/**
 * Asks the app to open a cast in another app; true when the app takes it.
 */
public interface IRedirectListener {
    boolean onNotifyPlay(RedirectBean redirectBean);

    boolean onNotifyDownloadApp(RedirectBean redirectBean);
}
