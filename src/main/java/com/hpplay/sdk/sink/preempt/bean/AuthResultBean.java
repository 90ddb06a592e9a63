/*
 * Holds an authorization outcome for a preempt check, together with the cached entry and the
 * incoming sender it concerns, and fills itself in place from JSON.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class AuthResultBean {
    public int authResult;
    public CachedPreemptBean cachedPreemptBean;
    public InputPreemptBean inputPreemptBean;

    public String describe() {
        return "AuthResultBean{" +
                "authResult=" + authResult +
                ", cachedPreemptBean=" + cachedPreemptBean +
                ", inputPreemptBean=" + inputPreemptBean +
                '}';
    }

    /**
     * Fills the given bean instead of returning one. If either nested object is missing, its
     * toString call throws and the failure is only logged. Fields assigned before that point keep
     * their new values.
     */
    public static void fillFromJson(String jsonData, AuthResultBean bean) {
        try {
            JSONObject parentNode = new JSONObject(jsonData);
            bean.authResult = parentNode.optInt("authResult");
            bean.cachedPreemptBean = CachedPreemptBean.fromJson(parentNode.optJSONObject("cachedPreemptBean").toString());
            bean.inputPreemptBean = InputPreemptBean.fromJson(parentNode.optJSONObject("inputPreemptBean").toString());
        } catch (Exception e) {
            SinkLog.w("AuthResultBean", "json2AuthResultBean failed origin data: " + jsonData);
        }
    }
}
