package com.hpplay.sdk.sink.feature;

/**
 * Pages the receiver's http server sends a browser to, set with setOption(393283).
 */
public class CustomSetting {
    public String redirectUrl;
    public String errorUrl;

    @Override
    public String toString() {
        return "CustomSetting{redirectUrl='" + redirectUrl + "', errorUrl='" + errorUrl + "'}";
    }
}
