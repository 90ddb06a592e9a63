/*
 * Single-method callback interface whose onWebViewFinished takes no arguments and returns nothing.
 */
package com.hpplay.sdk.sink.business.view;

public interface WebViewFinishListener {
    public void onWebViewFinished();
}
