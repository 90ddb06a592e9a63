/*
 * Carries an authorization reply: time and sign strings, a result code with four named values, and
 * AuthInfo entries.
 */
package com.hpplay.sdk.sink.auth2;

import java.util.List;

public class AuthResponse2 {
    public static final int CODE_AUTH_SUCCESS = 0;
    public static final int CODE_AUTH_EXPIRED = 1;
    public static final int CODE_AUTH_TIMEOUT = 2;
    public static final int CODE_AUTH_INVALID = 3;
    public String stime;
    public String sign;
    public int code;
    public List<AuthInfo> authinfo;
}
