/*
 * Mirror model that never preempts: connect always returns authResult 200 for the input.
 * setCallback and setCachedUser ignore their arguments, so no callback or cached user is ever
 * consulted.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 自由模式，不进行抢占过程
 */

public class FreeModel extends BaseMirrorModel {

    public FreeModel(Context context) {
        super(context);
        this.tag = "PT_FreeModel";
    }

    @Override
    public void setCallback(PreemptCallback callback) {
    }

    @Override
    public void setCachedUser(InputPreemptBean cached) {
    }

    @Override
    public AuthResultBean connect(InputPreemptBean input) {
        SinkLog.i(tag, "connect ");
        AuthResultBean result = new AuthResultBean();
        result.inputPreemptBean = input;
        // No list lookup or device comparison happens, so every sender passes.
        result.authResult = 200;
        return result;
    }
}
