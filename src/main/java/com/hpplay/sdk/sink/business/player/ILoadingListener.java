/*
 * Callback for a loading indicator being shown, with source, text and reason, or dismissed.
 */
package com.hpplay.sdk.sink.business.player;

public interface ILoadingListener {
    void onLoadingShow(String from, String text, String reason);

    void onLoadingDismiss();
}
