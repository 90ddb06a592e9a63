/*
 * Runs through AsyncManager after a successful function list reply. It stores the raw JSON in
 * preferences and then calls the auth manager's sendCheckMessage, so the check always comes after
 * the save.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.sdk.sink.store.SinkPreferences;

class FunctionListSaveTask implements Runnable {
    final FunctionListListener listener;
    final AsyncHttpParameter parameter;

    FunctionListSaveTask(FunctionListListener listener, AsyncHttpParameter parameter) {
        this.listener = listener;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        SinkPreferences.setDeviceFunclistInfo(parameter.out.result);
        listener.cloudAuth.sendCheckMessage();
    }
}
