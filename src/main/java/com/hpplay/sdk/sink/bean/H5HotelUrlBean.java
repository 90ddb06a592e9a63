package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hotel resource config: each entry names a url (code) and gives it (eventBody).
 */
public class H5HotelUrlBean {
    private static final String TAG = "H5HotelUrlBean";

    public int status;
    public List<Data> data;

    public static class Data {
        public String code; // 配置项
        public String eventBody; // 配置内容
    }

    /**
     * Returns null when the reply is not valid json; data stays null when the reply has no entries.
     */
    public static H5HotelUrlBean parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            H5HotelUrlBean bean = new H5HotelUrlBean();
            bean.status = jsonObject.optInt("status");
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null && array.length() > 0) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    Data data = new Data();
                    data.code = item.optString("code");
                    data.eventBody = item.optString("eventBody");
                    bean.data.add(data);
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
