package com.hpplay.sdk.sink.transceiver;

import com.hpplay.sdk.sink.api.IAPI;
import com.hpplay.sdk.sink.transceiver.bean.ChangeHostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.HostSetBean;
import com.hpplay.sdk.sink.transceiver.bean.SinkNotifySourceMirrorBean;

/**
 * Messages between this receiver and its senders (host settings, mirror requests), from
 * LelinkCast.getTransceiver. Each call goes to the SDK as an option; before the SDK is bound it
 * returns -1 like LelinkCast does.
 */
public class SinkTransceiver {
    private IAPI mImpl;

    public void setImpl(IAPI impl) {
        mImpl = impl;
    }

    public Object setNotifyMirrorListener(INotifyMirrorListener listener) {
        return setOption(65635, listener);
    }

    public Object sendHostSet(HostSetBean bean) {
        return setOption(65638, bean);
    }

    public Object setHostSetChangeListener(IHostSetChangeListener listener) {
        return setOption(65639, listener);
    }

    public Object notifySourceMirror(SinkNotifySourceMirrorBean bean) {
        return setOption(65640, bean);
    }

    public Object sendChangeHostSet(ChangeHostSetBean bean) {
        return setOption(65641, bean);
    }

    private Object setOption(int key, Object value) {
        IAPI impl = mImpl;
        return impl != null ? impl.setOption(key, value) : -1;
    }
}
