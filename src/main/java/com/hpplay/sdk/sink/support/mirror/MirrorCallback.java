/*
 * Routes native mirror events received through ICallback.onCallback to the owning MirrorSupport,
 * to the QualityCollection statistics singleton and to the on-screen quality tip. The numeric
 * callback code picks the target, and arguments are read by position from the values array. Some
 * codes reach into the owner's handler and videoSession, and others trigger its server start or
 * stop notifications. Queries are never answered: onQuery returns null for every parameter.
 */
package com.hpplay.sdk.sink.support.mirror;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

class MirrorCallback implements ICallback {
    final MirrorSupport owner;

    MirrorCallback(MirrorSupport mirrorSupport) {
        this.owner = mirrorSupport;
    }

    @Override
    public void onCallback(CallbackParameter callbackParameter) {
        int i = callbackParameter.callback;
        Object[] objArr = callbackParameter.values;
        int firstValue;
        int secondValue;
        switch (i) {
            case 30000:
                // Each case casts values by position, so a value of the wrong type or a short
                // array throws ClassCastException or ArrayIndexOutOfBoundsException out of
                // onCallback. Only codes 30010, 30011 and 30012 catch and log such failures.
                this.owner.onError((Integer) objArr[0]);
                break;
            case 30001:
                this.owner.onVideoStart((String) objArr[0]);
                break;
            case 30002:
                // Audio start carries two optional integers in slots 1 and 2. With fewer than
                // three values both default to 0, so {session} becomes onAudioStart(session, 0,
                // 0).
                if (objArr.length >= 3) {
                    firstValue = ((Integer) objArr[1]).intValue();
                    secondValue = ((Integer) objArr[2]).intValue();
                } else {
                    secondValue = 0;
                    firstValue = 0;
                }
                this.owner.onAudioStart((String) objArr[0], firstValue, secondValue);
                break;
            case 30003:
                this.owner.onReceiveVideoFrame(objArr);
                break;
            case 30004:
                this.owner.onReceiveAudioFrame((String) objArr[0], (byte[]) objArr[1]);
                break;
            case 30005:
                this.owner.onVideoStop((String) objArr[0]);
                break;
            case 30006:
                this.owner.onAudioStop((String) objArr[0]);
                break;
            case 30007:
                SinkLog.online("MirrorSupport", "SERVER_START");
                this.owner.notifyServerStart();
                break;
            case 30008:
                SinkLog.online("MirrorSupport", "SERVER_STOP");
                this.owner.notifyServerStop();
                break;
            case 30009:
                QualityCollection.getInstance().setJoinRoomTime((Long) objArr[0]);
                break;
            case 30010:
                // The four statistics are set in order. If one cast fails, the earlier setters
                // have already taken effect, the later ones are skipped, and the exception is only
                // logged.
                try {
                    QualityCollection.getInstance().setReceiveFps((Long) objArr[0]);
                    QualityCollection.getInstance().setPullStreamRtt((Long) objArr[1]);
                    QualityCollection.getInstance().setNetDownloadLoss((Double) objArr[2]);
                    QualityCollection.getInstance().setReceiveRate((Integer) objArr[3]);
                    break;
                } catch (Exception e) {
                    SinkLog.w("MirrorSupport", e);
                    break;
                }
            case 30011:
            case 30012:
                try {
                    firstValue = ((Integer) objArr[0]).intValue();
                    // Code 30012 stores the push quality and shows the source tip with -1 as its
                    // second argument. Code 30011 stores the pull quality and shows the
                    // own-quality tip.
                    if (30012 == i) {
                        QualityCollection.getInstance().setPushVideoQuality(firstValue);
                    } else {
                        QualityCollection.getInstance().setPullVideoQuality(firstValue);
                    }
                    PlayController playController = UILife.getInstance().getPlayController();
                    // The tip appears only while a play controller with a tip view exists; the
                    // quality value is stored either way.
                    if (!(playController == null || playController.getMirrorTipView() == null)) {
                        MirrorTipView mirrorTipView = playController.getMirrorTipView();
                        if (30011 == i) {
                            mirrorTipView.showOwnQualityTip(firstValue);
                            break;
                        } else {
                            mirrorTipView.showSourceQualityTip(firstValue, -1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w("MirrorSupport", e);
                    break;
                }
                break;
            case 30013:
                if (this.owner.handler != null) {
                    // Removing any pending message 9 before sending a new one collapses repeated
                    // events into one queued source-offline message, which MirrorHandler turns
                    // into a single toast or listener call.
                    this.owner.handler.removeMessages(9);
                    this.owner.handler.sendEmptyMessage(9);
                    break;
                }
                break;
            case 30014:
                CloudMirrorEntrance.setMailType(this.owner.videoSession, true);
                break;
            default:
                break;
        }
    }

    @Override
    public Object onQuery(QueryParameter queryParameter) {
        return null;
    }
}
