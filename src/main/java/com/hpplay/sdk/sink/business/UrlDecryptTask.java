/*
 * Asks the decrypt callback for a usable play URL and posts the result as message 200, which
 * PlayHandlerCallback applies. Any older pending 200 is removed first, so only the latest result
 * arrives.
 */
package com.hpplay.sdk.sink.business;

import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UrlDecryptTask implements Runnable {
    final PlayController owner;

    UrlDecryptTask(PlayController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SinkLog.i("PlayController", "initVideoPlayer before decrypt url:" + owner.playInfo.getPlayUrl());
        String url = owner.callbacks.mIPlayInfoCallBack.onDecryptUrl(owner.playInfo.getPlayUrl());
        SinkLog.i("PlayController", "initVideoPlayer after decrypt url");
        Message urlMsg = owner.handler.obtainMessage();
        urlMsg.what = 200;
        urlMsg.obj = url;
        owner.handler.removeMessages(200);
        owner.handler.sendMessage(urlMsg);
    }
}
