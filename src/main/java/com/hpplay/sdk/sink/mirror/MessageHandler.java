/*
 * Runs on the main-looper Handler that MirrorSupport creates. It turns start and stop messages
 * posted from engine callback threads into dispatcher start and stop calls, each carrying an
 * OutParameters in message.obj. Stops clear the player references held in MirrorSupport first.
 * Multi-mirror sessions either skip the dispatcher stop or close the business player instead.
 * Returning false leaves each message unmarked as handled.
 */
package com.hpplay.sdk.sink.mirror;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils2;

class MessageHandler implements Handler.Callback {
    final MirrorSupport mirror;

    MessageHandler(MirrorSupport mirror) {
        this.mirror = mirror;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 4: // audio stop
                OutParameters playerInfo = null;
                // The play info is read before stop() because the player reference is dropped
                // right after. From then on the audio render thread discards queued blocks.
                if (mirror.mirrorPlayer != null) {
                    playerInfo = mirror.mirrorPlayer.getPlayInfo();
                    mirror.mirrorPlayer.stop();
                    mirror.mirrorPlayer = null;
                }
                // A multi-mirror audio session only has its player stopped; no dispatchStop is
                // sent for it.
                if (playerInfo != null && playerInfo.isMultiMirror) {
                    break;
                }
                SinkLog.i("MirrorSupport", "WHAT_AUDIO_STOP");
                ProtocolManager.getInstance().protocolServer.getDispatcher().dispatchStop((OutParameters) message.obj);
                break;
            case 3: // video stop
                mirror.playerView = null;
                OutParameters outParameters = (OutParameters) message.obj;
                OutParameters playInfo = BusinessManager.getInstance().getPlayInfo();
                if (playInfo != null && playInfo.isMultiMirror) {
                    SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP in multiMirror " + outParameters.sessionID);
                    // The business player is stopped and closed with code 4, instead of
                    // dispatching a stop, only when the current multi-mirror play uses protocol
                    // 103 and its multi-session id equals the stopping session. Any other session
                    // falls through to dispatchStop.
                    if (playInfo.protocol == 103 &&
                            playInfo.multiSession != null && TextUtils.equals(playInfo.multiSession.sessionId, outParameters.sessionID)) {
                        BusinessManager.getInstance().stopCurrentPlay();
                        BusinessManager.getInstance().closePlayer(4);
                        break;
                    }
                }
                SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP " + outParameters.sessionID);
                ProtocolManager.getInstance().protocolServer.getDispatcher().dispatchStop((OutParameters) message.obj);
                break;
            case 5: // video start
                ProtocolManager.getInstance().protocolServer.getDispatcher().dispatchStart((OutParameters) message.obj);
                // The counter is reset so getByteCount(102) reports only bytes received since this
                // start.
                mirror.videoBytes = 0;
                if (mirror.protocol == 103) {
                    if (SinkUtils2.getAuthorServerType() == 100) {
                        // The toast text depends only on the author server type: 100 and 101 each
                        // have a message, and any other value shows none.
                        Toast.makeText(mirror.appContext, "游密测试环境", Toast.LENGTH_LONG).show();
                    } else if (SinkUtils2.getAuthorServerType() == 101) {
                        Toast.makeText(mirror.appContext, "游密开发环境", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 6: // audio start
                ProtocolManager.getInstance().protocolServer.getDispatcher().dispatchStart((OutParameters) message.obj);
                mirror.audioBytes = 0;
                break;
            case 7: // key frame still missing
                // Message 7 is re-posted by requireKeyFrame every 1000 ms, so key frames keep
                // being requested until onReceiveVideoFrame sets videoStarted.
                if (!mirror.videoStarted) {
                    mirror.requireKeyFrame();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
