/*
 * Parses the enterprise feature list: an ehid plus one DataEntity per element of the data array,
 * each with end time, vip type and op flag.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 企业版功能列表
 */
public class VipCompanyRightBean {

    private static final String TAG = "VipCompanyRightBean";
    public String ehid;//开发者ID
    public List<DataEntity> data;//权益列表

    public static VipCompanyRightBean parseJson(String response) {
        VipCompanyRightBean bean = new VipCompanyRightBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            bean.ehid = jsonObject.optString("ehid");
            // The list exists before the array is checked, so a missing or empty data array
            // returns an empty list rather than null. Only unparsable text leaves it null.
            bean.data = new ArrayList<>();

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return bean;
            }
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // A non-object element makes optJSONObject return null and the next optString
                // throw, ending the loop with the earlier entries kept.
                JSONObject obj = jsonArray.optJSONObject(i);
                DataEntity dataEntity = new DataEntity();
                dataEntity.end_time = obj.optString("end_time");
                dataEntity.vip_type = obj.optInt("vip_type");
                dataEntity.op = obj.optInt("op");
                bean.data.add(dataEntity);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson," + e);
        }
        return bean;
    }

    public static class DataEntity {
        public String end_time;//权益到期时间
        public int vip_type;//权益码
        public int op;//1表示自转他导致资源浪费多，需要将自转他修改为临时授权模式即服务端退出服务
    }
}
