/*
 * Routes AuthManager handler messages by what, calling back into the owner or showing a toast on
 * the session's app context; unknown codes are ignored.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.store.SessionManager;

/**
 * 2: 请求屏码
 * 3: 显示提示
 * 4: 初始化 USB 镜像
 */
class CloudMessageHandler implements Handler.Callback {
    final AuthManager owner;

    CloudMessageHandler(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                owner.requestQrInfo();
                break;
            case 3:
                // msg.obj must be a String for this case, or the cast throws.
                String toastMsg = (String) msg.obj;
                SessionManager session = SessionManager.getInstance();
                ToastHelper.show(session.appContext, toastMsg, ToastHelper.DEFAULT_DURATION);
                break;
            case 4:
                owner.initUsbMirror();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
