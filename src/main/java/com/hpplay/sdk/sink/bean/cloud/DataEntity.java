/*
 * Holds eighteen integer metrics and writes each one into a JSONObject under a key equal to its
 * field name.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class DataEntity {
    public int ver;
    public int pt;
    public int spv;
    public int ph;
    public int ph2;
    public int ps;
    public int pv;
    public int mpt;
    public int mv;
    public int mr;
    public int md;
    public int mpu;
    public int ms;
    public int mffo;
    public int mfc;
    public int vt;
    public int spl;
    public int fps;

    /**
     * Unlike the JsonMapper-based beans, the keys are written by hand here, so a new field appears
     * in the output only once a put for it is added.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ver", ver);
            json.put("pt", pt);
            json.put("spv", spv);
            json.put("ph", ph);
            json.put("ph2", ph2);
            json.put("ps", ps);
            json.put("pv", pv);
            json.put("mpt", mpt);

            json.put("mv", mv);
            json.put("mr", mr);
            json.put("md", md);
            json.put("mpu", mpu);
            json.put("ms", ms);
            json.put("mffo", mffo);
            json.put("mfc", mfc);
            json.put("vt", vt);
            json.put("spl", spl);
            json.put("fps", fps);


        } catch (Exception e) {
            // On an exception, the keys written so far are returned.
            SinkLog.w("DataEntity", e);
        }
        return json;
    }
}
