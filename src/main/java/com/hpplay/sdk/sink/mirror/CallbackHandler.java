/*
 * Routes numeric event codes from the mirror engine to MirrorSupport or to the room status
 * listener held by YoumeEntrance. Codes 30000 to 30008 read fixed slots of values without a length
 * check. Codes 40001 to 40003 first check that the listener exists and that enough values are
 * present; otherwise the event is dropped. Unlisted codes fall through the switch and nothing
 * happens.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

class CallbackHandler implements ICallback {
    final MirrorSupport mirror;

    CallbackHandler(MirrorSupport mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onCallback(CallbackParameter callbackParameter) {
        int callback = callbackParameter.callback;
        Object[] values = callbackParameter.values;
        switch (callback) {
            case 30000:
                // values[0] is unboxed to int here, so a null or non-Integer first slot throws
                // inside the callback.
                mirror.onError((Integer) values[0]);
                break;
            case 30001:
                mirror.onVideoStart((String) values[0]);
                break;
            case 30002:
                mirror.onAudioStart((String) values[0]);
                break;
            case 30003:
                // The whole array is passed on because a video frame carries three or four values:
                // session id, bytes, a Long timestamp and an optional packed Integer type.
                mirror.onReceiveVideoFrame(values);
                break;
            case 30004:
                mirror.onReceiveAudioFrame((String) values[0], (byte[]) values[1]);
                break;
            case 30005:
                mirror.onVideoStop((String) values[0]);
                break;
            case 30006:
                mirror.onAudioStop((String) values[0]);
                break;
            case 30007:
                SinkLog.i("MirrorSupport", "SERVER_START");
                mirror.notifyServerStart();
                break;
            case 30008:
                SinkLog.i("MirrorSupport", "SERVER_STOP");
                mirror.notifyServerStop();
                break;
            case 40001:
                if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null && values.length >= 1) {
                    YoumeEntrance.getInstance().getRoomStatusListener().onMemberChange((String) values[0]);
                }
                break;
            case 40002:
                // onMicStatus needs two values, a member id string and a Boolean, so this case
                // requires a length of at least 2, while the other room events need only one.
                if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null && values.length >= 2) {
                    YoumeEntrance.getInstance().getRoomStatusListener().onMicStatus((String) values[0], (Boolean) values[1]);
                }
                break;
            case 40003:
                if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null && values.length >= 1) {
                    YoumeEntrance.getInstance().getRoomStatusListener().onPlayUserCallback((String) values[0]);
                }
                break;
        }
    }

    @Override
    public Object onQuery(QueryParameter queryParameter) {
        // No query is answered: every query parameter gets null back.
        return null;
    }
}
