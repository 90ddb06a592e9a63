package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Source info of the tv app server: the member centre and H5 buy urls of each video source.
 */
public class H5BuyUrlBean {
    private static final String TAG = "H5BuyUrlBean";

    public int status;
    public List<Data> data;

    public static class Data {
        public String sourceId; // 视频源ID
        public String url; // 链接
    }

    /**
     * Returns null when the reply is not valid json; data stays null when the reply has no entries.
     */
    public static H5BuyUrlBean parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            H5BuyUrlBean bean = new H5BuyUrlBean();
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
                    data.sourceId = item.optString("sourceId");
                    data.url = item.optString("url");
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
