package com.hpplay.sdk.sink.bpi;

import android.content.Context;

/**
 * The SDK implementation loaded by the module loader: every feature is an int code passed to
 * setOption, getOption or performAction, as in IAPI.
 */
public interface IBPI {
    void init(Context context, String appId, String appSecret);

    /**
     * @param callBackClass class of the app that receives callbacks, null for none
     * @param pubPath       folder the implementation was loaded from
     */
    void setPath(Context context, String callBackClass, String pubPath, int type);

    Object setOption(int option, Object... values);

    Object getOption(int option, Object... values);

    Object performAction(int action, Object... values);
}
