/*
 * Turns the numbered callbacks that the mirror plugin raises through ICallback into work on the
 * owning MirrorSupport, on the QualityCollector singleton and on the tip view of the current
 * player. Each callback code selects one branch. The values array carries that branch's arguments
 * in fixed positions, cast to the types the branch expects. Stream start, frame, stop, error and
 * server events go to MirrorSupport. Quality figures and the join-room time go to
 * QualityCollector, and tip codes set text on the MirrorTipView of the current PlayController.
 * Queries from the plugin are answered with null.
 */
package com.hpplay.sdk.sink.support.mirror;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.cloud.QualityCollector;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

class MirrorCallback implements ICallback {

    /**
     * Support that receives the dispatched events; MirrorSupport creates this callback with itself
     * and registers it through setCallback in its constructor.
     */
    final MirrorSupport mirrorSupport;

    MirrorCallback(MirrorSupport mirrorSupport) {
        this.mirrorSupport = mirrorSupport;
    }

    @Override
    public void onCallback(CallbackParameter callbackParameter) {
        // Codes 30000 to 30008 are matched as literals and the higher ones through MirrorSupport
        // constants; a code with no case is ignored.
        int callback = callbackParameter.callback;
        Object values[] = callbackParameter.values;
        switch (callback) {
            case 30000:
                // values[0] is unboxed as an Integer; unlike the quality and tip branches there is
                // no try here, so a value of another type throws ClassCastException out of
                // onCallback.
                mirrorSupport.onError((int) values[0]);
                break;

            case 30001:
                mirrorSupport.onVideoStart((String) values[0]);
                break;

            case 30002:
                mirrorSupport.onAudioStart((String) values[0]);
                break;

            case 30003:
                // The whole array is handed on: session id, frame ByteBuffer, pts and an optional
                // packed size value.
                mirrorSupport.onReceiveVideoFrame(values);
                break;

            case 30004:
                mirrorSupport.onReceiveAudioFrame((String) values[0], (byte[]) values[1]);
                break;

            case 30005:
                mirrorSupport.onVideoStop((String) values[0]);
                break;

            case 30006:
                mirrorSupport.onAudioStop((String) values[0]);
                break;

            case 30007:
                SinkLog.i("MirrorSupport", "SERVER_START");
                mirrorSupport.notifyServerStart();
                break;

            case 30008:
                SinkLog.i("MirrorSupport", "SERVER_STOP");
                mirrorSupport.notifyServerStop();
                break;

            case MirrorSupport.CALLBACK_BITRATE:
                // The value that arrives under the bitrate code is stored as the join-room time,
                // as a Long in values[0].
                QualityCollector.getInstance().setJoinRoomTime((long) values[0]);
                break;
            case MirrorSupport.CALLBACK_QUALITY:
                // Four figures in fixed positions: fps and RTT as Long, loss as Double and rate as
                // Integer. A wrong type or a short array is only logged, and figures set before
                // the failing one stay set.
                try {
                    QualityCollector.getInstance().setReceiveVideoFps((long) values[0]);
                    QualityCollector.getInstance().setPullRtcRtt((long) values[1]);
                    QualityCollector.getInstance().setNetDownloadLoss((double) values[2]);
                    QualityCollector.getInstance().setReceiveVideoRate((int) values[3]);
                } catch (Exception e) {
                    SinkLog.w("MirrorSupport", e);
                }
                break;
            case MirrorSupport.CALLBACK_VIDEO_TIP:
            case MirrorSupport.CALLBACK_PUSH_VIDEO_TIP:
                try {
                    int videoTipType = (int) values[0];
                    // Any tip type other than RESULT_QUALITY_BAD leaves the text empty; for
                    // example type 0 (RESULT_OK) passes an empty string on to the tip view.
                    String videoTip = "";
                    if (MirrorSupport.RESULT_QUALITY_BAD == videoTipType) {
                        if (MirrorSupport.CALLBACK_PUSH_VIDEO_TIP == callback) {
                            videoTip = Resource.getString("push_mirror_video_quality_bad");

                        } else {
                            videoTip = Resource.getString("mirror_video_quality_bad");
                        }
                    }
                    PlayController controller = UISession.getInstance().getPlayController();
                    if (controller != null && controller.getMirrorTipView() != null) {
                        MirrorTipView mirrorTipView = controller.getMirrorTipView();
                        // The plain video tip becomes the default pin text, while the push tip is
                        // set as override text with -1 as its second argument.
                        if (MirrorSupport.CALLBACK_VIDEO_TIP == callback) {
                            mirrorTipView.setDefaultPinText(videoTip);
                        } else {
                            mirrorTipView.setOverrideText(videoTip, -1);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w("MirrorSupport", e);
                }
                break;
            case MirrorSupport.CALLBACK_FRAME_TIMEOUT:
                // 9: frame timeout message of the support's handler
                if (mirrorSupport.handler != null) {
                    // Removing before sending keeps at most one timeout message queued, even when
                    // the plugin reports the timeout several times in a row.
                    mirrorSupport.handler.removeMessages(9);
                    mirrorSupport.handler.sendEmptyMessage(9);
                }
                break;
            case MirrorSupport.CALLBACK_MAIL_TYPE:
                // Marks the support's current video session in the cloud mirror entrance with the
                // flag true.
                CloudMirrorEntrance.setMailType(mirrorSupport.videoSession, true);
                break;
        }
    }

    @Override
    public Object onQuery(QueryParameter queryParameter) {
        // No query is answered by this callback.
        return null;
    }
}
