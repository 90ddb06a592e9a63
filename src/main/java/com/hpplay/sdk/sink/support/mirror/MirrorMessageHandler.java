/*
 * Handles mirror lifecycle messages for a MirrorSupport, acting on the owner's player fields and
 * start times and passing start and stop requests to the ProtocolManager dispatcher. Stop messages
 * (what 4 for audio, 3 for video) release the owner's player state and then normally ask the
 * dispatcher to stop; in some multi-mirror cases only the local part is torn down. Start messages
 * (5 and 6) start casting and zero the matching start time. What 8 and 9 report a frame timeout
 * and an offline source, to the session's stop-reason listener when one is set and otherwise as a
 * toast. Every branch returns false, so the Handler's own handleMessage also runs.
 */
package com.hpplay.sdk.sink.support.mirror;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;

class MirrorMessageHandler implements Handler.Callback {
    final MirrorSupport owner;

    MirrorMessageHandler(MirrorSupport mirrorSupport) {
        owner = mirrorSupport;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 4:
                // Play info is read before stop() because the player is discarded right after.
                // With no audio player, param stays null and the stop always goes to the
                // dispatcher.
                OutParameters param = null;
                if (null != owner.audioPlayer) {
                    param = owner.audioPlayer.getPlayInfo();
                    owner.audioPlayer.stop();
                    owner.audioPlayer = null;
                }
                //小多屏的时候不能走这里操作ProtocolManager
                if (param != null && param.isMultiMirror) {
                    return false;
                }
                SinkLog.i("MirrorSupport", "WHAT_AUDIO_STOP");
                // Stops with msg.obj, not with the player's play info, so the sender must put the
                // session's OutParameters in the message.
                ProtocolManager.getInstance().controller.getDispatcher().handleStopControl((OutParameters) msg.obj);
                break;
            case 3:
                OutParameters outParameters = (OutParameters) msg.obj;

                // Only drops videoPlayer when the stopping session is the one being tracked; a
                // stop for another session leaves the current player in place.
                if (!TextUtils.isEmpty(owner.videoSessionId) && owner.videoSessionId.equals(outParameters.sessionID)) {
                    SinkLog.i("MirrorSupport", "WHAT_VIDEO_STOP,set videoPlayer null");
                    owner.videoPlayer = null;
                }
                OutParameters uiLifePlayerInfo = UILife.getInstance().getCurrentPlayerInfo();
                //小多屏，只处理自己的
                if (uiLifePlayerInfo != null && uiLifePlayerInfo.isMultiMirror) {
                    SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP in multiMirror " + outParameters.sessionID);
                    // A cloud-mirror multi-mirror session stopping its own window finishes the UI
                    // directly and skips handleStopControl. Other multi-mirror stops fall through
                    // to the normal stop below.
                    if (uiLifePlayerInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                            && null != uiLifePlayerInfo.multiSession
                            && TextUtils.equals(uiLifePlayerInfo.multiSession.sessionId, outParameters.sessionID)) {
                        UILife.getInstance().finish();
                        UILife.getInstance().setState(UILife.STATE_DESTROYED);
                        return false;
                    }
                }
                SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP " + outParameters.sessionID);
                ProtocolManager.getInstance().controller.getDispatcher().handleStopControl(outParameters);
                break;
            case 5:
                OutParameters startOutParameters = (OutParameters) msg.obj;
                ProtocolManager.getInstance().controller.getDispatcher().startCast(startOutParameters);
                owner.videoStartTime = 0;

                //非正式环境时提示当前的RTC环境
                if (owner.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
                    // Only domain types 100 and 101 show a toast, and each picks its label from
                    // rtcType. rtcType values other than 3, 4, 5 and 6 keep the default label.
                    if (BuUtils.getAuthSDKDomainType() == 100) {
                        String text = "游密测试环境";
                        if (owner.rtcType == 5) {
                            text = "腾讯测试环境";
                        } else if (owner.rtcType == 3) {
                            text = "即构测试环境";
                        } else if (owner.rtcType == 4) {
                            text = "网易测试环境";
                        } else if (owner.rtcType == 6) {
                            text = "乐播RTC测试环境";
                        }
                        Toast.makeText(owner.context, text, Toast.LENGTH_LONG).show();
                    } else if (BuUtils.getAuthSDKDomainType() == 101) {
                        String text = "游密开发环境";
                        if (owner.rtcType == 5) {
                            text = "腾讯开发环境";
                        } else if (owner.rtcType == 3) {
                            text = "即构开发环境";
                        } else if (owner.rtcType == 4) {
                            text = "网易开发环境";
                        } else if (owner.rtcType == 6) {
                            text = "乐播RTC开发环境";
                        }
                        Toast.makeText(owner.context, text, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 6:
                OutParameters startAudioParam = (OutParameters) msg.obj;
                ProtocolManager.getInstance().controller.getDispatcher().startCast(startAudioParam);
                owner.audioStartTime = 0;
                break;
            case 8:
                IMirrorStopReasonListener mirrorStopReasonListener = Session.getInstance().mMirrorStopReasonListener;
                if (mirrorStopReasonListener != null) {
                    // Reason code 3 goes to the listener instead of the toast. The log line and
                    // the onError(301) report below run in both cases.
                    mirrorStopReasonListener.onMirrorStopReason(3, null);
                } else {
                    Toast.makeText(owner.context, Resource.getString("mirror_receive_data_timeout"), Toast.LENGTH_LONG).show();
                }
                SinkLog.online("MirrorSupport", "WHAT_RECEIVE_FRAME_TIME_OUT,roomInfo: " + owner.getRoomInfo());
                if (owner.mirrorListener != null) {
                    owner.mirrorListener.onError(null, 301, owner.rtcType);
                }
                break;
            case 9:
                SinkLog.i("MirrorSupport", "WHAT_SOURCE_OFFLINE");
                IMirrorStopReasonListener m = Session.getInstance().mMirrorStopReasonListener;
                if (m != null) {
                    m.onMirrorStopReason(999, "");
                } else {
                    Toast.makeText(owner.context, Resource.getString("mirror_source_offline"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }
        return false;
    }
}
