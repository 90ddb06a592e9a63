/*
 * PhotoImageView's Handler callback only logs each message code and returns false, so the
 * Handler's own handleMessage still processes the message.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PhotoHandlerCallback implements Handler.Callback {
    final PhotoImageView photoView;

    PhotoHandlerCallback(PhotoImageView view) {
        photoView = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("PhotoImageView", "handleMessage: " + msg.what);
        return false;
    }
}
