/*
 * Holds fixed app-key strings, an integer type code and the "company_account" key name as public
 * constants for other classes to share.
 */
package com.hpplay.sdk.sink.auth;

public class AppKeys {

    public static final String appKeyUsbJx = "LEBO_USBJX";
    public static final String appKeyBzMe = "LEBO_BZME";
    public static final String appKeyQyYjx = "LEBO_QYYJX";
    public static final String appKeyMad = "LEBO_MAD";
    public static final String appKeyQyHy = "LEBO_QYHY";
    public static final String appKeyPcLanMirrorQy = "LEBO_PCLANMIRROR_QY";
    public static final int typeCode = 5;
    public static final String companyAccountKey = "company_account";

}
