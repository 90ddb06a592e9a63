/*
 * Holds the endpoint URLs as mutable statics built from three base URLs. The derived URLs are
 * computed once from the defaults when the class loads. They are recomputed only by updateUrls, so
 * callers see new hosts only when they read these fields after that call.
 */
package com.hpplay.sdk.sink.auth;

public class AuthServerUrls {

    public static String baseUrl = "https://vipauth.example";
    public static String vipAuthUrl = baseUrl + "/VipAuth";
    public static String licenseAuthUrl = baseUrl + "/LicenseAuth";
    public static String tempAuthUrl = baseUrl + "/TempAuth";
    public static String freeAdUrl = baseUrl + "/channel/isFreeAd/?";
    public static String gslbBaseUrl = "http://gslb.example";
    public static String vipResUrl = gslbBaseUrl + "/VipResInfo";
    public static String tvappBaseUrl = "http://tvapp.example:9779";
    public static String tvappUrl = tvappBaseUrl + "/?";


    public static void updateUrls(String baseUrl, String gslbBaseUrl, String tvappBaseUrl){
        AuthServerUrls.baseUrl = baseUrl;
        AuthServerUrls.vipAuthUrl = AuthServerUrls.baseUrl + "/VipAuth";
        AuthServerUrls.tempAuthUrl = AuthServerUrls.baseUrl + "/TempAuth";
        AuthServerUrls.freeAdUrl = AuthServerUrls.baseUrl + "/channel/isFreeAd/?";
        licenseAuthUrl = AuthServerUrls.baseUrl + "/LicenseAuth";
        AuthServerUrls.gslbBaseUrl = gslbBaseUrl;
        AuthServerUrls.vipResUrl = AuthServerUrls.gslbBaseUrl + "/VipResInfo";
        AuthServerUrls.tvappBaseUrl = tvappBaseUrl;
        AuthServerUrls.tvappUrl = AuthServerUrls.tvappBaseUrl + "/?";
    }

}
