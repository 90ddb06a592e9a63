/*
 * Forwards each recognition state message it receives through IRecognitionCallback to
 * listenerNotice on the RecognitionLayout it holds.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.feature.IRecognitionCallback;

class RecognitionCallbackAdapter implements IRecognitionCallback {
    final RecognitionLayout layout;

    RecognitionCallbackAdapter(RecognitionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRecognitionState(String msg) {
        layout.listenerNotice(msg);
    }
}
