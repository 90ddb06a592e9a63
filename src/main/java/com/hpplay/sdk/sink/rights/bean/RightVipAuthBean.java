/*
 * Parses a rights-check response into nested beans: top-level code, msg and success, then a Data
 * with membership fields and a list of Rights, each holding its LimitParams. parseJson works
 * top-down inside one try block, so any exception stops parsing and is logged. The bean is then
 * returned with whatever was filled up to that point. toString gives a readable dump for logging.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 权益校验返回数据结构
 */

public class RightVipAuthBean {

    private static final String TAG = "RightVipAuthBean";
    public int code;
    public String msg;
    public boolean success;
    public Data data;

    public static RightVipAuthBean parseJson(String response) {
        RightVipAuthBean bean = new RightVipAuthBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            bean.code = jsonObject.optInt("code");
            bean.success = jsonObject.optBoolean("success");
            bean.msg = jsonObject.optString("msg");
            // data exists before the data object is read, so a response without data still yields
            // a non-null Data whose fields are null or 0 and whose rights list is null.
            bean.data = new Data();

            JSONObject dataObj = jsonObject.getJSONObject("data");
            bean.data.autoRenewFlag = dataObj.optString("autoRenewFlag");
            bean.data.expire = dataObj.optString("expire");
            bean.data.memberType = dataObj.optString("memberType");
            bean.data.memberIdentity = dataObj.optString("memberIdentity");
            bean.data.memberTypeId = dataObj.optInt("memberTypeId");
            bean.data.memberTypeName = dataObj.optString("memberTypeName");
            bean.data.sceneFlag = dataObj.optString("sceneFlag");
            bean.data.systemTime = dataObj.optLong("systemTime");
            bean.data.rights = new ArrayList<>();

            JSONArray rights = dataObj.optJSONArray("rights");
            if (rights != null && rights.length() > 0) {
                int rightsSize = rights.length();
                for (int i = 0; i < rightsSize; i++) {
                    Rights right = new Rights();
                    right.rightsCode = rights.getJSONObject(i).optString("rightsCode");
                    right.rightsName = rights.getJSONObject(i).optString("rightsName");
                    right.limitParams = new ArrayList<>();

                    // Each right must carry a limitParams array, or getJSONArray throws. The right
                    // being built is then not added and later rights are skipped, so with rights
                    // [A, B-without-limitParams, C] only A ends up in the list.
                    JSONArray limitParams = rights.getJSONObject(i).getJSONArray("limitParams");
                    if (limitParams != null && limitParams.length() > 0) {
                        int limitParamsSize = limitParams.length();
                        for (int j = 0; j < limitParamsSize; j++) {
                            LimitParams limit = new LimitParams();
                            limit.limitParamCode = limitParams.getJSONObject(j).optString("limitParamCode");
                            limit.limitParamName = limitParams.getJSONObject(j).optString("limitParamName");
                            // optInt yields 0 for a missing limitParamVal and converts a numeric
                            // string such as "5" to 5.
                            limit.limitParamVal = limitParams.getJSONObject(j).optInt("limitParamVal");
                            right.limitParams.add(limit);
                        }
                    }
                    bean.data.rights.add(right);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bean;
    }

    @Override
    public String toString() {
        // Prints code, data, msg and success; data is rendered through Data.toString, which in
        // turn prints rights via List.toString.
        return "RightVipAuthBean{" +
                "code=" + code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                ", success=" + success +
                '}';
    }

    public static class Data {
        public String autoRenewFlag;
        public String expire;
        public String memberType;
        public String memberIdentity;
        public int memberTypeId;
        public String memberTypeName;
        public List<Rights> rights;
        public String sceneFlag;
        public long systemTime;

        @Override
        public String toString() {
            // sceneFlag and systemTime are not included. Rights and LimitParams define no
            // toString, so list entries print as default Object strings of class name and hash.
            return "Data{" +
                    "autoRenewFlag='" + autoRenewFlag + '\'' +
                    ", expire='" + expire + '\'' +
                    ", memberType='" + memberType + '\'' +
                    ", memberIdentity='" + memberIdentity + '\'' +
                    ", memberTypeId=" + memberTypeId +
                    ", memberTypeName='" + memberTypeName + '\'' +
                    ", rights=" + rights +
                    '}';
        }
    }

    public static class Rights {
        public String rightsCode;
        public String rightsName;
        public List<LimitParams> limitParams;
    }

    public static class LimitParams {
        public String limitParamCode;
        public String limitParamName;
        public int limitParamVal;
    }
}
