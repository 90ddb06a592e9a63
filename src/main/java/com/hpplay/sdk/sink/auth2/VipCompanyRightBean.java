/*
 * Parses an enterprise id and a list of VIP entries from a JSON reply, reading the ehid key and
 * the data array.
 */
package com.hpplay.sdk.sink.auth2;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCompanyRightBean {
    private static final String TAG = "VipCompanyRightBean";
    public String enterpriseId;
    public List<VipInfo> vips;

    /**
     * Returns a bean even on failure: vips is null if the JSON itself cannot be parsed, and empty
     * when data is missing or empty.
     */
    public static VipCompanyRightBean fromJson(String response) {
        VipCompanyRightBean bean = new VipCompanyRightBean();
        try {
            JSONObject jo = new JSONObject(response);
            bean.enterpriseId = jo.optString("ehid");
            bean.vips = new ArrayList<VipInfo>();
            JSONArray jArraryData = jo.optJSONArray("data");
            if (jArraryData != null && jArraryData.length() > 0) {
                for (int i = 0, count = jArraryData.length(); i < count; ++i) {
                    // A data entry that is not an object gives null here, and the resulting
                    // exception stops the loop, keeping the entries already added.
                    JSONObject j = jArraryData.optJSONObject(i);
                    VipInfo vipInfo = new VipInfo();
                    vipInfo.end_time = j.optString("end_time");
                    vipInfo.vip_type = j.optInt("vip_type");
                    vipInfo.op = j.optInt("op");
                    bean.vips.add(vipInfo);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson," + e);
        }
        return bean;
    }
}
