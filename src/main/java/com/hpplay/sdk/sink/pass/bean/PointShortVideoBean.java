/*
 * Parses a short-video request that names one play url and its list index.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PointShortVideoBean extends BaseBean {
    private static final String TAG = "PointShortVideoBean";

    public String url; //播放url
    public int index; //短视频列表播放序号  删除、添加短视频时不需要携带该字段

    public static PointShortVideoBean formJson(String value) {
        PointShortVideoBean bean = null;
        // Missing keys become "" and 0, so index 0 can mean the first item or an absent field.
        // Malformed JSON is logged and null is returned.
        try {
            JSONObject jsonObject = new JSONObject(value);
            bean = new PointShortVideoBean();
            bean.manifestVer = jsonObject.optInt("manifestVer");
            bean.url = jsonObject.optString("url");
            bean.index = jsonObject.optInt("index");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bean;
    }
}
