/*
 * Turns a server reply about a content slot into this config and writes part of it back out as
 * JSON. formJson fills the slot fields only when the reply code is 0 and the "data" object carries
 * a non-empty pId; otherwise the fields keep their defaults. toJsonObject writes six of the
 * fields: stime, priority and the three entry flags stay out of its output. Nothing is shared
 * between instances; each call to formJson builds a new object.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPostConfig {
    private static final String TAG = "ContentPostConfig";

    /**
     * 请求返回错误码
     */
    public int code = -1;

    /**
     * 广告投放时长
     */
    public int stime;
    /**
     * 出现倒计时的时间
     */
    public int countDown;
    /**
     * 广告位
     */
    public int tPage;
    /**
     * 资源优先级
     */
    public int priority;
    /**
     * 开机资源展示方案
     */
    public int resourceStartMode;
    /**
     * 广告位名称
     */
    public String pName;
    /**
     * 广告位Id
     */
    public String pId;
    /**
     * 广告位封面地址
     */
    public String pCoverUrl;
    /**
     * Set by formJson from the comma-separated "enterType" value: token "1" sets enterBySinkStop,
     * "2" sets enterByRemoteControl and "3" sets enterBySourceStop; more than one can be true.
     */
    public boolean enterBySinkStop;
    public boolean enterByRemoteControl;
    public boolean enterBySourceStop;
    public long contentStartTime;

    /**
     * Never returns null. If parsing throws, the error is logged and the config is returned with
     * whatever was set before the failure, so code stays -1 when the text itself is not valid
     * JSON.
     */
    public static ContentPostConfig formJson(String json) {
        ContentPostConfig config = new ContentPostConfig();
        try {
            JSONObject postJsonObject = new JSONObject(json);
            config.code = postJsonObject.optInt("code", -1);
            if (config.code == 0) {
                JSONObject jsonObject = postJsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    config.pId = jsonObject.optString("pId");
                    // An empty or missing pId means no slot: code can be 0 while every other field
                    // keeps its default.
                    if (!TextUtils.isEmpty(config.pId)){
                        config.pName = jsonObject.optString("pName");
                        config.stime = jsonObject.optInt("stime");
                        config.countDown = jsonObject.optInt("countDown");
                        config.tPage = jsonObject.optInt("tPage");
                        config.priority = jsonObject.optInt("priority");
                        String exitType = jsonObject.optString("enterType");
                        if (!TextUtils.isEmpty(exitType)) {
                            // Tokens are compared exactly, with no trimming. "1,3" sets the
                            // sink-stop and source-stop flags, but "1, 3" sets only the sink-stop
                            // flag, and unknown tokens are ignored.
                            String[] splits = exitType.split(",");
                            for (String split : splits) {
                                if ("1".equals(split)) {
                                    config.enterBySinkStop = true;
                                } else if ("2".equals(split)) {
                                    config.enterByRemoteControl = true;
                                } else if ("3".equals(split)) {
                                    config.enterBySourceStop = true;
                                }
                            }
                        }
                        config.pCoverUrl = jsonObject.optString("pCoverUrl");
                        config.resourceStartMode = jsonObject.optInt("resourceStartMode");
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "formJson :" + e.getMessage());
        }
        return config;
    }

    /**
     * With org.json, putting a null value removes the key, so a null pId, pName or pCoverUrl is
     * left out of the output rather than written as null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("countDown", countDown);
            jsonObject.put("tPage", tPage);
            jsonObject.put("pId", pId);
            jsonObject.put("pName", pName);
            jsonObject.put("pCoverUrl", pCoverUrl);
            jsonObject.put("resourceStartMode", resourceStartMode);
        } catch (JSONException e) {
            SinkLog.w(TAG, "toJson :" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Leaves out code, pCoverUrl, resourceStartMode and contentStartTime.
     */
    @Override
    public String toString() {
        return "ContentPostConfig{" +
                "stime=" + stime +
                ", countDown=" + countDown +
                ", tPage=" + tPage +
                ", priority=" + priority +
                ", pName='" + pName + '\'' +
                ", pId='" + pId + '\'' +
                ", enterBySinkStop=" + enterBySinkStop +
                ", enterByRemoteControl=" + enterByRemoteControl +
                ", enterBySourceStop=" + enterBySourceStop +
                '}';
    }
}
