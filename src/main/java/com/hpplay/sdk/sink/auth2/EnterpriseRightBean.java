/*
 * Builds a JSON string describing enterprise rights. The manifest version is fixed at
 * construction, and three flags are read from RightsManager on each toJson call.
 */
package com.hpplay.sdk.sink.auth2;

import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class EnterpriseRightBean {
    private static final String TAG = "EnterpriseRightBean";
    public int cloudMirror;
    public int manifestVersion;
    public int enterprise;
    public int plat = 100;
    public int limit;
    public int pcLocalMirror;

    public EnterpriseRightBean(int manifestVersion) {
        this.manifestVersion = manifestVersion;
    }

    /**
     * Recomputes the flags on every call, so the string reflects the rights at that moment; plat
     * stays 100 and limit stays 0 unless a caller sets them.
     */
    public String toJson() {
        enterprise = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cloudMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        return buildJson(enterprise, cloudMirror, plat, limit);
    }

    /**
     * pcLocalMirror is read from the field, not passed as a parameter, so toJson must set it
     * first; any JSON failure is logged and yields an empty string.
     */
    private String buildJson(int enterprise, int cloudMirror, int plat, int limit) {
        String result = "";
        try {
            JSONObject jPlat = new JSONObject();
            jPlat.put("manifestVer", manifestVersion);
            jPlat.put("enterprise", enterprise);
            jPlat.put("pcLocalMirror", pcLocalMirror);
            jPlat.put("cm", cloudMirror);
            jPlat.put("plat", plat);
            jPlat.put("limit", limit);
            result = jPlat.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
