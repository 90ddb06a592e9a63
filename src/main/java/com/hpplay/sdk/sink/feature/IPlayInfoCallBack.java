package com.hpplay.sdk.sink.feature;

public interface IPlayInfoCallBack {
    /**
     * @return the url to play
     */
    String onDecryptUrl(String url);
}
