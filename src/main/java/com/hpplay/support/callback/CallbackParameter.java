package com.hpplay.support.callback;

/**
 * An event code from a plugin and its values, handed to ICallback.onCallback.
 */
public class CallbackParameter {
    public int callback;
    public Object[] values;
}
