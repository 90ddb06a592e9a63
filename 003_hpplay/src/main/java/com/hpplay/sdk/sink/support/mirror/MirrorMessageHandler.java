/*
 * Handles mirror-session messages posted to an Android Handler, reading and changing state on the
 * shared MirrorSupport. Stop and update events go on to the protocol receiver's dispatcher. Stop
 * messages first tear down the audio player or clear the video view. Update messages reset the
 * matching byte counter. Timeout and offline messages report a stop reason to the session's
 * listener, or show a toast when none is set. Every path returns false, so the Handler's own
 * handleMessage still runs after this callback.
 */
package com.hpplay.sdk.sink.support.mirror;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.BuildInfo;

class MirrorMessageHandler implements Handler.Callback {
    private static final String TAG = "MirrorSupport";
    /**
     * Shared with the owner; this handler writes its mirrorPlayer, basePlayerView and byte
     * counters directly.
     */
    final MirrorSupport mirrorSupport;

    MirrorMessageHandler(MirrorSupport mirrorSupport) {
        this.mirrorSupport = mirrorSupport;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4: // audio stop
                OutParameters audioInfo = null;
                // Play info is read before stop() and before the field is nulled, because after
                // that the player can no longer be reached; with no player, audioInfo stays null
                // and the stop is dispatched.
                if (mirrorSupport.mirrorPlayer != null) {
                    audioInfo = mirrorSupport.mirrorPlayer.getPlayInfo();
                    mirrorSupport.mirrorPlayer.stop();
                    mirrorSupport.mirrorPlayer = null;
                }
                // Audio from a multi-mirror session returns early, with no log and no stop
                // dispatched.
                if (audioInfo != null && audioInfo.isMultiMirror) {
                    return false;
                }
                SinkLog.i(TAG, "WHAT_AUDIO_STOP");
                // msg.obj must be an OutParameters; any other type throws ClassCastException here.
                ProtocolManager.getInstance().receiver.getDispatcher().dispatchStop((OutParameters) msg.obj);
                break;
            case 6:
                ProtocolManager.getInstance().receiver.getDispatcher().dispatchUpdate((OutParameters) msg.obj);
                // The audio byte counter restarts from zero after each update is dispatched.
                mirrorSupport.audioBytes = 0;
                break;
            case 3: // video stop
                OutParameters outParameters = (OutParameters) msg.obj;
                // The view is released only when the stopping session ID equals the stored
                // videoSession; an empty videoSession never matches, and a stop for another
                // session leaves the view in place.
                if (!TextUtils.isEmpty(mirrorSupport.videoSession) && mirrorSupport.videoSession.equals(outParameters.sessionID)) {
                    SinkLog.i(TAG, "WHAT_VIDEO_STOP,set videoPlayer null");
                    mirrorSupport.basePlayerView = null;
                }
                OutParameters playParameters = PlayController.getInstance().getCurrentPlayInfo();
                // In multi-mirror playback with protocol 103, a stop whose ID equals the multi
                // session's ID releases the multi-mirror and stops playback through PlayController
                // instead of dispatching stop; every other case falls through to dispatchStop.
                if (playParameters != null && playParameters.isMultiMirror) {
                    SinkLog.w(TAG, "WHAT_VIDEO_STOP in multiMirror " + outParameters.sessionID);
                    if (playParameters.protocol == 103 && playParameters.multiSession != null && TextUtils.equals(playParameters.multiSession.sessionID, outParameters.sessionID)) {
                        PlayController.getInstance().releaseMultiMirror();
                        PlayController.getInstance().stopPlay(4);
                        break;
                    }
                }
                SinkLog.w(TAG, "WHAT_VIDEO_STOP " + outParameters.sessionID);
                ProtocolManager.getInstance().receiver.getDispatcher().dispatchStop(outParameters);
                break;
            case 5:
                ProtocolManager.getInstance().receiver.getDispatcher().dispatchUpdate((OutParameters) msg.obj);
                // The video byte counter is reset here, just as case 6 resets the audio one.
                mirrorSupport.videoBytes = 0;
                //提示当前测试/开发环境
                if (mirrorSupport.protocol == 103) {
                    // For protocol 103, server environments 100 and 101 each show a long toast
                    // naming the environment, chosen by plugin value 5, 3, 4 or any other; other
                    // environments show nothing.
                    if (BuildInfo.getServerEnv() == 100) {
                        String environmentName = "";
                        if (mirrorSupport.plugin == 5) {
                            environmentName = "腾讯测试环境";
                        } else if (mirrorSupport.plugin == 3) {
                            environmentName = "即构测试环境";
                        } else if (mirrorSupport.plugin == 4) {
                            environmentName = "网易测试环境";
                        } else {
                            environmentName = "游密测试环境";
                        }
                        Toast.makeText(mirrorSupport.appContext, environmentName, Toast.LENGTH_LONG).show();
                    } else if (BuildInfo.getServerEnv() == 101) {
                        String environmentName = "";
                        if (mirrorSupport.plugin == 5) {
                            environmentName = "腾讯开发环境";
                        } else if (mirrorSupport.plugin == 3) {
                            environmentName = "即构开发环境";
                        } else if (mirrorSupport.plugin == 4) {
                            environmentName = "网易开发环境";
                        } else {
                            environmentName = "游密开发环境";
                        }
                        Toast.makeText(mirrorSupport.appContext, environmentName, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 8: // receive data timeout
                // A registered stop-reason listener gets reason 3 in place of the toast; the error
                // listener, if set, is told with code 301 and the current plugin value either way.
                IMirrorStopReasonListener iMirrorStopReasonListener = Session.getInstance().mMirrorStopReasonListener;
                if (null != iMirrorStopReasonListener) {
                    iMirrorStopReasonListener.onMirrorStopReason(3, null);
                } else {
                    Toast.makeText(mirrorSupport.appContext, Resource.getString("mirror_receive_data_timeout"), Toast.LENGTH_LONG).show();
                }
                if (mirrorSupport.errorListener != null) {
                    mirrorSupport.errorListener.onError(null, 301, mirrorSupport.plugin);

                }
                break;
            case 9: // source offline
                SinkLog.i(TAG, "WHAT_SOURCE_OFFLINE");
                // Same listener-or-toast choice as the timeout case, with reason 999 and an empty
                // message, but the error listener is not called.
                IMirrorStopReasonListener listener = Session.getInstance().mMirrorStopReasonListener;
                if (null != listener) {
                    listener.onMirrorStopReason(999, "");
                } else {
                    Toast.makeText(mirrorSupport.appContext, Resource.getString("mirror_source_offline"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
