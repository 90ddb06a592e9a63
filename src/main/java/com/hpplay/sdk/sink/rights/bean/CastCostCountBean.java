/*
 * Parses a JSON remaining-count response into a bean; exceptions are logged and the partly filled
 * bean is returned.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class CastCostCountBean {
    private static final String TAG = "gi";
    public static final int CAST_COST_REMAIN_COUNT_END = 0;
    public int code;
    public String msg;
    public boolean success;
    public Data data;

    public static CastCostCountBean parseJson(String response) {
        CastCostCountBean bean = new CastCostCountBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            bean.code = jsonObject.optInt("code");
            bean.success = jsonObject.optBoolean("success");
            bean.msg = jsonObject.optString("msg");
            bean.data = new Data();

            JSONObject dataObj = jsonObject.getJSONObject("data");
            // optInt gives 0 when remainNumber is absent, which equals CAST_COST_REMAIN_COUNT_END.
            // A missing data object instead makes getJSONObject throw and leaves the default -1.
            bean.data.remainNumber = dataObj.optInt("remainNumber");
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson," + e);
        }
        return bean;
    }

    public static class Data {
        public int remainNumber = -1;
    }
}
