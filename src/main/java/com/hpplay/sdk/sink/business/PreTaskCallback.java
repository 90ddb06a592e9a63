/*
 * Handles the play-timeout message PreTaskController posts: message 1 carries the task key, and
 * when it fires the cast handler is told to stop that key. A null key is logged and ignored, and
 * returning false lets the Handler's own handling run.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreTaskCallback implements Handler.Callback {

   final PreTaskController controller;

    PreTaskCallback(PreTaskController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: // 播放超时
                if (message.obj == null) {
                    SinkLog.w("EPControl", "handleMessage invalid msg obj");
                    break;
                }
                SinkLog.i("EPControl", "handleMessage here");
                String key = message.obj.toString();
                if (controller.protocol != null && controller.protocol.castHandler != null) {
                    controller.protocol.castHandler.stop(key, true);
                }
                break;
        }
        return false;
    }
}
