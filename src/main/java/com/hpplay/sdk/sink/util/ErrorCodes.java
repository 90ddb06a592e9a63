/*
 * Holds error code constants in two groups: five ints, some of them negative, and fifteen
 * six-digit codes kept as String. The class is marked @Deprecated, so the compiler warns wherever
 * it is referenced.
 */
package com.hpplay.sdk.sink.util;

@Deprecated
public class ErrorCodes {
    public static final int ERROR_CODE_401 = 401;
    public static final int ERROR_CODE_402 = 402;
    public static final int ERROR_CODE_NEG1 = -1;
    public static final int ERROR_CODE_NEG2007 = -2007;
    public static final int ERROR_CODE_NEG2008 = -2008;

    /**
     * As Strings, these codes must be compared with equals rather than ==.
     */
    public static final String ERROR_CODE_208003 = "208003";
    public static final String ERROR_CODE_208004 = "208004";
    public static final String ERROR_CODE_208005 = "208005";
    public static final String ERROR_CODE_208006 = "208006";
    public static final String ERROR_CODE_208007 = "208007";
    public static final String ERROR_CODE_208008 = "208008";
    public static final String ERROR_CODE_208009 = "208009";
    public static final String ERROR_CODE_208010 = "208010";
    public static final String ERROR_CODE_208011 = "208011";
    public static final String ERROR_CODE_208012 = "208012";
    public static final String ERROR_CODE_208013 = "208013";
    public static final String ERROR_CODE_208014 = "208014";
    public static final String ERROR_CODE_208015 = "208015";
    public static final String ERROR_CODE_208016 = "208016";
    public static final String ERROR_CODE_208017 = "208017";
}
