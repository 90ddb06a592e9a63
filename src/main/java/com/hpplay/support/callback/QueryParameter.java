package com.hpplay.support.callback;

/**
 * A question code from a plugin, handed to ICallback.onQuery.
 */
public class QueryParameter {
    public int query;
}
