/*
 * Builds the JSON manifest of enterprise rights. toJson asks the RightsManager singleton which
 * feature codes the receiver holds and stores each as 1 or 0 in the fields. makeJson then writes
 * them, with manifestVer, plat and limit, into one JSON object string.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * @description: 企业版权益
 */
public class EnterpriseRightBean {

    private static final String TAG = "EnterpriseRightBean";

    public int manifestVer;//权益版本号
    public int enterprise;//企业功能
    public int pcLocalMirror;//pc本地镜像 1:表示包含 0:表示不包含
    public int cm;//是否包含原镜tv端缓存功能
    public int plat = 100;
    public int limit;//拓展字段
    public int tvCastType;

    public EnterpriseRightBean(int ver) {
        this.manifestVer = ver;
    }

    public String toJson() {
        // Each call overwrites these fields from the singleton's current state, so the string
        // reflects the rights at call time rather than at construction.
        enterprise = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cm = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        tvCastType = RightsManager.getSingleInstance().getTvCastType();
        return makeJson(enterprise, cm, plat, limit, tvCastType);
    }

    /**
     * @param enterprise 企业版权益包编码
     * @param cm         原镜权益编码
     * @param plat       平台编码
     * @param limit      拓展字段
     * @param tvCastType 小电视兼容扩展
     * @return 参数拼接后的字符串
     */
    private String makeJson(int enterprise, int cm, int plat, int limit, int tvCastType) {
        // Returned unchanged as an empty string if building the JSON throws. manifestVer and
        // pcLocalMirror are read from the fields, not from the parameters.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", manifestVer);
            jsonObject.put("enterprise", enterprise);
            jsonObject.put("pcLocalMirror", pcLocalMirror);
            jsonObject.put("cm", cm);
            jsonObject.put("plat", plat);
            jsonObject.put("limit", limit);
            jsonObject.put("tvCastType", tvCastType);
            result = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
