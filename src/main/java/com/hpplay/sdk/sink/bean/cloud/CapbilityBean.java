/*
 * Carries device capability fields and serializes them with JsonWrapper.toJsonObject, then
 * overwrites several keys with live values.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.os.Build;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class CapbilityBean {
    public String wr;
    public String fe;
    public String ver;
    public String sdkVer;
    public String pol;
    public String mirrorSecure;
    public String appRightsSync;
    public String dPublish;
    public String bssid;
    public String localip;
    public String localport;
    public String dsn;
    public String name;
    public String dtype;
    public String osVer;
    public String osType;
    public String corp;
    public String mtr;
    public String tunnels;

    /**
     * Whatever osVer, osType, dtype and corp hold on the bean is replaced. osVer becomes the API
     * level as a string (e.g. "29"), osType is always "1", and dtype and corp come from Session.
     * If a put throws, the object is returned with only the keys written so far.
     */
    public JSONObject toJson() {
        JSONObject object = JsonWrapper.toJsonObject(this);
        try {
            object.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
            object.put("osType", String.valueOf(1));
            object.put("dtype", Session.getInstance().getModel());
            object.put("corp", Session.getInstance().getManufacturer());
            object.put("mtr", mtr);
        } catch (Exception e) {
            SinkLog.w("CapbilityBean", e);
        }
        return object;
    }
}
