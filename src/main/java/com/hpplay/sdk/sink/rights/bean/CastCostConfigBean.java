/*
 * Parses a JSON cost-config response into a public-field bean. Its Data holds a daily limit, an
 * interval time, a flat list of codes from reRightsCodeArray, and per-appid code lists from
 * seRightsCodeArray. parseJson fills the bean step by step and catches every exception, so a
 * failure keeps whatever was set before it and the bean is still returned, never null.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CastCostConfigBean {

    private static final String TAG = "CastCostConfigBean";
    /**
     * Default for Data.dayLimit. It is kept when the data object or its dayLimit is missing,
     * because getJSONObject and getInt then throw before dayLimit is assigned.
     */
    public static final int CAST_COST_NO_LIMIT_TIME = -1;

    public int code;
    public String msg;
    public boolean success;
    public Data data;

    public static CastCostConfigBean parseJson(String response) {
        CastCostConfigBean bean = new CastCostConfigBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            bean.code = jsonObject.optInt("code");
            bean.success = jsonObject.optBoolean("success");
            bean.msg = jsonObject.optString("msg");
            // Data is created before the required data object is read, so any response that parses
            // as a JSON object yields a non-null data; text that does not parse leaves data null.
            bean.data = new Data();

            JSONObject dataObj = jsonObject.getJSONObject("data");
            bean.data.dayLimit = dataObj.getInt("dayLimit");
            bean.data.intervalTime = dataObj.getInt("intervalTime");

            bean.data.reRightsCodeArray = new ArrayList<String>();
            JSONArray reRightsCodeArray = dataObj.optJSONArray("reRightsCodeArray");
            if (reRightsCodeArray != null && reRightsCodeArray.length() > 0) {
                int len = reRightsCodeArray.length();
                for (int i = 0; i < len; i++) {
                    bean.data.reRightsCodeArray.add(reRightsCodeArray.optString(i));
                }
            }

            bean.data.seRightsCodeArray = new ArrayList<SeRightsCodeArray>();
            JSONArray seRightsCodeArray = dataObj.optJSONArray("seRightsCodeArray");
            if (seRightsCodeArray != null && seRightsCodeArray.length() > 0) {
                int len = seRightsCodeArray.length();
                for (int i = 0; i < len; i++) {
                    SeRightsCodeArray array = new SeRightsCodeArray();

                    JSONObject obj = seRightsCodeArray.getJSONObject(i);
                    array.appid = obj.optString("appid");
                    array.rightsCodeArray = new ArrayList<String>();

                    // getJSONArray throws when an entry lacks rightsCodeArray, and that ends the
                    // whole outer loop. For three entries where the second lacks it, only the
                    // first is kept and the lists stay as filled so far.
                    JSONArray rightsCodeArray = obj.getJSONArray("rightsCodeArray");
                    if (rightsCodeArray != null && rightsCodeArray.length() > 0) {
                        int codeLen = rightsCodeArray.length();
                        for (int j = 0; j < codeLen; j++) {
                            array.rightsCodeArray.add(rightsCodeArray.optString(j));
                        }
                    }
                    bean.data.seRightsCodeArray.add(array);
                }
            }

        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson," + e);
        }
        return bean;
    }

    public static class Data {
        public int dayLimit = CAST_COST_NO_LIMIT_TIME;
        public int intervalTime;
        public List<String> reRightsCodeArray;
        public List<SeRightsCodeArray> seRightsCodeArray;
    }

    public static class SeRightsCodeArray {
        public String appid;
        public List<String> rightsCodeArray;
    }
}
