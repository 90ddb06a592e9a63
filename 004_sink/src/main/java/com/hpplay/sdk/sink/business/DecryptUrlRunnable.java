/*
 * Runs the decrypt callback on the current play URL, then posts the result to the controller's
 * handler as message 200, the URL-decrypted message.
 */
package com.hpplay.sdk.sink.business;

import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DecryptUrlRunnable implements Runnable {

    final PlayController controller;

    DecryptUrlRunnable(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SinkLog.i("PlayController", "initVideoPlayer before decrypt url:" + controller.mPlayInfo.getPlayUrl());
        String url = controller.mStore.playInfoCallBack.onDecryptUrl(controller.mPlayInfo.getPlayUrl());
        SinkLog.i("PlayController", "initVideoPlayer after decrypt url:" + url);
        Message message = controller.mHandler.obtainMessage();
        message.what = 200; // url 解密完成
        message.obj = url;
        // Pending 200 messages are removed first, so if this runs more than once only the newest
        // decrypted URL is delivered.
        controller.mHandler.removeMessages(200);
        controller.mHandler.sendMessage(message);
    }
}
