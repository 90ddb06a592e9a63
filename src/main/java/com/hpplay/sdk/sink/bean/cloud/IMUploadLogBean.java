package com.hpplay.sdk.sink.bean.cloud;

/**
 * Im message asking this receiver to upload its log for an error the source met.
 */
public class IMUploadLogBean {
    public String eid;    // 错误id
    public String et;     // 错误码
}
