/*
 * Runs the wrapper's handler messages. Message 1 destroys a UI session whose key is taken from
 * message.obj. Message 2 stops the current player and restarts the music player with the given
 * parameters. Message 3 starts the player with arg1 as a flag. Message 4 saves mirror end data.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;

class MessageHandlerCallback implements Handler.Callback {
    final AudioPlayerWrapper wrapper;

    MessageHandlerCallback(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // message.obj must be non-null, because toString() is called on it.
                UISession.getInstance().destroyWithKey(message.obj.toString());
                break;
            case 2:
                this.wrapper.stopPlayer();
                // The stop runs first, so the restart never overlaps the old player. The true flag
                // separates this path from the retry path, which passes false.
                AudioPlayerWrapper.startMusicPlayer(this.wrapper, (OutParameters)message.obj, true);
                break;
            case 3:
                // The flag arrives as arg1: 1 means true and anything else false.
                AudioPlayerWrapper.startLelinkPlayer(this.wrapper, (OutParameters)message.obj, message.arg1 == 1);
                break;
            case 4:
                // while playing, save mirror end data again every minute
                if (this.wrapper.playInfo != null && !this.wrapper.isStop) {
                    CloudDataReport.getInstance().saveMirrorEndData(this.wrapper.playInfo);
                    Message next = this.wrapper.handler.obtainMessage();
                    // Re-queues itself, which makes a loop that ends once isStop is set or
                    // playInfo is cleared.
                    next.what = 4;
                    this.wrapper.handler.sendMessageDelayed(next, 60000L);
                }
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
