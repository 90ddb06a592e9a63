/*
 * Relays traffic from a loaded plugin back to its BaseSupport owner. Callbacks go to the owner's
 * current callback and are dropped when none is set. Queries with known codes are answered here
 * from session state, business state, the owner's context, the static class loader in APIConstants
 * or the device MAC; other codes are passed to the owner's callback.
 */
package com.hpplay.sdk.sink.support;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

class BaseSupportCallback implements ICallback {
    final BaseSupport owner;

    BaseSupportCallback(BaseSupport owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(CallbackParameter parameter) {
        if (null != owner.callback)
            owner.callback.onCallback(parameter);
    }

    @Override
    public Object onQuery(QueryParameter parameter) {
        // Values are read when the query arrives, not cached, so a plugin sees the current session
        // state.
        Object result = null;
        switch (parameter.query) {
            case 100:
                result = SessionManager.getInstance().reconnectCount;
                break;
            case 40000:
                result = owner.context;
                break;
            case 40001:
                result = APIConstants.sClassLoader;
                break;
            // This code is matched but returns null without reaching the owner's callback.
            case 40002:
                break;
            case 40003:
                result = BusinessManager.getInstance().getOpNext();
                break;
            case 40004:
                result = BusinessManager.getInstance().getOpDevice();
                break;
            case 40005:
                result = SessionManager.getInstance().uid;
                break;
            case 40007:
                result = SessionManager.getInstance().hid;
                break;
            case 40008:
                result = SessionManager.getInstance().getPendingUrl();
                break;
            case 40009:
                result = SessionManager.getInstance().getServerAddress();
                break;
            case 40010:
                result = SessionManager.getInstance().getIpAddress(owner.context);
                break;
            case 40011:
                result = DeviceUtil.getMac(owner.context);
                break;
            default:
                // Unhandled codes return null when the owner has no callback.
                if (null != owner.callback)
                    result = owner.callback.onQuery(parameter);
        }
        return result;
    }
}
