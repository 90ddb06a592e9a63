/*
 * Builds a JSON string describing enterprise rights for a given manifest version. It sets three
 * 0/1 flags from RightsManager feature checks on each call, and adds plat (default 100) and limit.
 * limit is never assigned here, so it stays 0 unless a caller sets the public field.
 */
package com.hpplay.sdk.sink.enterprise;

import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class EnterpriseRightBean {
    private static final String TAG = "EnterpriseRightBean";
    public int enterprise;
    public int cm;
    public int pcLocalMirror;
    public int plat = 100;
    public int limit;
    public int manifestVer;

    public EnterpriseRightBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    /**
     * 判断是否有权限
     */
    public String getEnterpriseRightJson() {
        // The flags are recomputed on every call, so the JSON reflects the rights at the time of
        // the call.
        enterprise = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cm = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        // pcLocalMirror is not passed as an argument. buildJson reads it from the field that was
        // just set.
        return buildJson(enterprise, cm, plat, limit);
    }

    /**
     * 构建json 字符串
     */
    private String buildJson(int enterprise, int cm, int plat, int limit) {
        // Any exception while building the JSON is logged, and the method returns this empty
        // string.
        String enterpriseRightJson = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("manifestVer", manifestVer);
            jsonObject.put("enterprise", enterprise);
            jsonObject.put("pcLocalMirror", pcLocalMirror);
            jsonObject.put("cm", cm);
            jsonObject.put("plat", plat);
            jsonObject.put("limit", limit);
            enterpriseRightJson = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return enterpriseRightJson;
    }
}
