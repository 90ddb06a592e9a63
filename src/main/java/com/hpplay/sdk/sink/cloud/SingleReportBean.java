/*
 * Holds one report entry and converts it to and from a flat JSON object with four fields, so a
 * report can be carried as a string and rebuilt later.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONObject;

public class SingleReportBean {
    public String content;
    public boolean isImmediateEvent = false;
    public String reportId;
    public boolean reportIndependent = false;

    public SingleReportBean() {
    }

    /**
     * Returns an empty string instead of throwing when building fails. A null content or reportId
     * is left out of the object, because JSONObject.put removes the key for a null value.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("content", this.content);
            object.put("reportId", this.reportId);
            object.put("isImmediateEvent", this.isImmediateEvent);
            object.put("reportIndependent", this.reportIndependent);
            return object.toString();
        } catch (Exception e) {
            SinkLog.w("SingleReportBean", e);
            return "";
        }
    }

    /**
     * Missing keys become an empty string or false, so a null content comes back as an empty
     * string. Bad JSON gives null, so callers must check the result.
     */
    public static SingleReportBean formJson(String json) {
        try {
            SingleReportBean bean = new SingleReportBean();
            JSONObject object = new JSONObject(json);
            bean.content = object.optString("content");
            bean.isImmediateEvent = object.optBoolean("isImmediateEvent");
            bean.reportId = object.optString("reportId");
            bean.reportIndependent = object.optBoolean("reportIndependent");
            return bean;
        } catch (Exception e) {
            SinkLog.w("SingleReportBean", e);
            return null;
        }
    }
}
