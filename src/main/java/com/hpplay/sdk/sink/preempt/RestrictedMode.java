/*
 * Preempt strategy that, once a user is cached, lets only that device cast and tells every other
 * device the receiver is in use.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 限制类抢占模式
 * 已有连接用户时只有该设备可以投屏，其他设备返回被占用
 */
public class RestrictedMode extends BaseMirrorModel {
    private InputPreemptBean cachedUser;

    public RestrictedMode(Context context) {
        super(context);
        this.tag = "PT_RestrictedMode";
    }

    @Override
    public void setCallback(PreemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setCachedUser(InputPreemptBean cachedUser) {
        this.cachedUser = cachedUser;
    }

    @Override
    public AuthResultBean connect(InputPreemptBean input) {
        SinkLog.i(tag, "connect ");
        AuthResultBean result = new AuthResultBean();
        // The input is echoed back so the caller knows which request this result answers.
        result.inputPreemptBean = input;
        // With no cached user every device passes. With one, only a request that isSameDevice
        // matches passes: a second phone gets MSG_USED, while the cached phone reconnecting gets
        // MSG_PASS.
        if (cachedUser != null && !isSameDevice(cachedUser, input)) {
            result.authResult = PreemptManager.MSG_USED;
            SinkLog.i(tag, "connect MSG_USED");
            return result;
        }
        result.authResult = PreemptManager.MSG_PASS;
        SinkLog.i(tag, "connect MSG_PASS");
        return result;
    }
}
