/*
 * Passes the finished auth HTTP request to AuthSdkManager.onAuthResult, along with the
 * HttpRequestBuilder given at construction, so the manager handles the response with that builder.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class AuthResultListener implements AsyncHttpRequestListener {

    final private AuthSdkManager mgr;

    final HttpRequestBuilder requestBuilder;

    AuthResultListener(AuthSdkManager mgr, HttpRequestBuilder builder) {
        this.mgr = mgr;
        this.requestBuilder = builder;
    }

    public void onRequestResult(AsyncHttpParameter out) {
        mgr.onAuthResult(out, requestBuilder);
    }
}
