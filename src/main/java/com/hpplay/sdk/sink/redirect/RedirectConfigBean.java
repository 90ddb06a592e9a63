/*
 * Parses the redirect configuration JSON into a response bean with code, msg and a data block. Its
 * apkInfoList gives, for each target app, install details, daily limits and the NavLogic rules
 * that RedirectManager matches against a cast. parse fills RedirectAppInfo and NavLogic objects in
 * array order. It swallows any parse exception and returns whatever was filled before the failure.
 */
package com.hpplay.sdk.sink.redirect;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedirectConfigBean {
    public static final String TAG = "RedirectConfigBean";

    public static final int CODE_SUCCESS = 0; //返回成功
    public static final int CODE_FAILURE = 1; //返回失败

    public static final int TYPE_NONE = 0; //跳转失败
    public static final int TYPE_DOWNLOAD = 1; //未安装apk，需要先下载apk
    public static final int TYPE_PLAY = 1; //已经安装apk，需要打开安装好的apk进行播放

    public static final int TYPE_OTHER = 2;
    public static final int TYPE_HOST = 3;

    public int code;
    public String msg;
    public RedirectData data;

    /**
     * parse creates this whenever the top-level JSON parses, even if that JSON has no data object,
     * so callers must still check apkInfoList for null.
     */
    public static class RedirectData {
        public String dlan;
        public List<RedirectAppInfo> apkInfoList;
    }

    /**
     * Returns null only for null or empty input. Malformed JSON still yields a bean with code 0
     * (the int default, equal to CODE_SUCCESS), msg null and data null. Missing keys read as empty
     * strings or 0 through the opt getters.
     */
    public static RedirectConfigBean parse(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "parseJson,json is invalid");
            return null;
        }

        RedirectConfigBean redirectBean = new RedirectConfigBean();
        try {
            JSONObject result = new JSONObject(value);
            redirectBean.msg = result.optString("msg");
            redirectBean.code = result.optInt("code");

            // data is allocated before the data object is read, so a response without one still
            // returns a non-null but empty data.
            redirectBean.data = new RedirectData();
            JSONObject jsonObject = result.optJSONObject("data");
            if (jsonObject != null) {
                // getString throws when dlan is absent, which jumps to the catch and leaves
                // apkInfoList null.
                redirectBean.data.dlan = jsonObject.getString("dlan");
                redirectBean.data.apkInfoList = new ArrayList<>();

                JSONArray jsonArray = jsonObject.optJSONArray("apkInfoList");
                // An absent or empty apkInfoList array leaves an empty, non-null list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        // optJSONObject returns null for a non-object element, and the next read
                        // then throws. That ends the loop through the outer catch, keeping only
                        // the entries added before it.
                        JSONObject jsonObject2 = jsonArray.optJSONObject(i);

                        RedirectAppInfo redirectAppInfo = new RedirectAppInfo();
                        redirectAppInfo.packetName = jsonObject2.optString("packetName");
                        redirectAppInfo.apkName = jsonObject2.optString("apkName");
                        redirectAppInfo.apkAName = jsonObject2.optString("apkAName");
                        redirectAppInfo.playEndType = jsonObject2.optString("playEndType");
                        redirectAppInfo.apkId = jsonObject2.optString("apkId");
                        redirectAppInfo.apkPara = jsonObject2.optString("apkPara");
                        redirectAppInfo.apkMinVersion = jsonObject2.optString("apkMinVersion");
                        redirectAppInfo.uidLimit = jsonObject2.optString("uidLimit");
                        redirectAppInfo.launchAfterAd = jsonObject2.optInt("launchAfterAd");
                        redirectAppInfo.launchAfterInstall = jsonObject2.optInt("launchAfterInstall");

                        redirectAppInfo.launchAfterAd = jsonObject2.optInt("launchAfterAd");
                        redirectAppInfo.dayDeviceLimit = jsonObject2.optInt("dayDeviceLimit");
                        redirectAppInfo.dayUvLimit = jsonObject2.optInt("dayUvLimit");
                        redirectAppInfo.dayPvLimit = jsonObject2.optInt("dayPvLimit");

                        // getJSONObject throws when navLogic is missing, so that entry and every
                        // entry after it are dropped. Entries already added stay in the list.
                        JSONObject jsonObject3 = jsonObject2.getJSONObject("navLogic");
                        if (jsonObject3 != null) {
                            redirectAppInfo.navLogic = new NavLogic();
                            redirectAppInfo.navLogic.navSenderAppidstr = jsonObject3.optString("navSenderAppidstr");
                            redirectAppInfo.navLogic.navUrlHost = jsonObject3.optString("navUrlHost");
                            redirectAppInfo.navLogic.navUrlMarker = jsonObject3.optString("navUrlMarker");
                            redirectAppInfo.navLogic.navCondition = jsonObject3.optString("navCondition");
                            redirectAppInfo.navLogic.navConditionLogic = jsonObject3.optString("navConditionLogic");
                        }

                        // Entries keep array order, which is the order getRedirectAppInfo walks
                        // them.
                        redirectBean.data.apkInfoList.add(redirectAppInfo);
                    }
                } else {
                    SinkLog.w(TAG, "parseJson,json encry data,no data");
                }
            } else {
                SinkLog.i(TAG, "parseJson,value is invalid");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return redirectBean;
    }

    /**
     * One candidate target app. String fields default to the empty string and int fields to 0 when
     * their keys are missing.
     */
    public static class RedirectAppInfo {
        public String packetName; //包名
        public String apkName; //对外显示名
        public String apkAName; //内部名称
        public String playEndType; //安装后打开方式
        public String apkId; //应用id
        public String apkPara; //配置参数
        public String apkMinVersion; //投放安装包的最小版本号
        public String uidLimit; // 禁用跳转的uid列表
        public int launchAfterAd;
        public int launchAfterInstall;

        public int dayDeviceLimit;
        public int dayPvLimit;
        public int dayUvLimit;

        public NavLogic navLogic;
    }

    /**
     * Matching rules read by RedirectManager.getRedirectAppInfo, isValidSenderAppId and
     * isValidUrl. A navSenderAppidstr of "-1" accepts any sender, and an empty navUrlHost or
     * navUrlMarker accepts any URL.
     */
    public static class NavLogic {
        public String navSenderAppidstr;  //投屏者APPID
        public String navUrlHost;  //限定域名，多个用逗号分隔
        public String navUrlMarker;  //URL标记，多个用逗号分隔
        public String navCondition; //启用条件,0代表SenderAppid条件，1代表marker条件
        public String navConditionLogic; //跳转条件 1 且 0 或
    }
}
