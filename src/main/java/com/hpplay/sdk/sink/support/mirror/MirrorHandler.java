/*
 * Turns queued mirror lifecycle messages into dispatcher calls, UI teardown, toasts and listener
 * callbacks for the owning MirrorSupport. Messages 3 and 4 stop video and audio, 5 and 6 start
 * them, 8 reports a frame-receive timeout and 9 a source that went offline; other values are
 * ignored. The cases read and write owner fields such as videoSession, basePlayerView,
 * mirrorPlayer and the start times. handleMessage always returns false, so Android's Handler still
 * passes each message to its own handleMessage afterwards.
 */
package com.hpplay.sdk.sink.support.mirror;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;

class MirrorHandler implements Handler.Callback {
    final MirrorSupport owner;

    MirrorHandler(MirrorSupport support) {
        owner = support;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 3:
                OutParameters outParameters = (OutParameters) message.obj;
                // Only a stop for the owner's own video session drops the player view reference; a
                // stop for another session leaves basePlayerView in place.
                if (!TextUtils.isEmpty(owner.videoSession) && owner.videoSession.equals(outParameters.sessionID)) {
                    SinkLog.i("MirrorSupport", "WHAT_VIDEO_STOP,set videoPlayer null");
                    owner.basePlayerView = null;
                }
                OutParameters currentPlayerInfo = UILife.getInstance().getCurrentPlayerInfo();
                if (currentPlayerInfo != null) {
                    if (currentPlayerInfo.isMultiMirror) {
                        SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP in multiMirror " + outParameters.sessionID);
                        // Suppose the current playback is a multi-mirror cloud mirror whose
                        // multi-session id equals the stopped session. Then the whole UI is
                        // finished and marked destroyed, and the break skips the dispatcher stop
                        // below. Every other case falls through to handleStopControl.
                        if (currentPlayerInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR && currentPlayerInfo.multiSession != null && TextUtils.equals(currentPlayerInfo.multiSession.sessionID, outParameters.sessionID)) {
                            UILife.getInstance().finish();
                            UILife.getInstance().setState(UILife.STATE_DESTROYED);
                            break;
                        }
                    }
                }
                SinkLog.w("MirrorSupport", "WHAT_VIDEO_STOP " + outParameters.sessionID);
                BridgeContext.getInstance().bridge.getDispatcher().handleStopControl(outParameters);
                break;
            case 4:
                // Player info is read before stop() and nulling, because once the player is gone
                // the multi-mirror check below would have nothing to read.
                OutParameters stop = owner.mirrorPlayer != null ? owner.mirrorPlayer.getPlayInfo() : null;
                if (owner.mirrorPlayer != null) {
                    owner.mirrorPlayer.stop();
                    owner.mirrorPlayer = null;
                }
                // The stop reaches the dispatcher when there was no player or its info was not
                // multi-mirror. A multi-mirror audio stop only ends the local player.
                if (stop == null || !stop.isMultiMirror) {
                    SinkLog.i("MirrorSupport", "WHAT_AUDIO_STOP");
                    BridgeContext.getInstance().bridge.getDispatcher().handleStopControl((OutParameters) message.obj);
                    break;
                }
                break;
            case 5:
                BridgeContext.getInstance().bridge.getDispatcher().startCast((OutParameters) message.obj);
                owner.videoStartTime = 0;
                if (owner.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
                    // A long toast naming the environment appears only for cloud mirror with auth
                    // domain type 100 or 101. Plugin values 5, 3, 4 and 6 each choose their own
                    // label, and any other value gets a fallback label. Other domain types show
                    // nothing.
                    if (BuUtils.getAuthSDKDomainType() == 100) {
                        String str;
                        Context toastContext = owner.appContext;
                        if (owner.plugin == 5) {
                            str = "腾讯测试环境";
                        } else {
                            if (owner.plugin == 3) {
                                str = "即构测试环境";
                            } else {
                                if (owner.plugin == 4) {
                                    str = "网易测试环境";
                                } else {
                                    if (owner.plugin == 6) {
                                        str = "示例RTC测试环境";
                                    } else {
                                        str = "游密测试环境";
                                    }
                                }
                            }
                        }
                        Toast.makeText(toastContext, str, 1).show();
                        break;
                    } else if (BuUtils.getAuthSDKDomainType() == 101) {
                        String str2;
                        Context toastContext = owner.appContext;
                        if (owner.plugin == 5) {
                            str2 = "腾讯开发环境";
                        } else {
                            if (owner.plugin == 3) {
                                str2 = "即构开发环境";
                            } else {
                                if (owner.plugin == 4) {
                                    str2 = "网易开发环境";
                                } else {
                                    if (owner.plugin == 6) {
                                        str2 = "示例RTC开发环境";
                                    } else {
                                        str2 = "游密开发环境";
                                    }
                                }
                            }
                        }
                        Toast.makeText(toastContext, str2, 1).show();
                        break;
                    }
                }
                break;
            case 6:
                BridgeContext.getInstance().bridge.getDispatcher().startCast((OutParameters) message.obj);
                owner.audioStartTime = 0;
                break;
            case 8:
                IMirrorStopReasonListener stopReasonListener = Session.getInstance().mMirrorStopReasonListener;
                if (stopReasonListener != null) {
                    // A registered stop-reason listener replaces the toast and receives reason 3
                    // with null detail. The error listener, if set, is notified in either case
                    // with code 301 and the plugin value.
                    stopReasonListener.onMirrorStopReason(3, null);
                } else {
                    Toast.makeText(owner.appContext, Resource.getString("mirror_receive_data_timeout"), 1).show();
                }
                SinkLog.online("MirrorSupport", "WHAT_RECEIVE_FRAME_TIME_OUT,roomInfo: " + owner.getRoomInfo());
                if (owner.errorListener != null) {
                    owner.errorListener.onError(null, 301, owner.plugin);
                    break;
                }
                break;
            case 9:
                IMirrorStopReasonListener offlineReasonListener;
                SinkLog.i("MirrorSupport", "WHAT_SOURCE_OFFLINE");
                offlineReasonListener = Session.getInstance().mMirrorStopReasonListener;
                if (offlineReasonListener != null) {
                    // Source offline reports reason 999 to the stop-reason listener, or falls back
                    // to a toast when none is registered.
                    offlineReasonListener.onMirrorStopReason(999, "");
                    break;
                } else {
                    Toast.makeText(owner.appContext, Resource.getString("mirror_source_offline"), 1).show();
                    break;
                }
            default:
                break;
        }
        return false;
    }
}
