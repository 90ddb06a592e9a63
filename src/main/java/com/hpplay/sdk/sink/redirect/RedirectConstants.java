/*
 * Shared string flags for the redirect code: report status values, the "-1" wildcard sender id,
 * condition-logic values and the comma list separator.
 */
package com.hpplay.sdk.sink.redirect;

public class RedirectConstants {
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    public static final String FLAG_UNSET = "-1";
    public static final String YST_PACKAGE = "com.xiaodianshi.tv.yst";

    public static final String VALUE_TRUE = "1";
    public static final String VALUE_FALSE = "0";

    public static final String LIST_SEPARATOR = ",";
}
