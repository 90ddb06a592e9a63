/*
 * Sits between a delegate and the caller's callback: events pass straight through to the owner's
 * current callback and are dropped when none is set. Queries with a known code are answered from
 * session, device and UI state. Because owner.callback is read on each call, a callback set after
 * construction still receives events and queries.
 */
package com.hpplay.sdk.sink.support;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

class SupportCallback implements ICallback {
    final ProxySupport owner;

    SupportCallback(ProxySupport owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(CallbackParameter callbackParameter) {
        if (owner.callback != null) {
            owner.callback.onCallback(callbackParameter);
        }
    }

    @Override
    public Object onQuery(QueryParameter query) {
        Object obj = null;
        // query must not be null, since its field is read directly.
        switch (query.query) {
            case 100:
                //镜像端口
                obj = Session.getInstance().mirrorPort;
                break;
            case 40000:
                //context
                obj = owner.context;
                break;
            case 40001:
                //sdk classLoader
                obj = APIConstants.sClassLoader;
                break;
            // Returns null without asking the outer callback, unlike an unknown code.
            case 40002:
                //不提供，返回null

                break;
            case 40003:
                //当前Activity
                obj = UILife.getInstance().getActivity();
                break;
            case 40004:
                //当前Activity中的根View
                obj = UILife.getInstance().getActivityView();
                break;
            case 40005:
                //appid
                obj = Session.getInstance().mAppId;
                break;

            case 40007:
                //token
                obj = Session.getInstance().mToken;
                break;
            case 40008:
                //uid
                obj = Session.getInstance().getUid();
                break;
            case 40009:
                //hid
                obj = Session.getInstance().getHid();
                break;
            case 40010:
                //本机IP
                obj = Session.getInstance().getIPAddress(owner.context);
                break;
            case 40011:
                //本机Mac
                obj = DeviceUtil.getMc(owner.context);
                break;
            // Codes not listed, 40006 included, go to the caller's callback; with no callback set
            // the result is null.
            default:
                if (owner.callback != null) {
                    obj = owner.callback.onQuery(query);
                }
                break;
        }
        return obj;
    }
}
