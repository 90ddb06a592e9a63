/*
 * Parses the loading-page ad reply into a status and the top and bottom page URLs. formJson
 * returns null only when the string is not valid JSON. A status other than 200, or a missing
 * "data" object, leaves data null.
 */
package com.hpplay.sdk.sink.bean;

import org.json.JSONObject;

public class LoadingADBean {
    public int status;
    public DataBean data;

    public static LoadingADBean formJson(String json) {
        LoadingADBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new LoadingADBean();
            bean.status = jsonObject.optInt("status");
            if (bean.status != 200) {
                return bean;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return bean;
            }
            bean.data = new DataBean();
            bean.data.pageTopUrl = data.optString("pageTopUrl");
            bean.data.pageBottomUrl = data.optString("pageBottomUrl");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static class DataBean {
        public String pageTopUrl;
        public String pageBottomUrl;
    }

}
