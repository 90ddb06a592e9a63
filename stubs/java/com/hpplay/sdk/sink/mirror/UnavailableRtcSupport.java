// Stand-in for the cloud RTC engines that the built-in mirror supports wrap (Tencent TRTC, Zego,
// NetEase, LeRTC): their SDKs are not to be had. It speaks the support protocol of
// support.mirror.MirrorSupport and answers that the engine's server cannot start.
package com.hpplay.sdk.sink.mirror;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

public class UnavailableRtcSupport implements ISupport {
    /** Actions of MirrorSupport: init, release, start. */
    private static final int ACTION_INIT = 10000;
    private static final int ACTION_RELEASE = 10001;
    private static final int ACTION_START = 10002;
    /** Callbacks to MirrorSupport: error (with the server error code) and server stop. */
    private static final int CALLBACK_ERROR = 30000;
    private static final int CALLBACK_SERVER_STOP = 30008;
    private static final int ERROR_SERVER_ERROR = 10000;

    private final String mName;
    private ICallback mCallback;

    protected UnavailableRtcSupport(String name) {
        mName = name;
    }

    @Override
    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * The engine holds no options.
     */
    @Override
    public Object setOption(OptionParameter parameter) {
        return null;
    }

    @Override
    public Object getOption(OptionParameter parameter) {
        return null;
    }

    @Override
    public Object performAction(ActionParameter parameter) {
        SinkLog.w(mName, "performAction " + parameter.action + ": engine not available");
        switch (parameter.action) {
            case ACTION_INIT:
            case ACTION_START:
                callback(CALLBACK_ERROR, ERROR_SERVER_ERROR);
                break;
            case ACTION_RELEASE:
                callback(CALLBACK_SERVER_STOP);
                break;
            default:
                break;
        }
        return null;
    }

    private void callback(int code, Object... values) {
        ICallback callback = mCallback;
        if (callback == null) {
            return;
        }
        CallbackParameter parameter = new CallbackParameter();
        parameter.callback = code;
        parameter.values = values;
        callback.onCallback(parameter);
    }
}
