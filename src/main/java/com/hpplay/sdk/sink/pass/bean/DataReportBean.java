package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Log upload request or answer for one error of the source: its id, type and unique id.
 */
public class DataReportBean extends BaseBean {
    public String eid;     // 错误id
    public String et;      // 错误类型
    public String euqid;

    public DataReportBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }

    /**
     * Returns null when the message is not valid json.
     */
    public static DataReportBean formJson(String json) {
        try {
            new JSONObject(json);
            DataReportBean bean = new DataReportBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("DataReportBean", e);
        }
        return null;
    }
}
