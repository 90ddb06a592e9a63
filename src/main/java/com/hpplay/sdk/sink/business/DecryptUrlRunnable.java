/*
 * Asks the session's play-info callback to decrypt the play URL, then sends the result to the
 * controller's handler as message 200, where the player is initialized with it.
 */
package com.hpplay.sdk.sink.business;

import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DecryptUrlRunnable implements Runnable {
    final PlayController playController;

    DecryptUrlRunnable(PlayController controller) {
        this.playController = controller;
    }

    public void run() {
        SinkLog.i("PlayController", "initVideoPlayer before decrypt url:" + this.playController.mPlayInfo.getPlayUrl());
        // The decrypted URL is not applied here. It returns through the handler, so the player
        // initialization runs on the handler's thread.
        String decryptedUrl = this.playController.mSession.mIPlayInfoCallBack.onDecryptUrl(this.playController.mPlayInfo.getPlayUrl());
        SinkLog.i("PlayController", "initVideoPlayer after decrypt url:" + decryptedUrl);
        Message message = this.playController.mHandler.obtainMessage();
        message.what = 200;
        message.obj = decryptedUrl;
        // Removing any pending 200 messages first leaves only the newest decrypted URL queued.
        this.playController.mHandler.removeMessages(200);
        this.playController.mHandler.sendMessage(message);
    }
}
