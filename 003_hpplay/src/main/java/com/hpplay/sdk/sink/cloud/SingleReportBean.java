/*
 * Holds one report payload with its id and two flags, and turns it into a JSON string and back so
 * it can be stored and restored later. Both conversion methods use the same four keys, so a bean
 * written by toJsonString is read back unchanged by fromJsonString.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONObject;

public class SingleReportBean {
    public String content;
    public String reportId;
    public boolean isImmediateEvent;
    public boolean reportIndependent;//单独上报


    public SingleReportBean() {
        isImmediateEvent = false;
        reportIndependent = false;
    }

    /**
     * Returns an empty string, not null, when building the JSON throws, so callers should treat ""
     * as a failed conversion.
     */
    public String toJsonString() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            jsonObject.put("reportId", reportId);
            jsonObject.put("isImmediateEvent", isImmediateEvent);
            jsonObject.put("reportIndependent", reportIndependent);
            result = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w("SingleReportBean", e);
        }
        return result;
    }

    /**
     * Returns null when the text cannot be parsed. A missing key does not fail: it becomes "" for
     * the string fields and false for the flags.
     */
    public static SingleReportBean fromJsonString(String jsonString) {
        SingleReportBean bean = null;
        try {
            bean = new SingleReportBean();
            JSONObject jsonObject = new JSONObject(jsonString);
            bean.content = jsonObject.optString("content");
            bean.isImmediateEvent = jsonObject.optBoolean("isImmediateEvent");
            bean.reportId = jsonObject.optString("reportId");
            bean.reportIndependent = jsonObject.optBoolean("reportIndependent");
        } catch (Exception e) {
            SinkLog.w("SingleReportBean", e);
            bean = null;
        }
        return bean;
    }
}
