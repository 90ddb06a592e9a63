/*
 * Callback interface that reports a ProgressView together with a long value.
 */
package com.hpplay.sdk.sink.business.widget;

public interface OnProgressChangeListener {
    void onProgressChanged(ProgressView view, long now);
}
