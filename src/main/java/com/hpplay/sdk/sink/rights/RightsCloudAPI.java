/*
 * Holds the base hosts of four cloud services as mutable static strings, with endpoint URLs built
 * by adding fixed paths. The defaults go through CloudAPI.cloudHost when the class loads.
 * updateDynamicUrls replaces all four roots and rebuilds every derived field. The three getters
 * build SaaS URLs at each call, so they always use the current sSassRoot, and they log each URL.
 */
package com.hpplay.sdk.sink.rights;

import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class RightsCloudAPI {

    private static final String TAG = "RightsCloudAPI";
    public static String sVipAuthRoot = CloudAPI.cloudHost("https://vipauth.sink.example");
    public static String sVipAuth = sVipAuthRoot + "/VipAuth";
    public static String sLicenseAuth = sVipAuthRoot + "/LicenseAuth";
    public static String sTemporaryAuth = sVipAuthRoot + "/TempAuth";
    /**
     * The trailing "?" lets a query string be appended directly.
     */
    public static String sFreeAdUrl = sVipAuthRoot + "/channel/isFreeAd/?";

    //gslb service
    public static String sGLSBRoot = CloudAPI.cloudHost("http://gslb.sink.example");
    public static String sVipResInfo = sGLSBRoot + "/VipResInfo";

    //Advertising entrance
    public static String sTvAppRoot = CloudAPI.cloudHost("http://tvapp.sink.example:9779");
    public static String sResPosUrl = sTvAppRoot + "/?";
    public static String sSassRoot = CloudAPI.cloudHost("http://saas.sink.example");

    /**
     * Derived fields are rebuilt only here, so setting a root field directly would leave them
     * stale. For example, a vipAuthRoot of "R" gives sVipAuth "R/VipAuth" and sLicenseAuth
     * "R/LicenseAuth". A null root becomes the text "null" through string concatenation.
     */
    public static void updateDynamicUrls(String vipAuthRoot,String gslbRoot,
                                         String tvappRoot,String saasRoot){
        sVipAuthRoot = vipAuthRoot;
        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";
        sFreeAdUrl = sVipAuthRoot + "/channel/isFreeAd/?";
        sLicenseAuth = sVipAuthRoot + "/LicenseAuth";
        sGLSBRoot = gslbRoot;
        sVipResInfo = sGLSBRoot + "/VipResInfo";
        sTvAppRoot = tvappRoot;
        sResPosUrl = sTvAppRoot + "/?";
        sSassRoot = saasRoot;
    }

    /**
     * Built at call time rather than cached, so it reflects the latest updateDynamicUrls call.
     */
    public static String getRightsUrl(){
        String rightsUrl = sSassRoot+"/api/cast-member/app/member/relation/rights?";
        SinkLog.i(TAG, "getRightsUrl: " + rightsUrl);
        return rightsUrl;
    }

    public static String getVideoCastCostCount(){
        String costCount = sSassRoot+"/api/cast-member/app/member/paidConfig/countMirr?";
        SinkLog.i(TAG, "getVideoCastCostCount: " + costCount);
        return costCount;
    }

    public static String getCastCostConfig(){
        String costConfig = sSassRoot+"/api/cast-member/app/member/paidConfig/getConfig?";
        SinkLog.i(TAG, "getCastCostConfig: " + costConfig);
        return costConfig;
    }
}
