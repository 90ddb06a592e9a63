package com.hpplay.support;

import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

/**
 * The SDK side of a plugin: the plugin reports events through onCallback and asks the SDK for values
 * (context, class loader, ids, addresses...) through onQuery.
 */
public interface ICallback {

    void onCallback(CallbackParameter parameter);

    Object onQuery(QueryParameter parameter);
}
