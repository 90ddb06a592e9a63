/*
 * Parses a business configuration JSON string into a status code and an optional data tree with
 * four sections: the dlnatp and solib entries (url and md5), plus the device search and device
 * connect settings. Each nested class mirrors one JSON object, and formJson builds only the
 * sections present in the input.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class BusinessConfigBean {
    public int status;
    /**
     * Null when the input has no "data" object.
     */
    public Data data;

    public static class Data {
        public Dlnatp dlnatp;
        public Solib solib;
        public DataDevicesearch data_devicesearch;
        public DataDeviceconnect data_deviceconnect;

        public static class Dlnatp {
            public int enable;
            public String url;
            public String md5;
        }

        public static class Solib {
            public String md5;
            public String url;
        }

        public static class DataDevicesearch {
            public int enable;
            public int searchtime;
        }

        public static class DataDeviceconnect {
            public int enable;
            public int collect_intervaltime;
            public int upload_intervaltime;
        }

    }

    /**
     * Returns null for null or empty input, or for text that fails to parse as JSON. Otherwise it
     * returns a bean, even if every section is absent.
     */
    public static BusinessConfigBean formJson(String param) {
    	BusinessConfigBean result = null;
        if (!TextUtils.isEmpty(param)) {
            try {
            	BusinessConfigBean bean = new BusinessConfigBean();
                JSONObject source = new JSONObject(param);
                // Missing ints read as 0 and missing strings as empty, here and in every section
                // below.
                bean.status = source.optInt("status");
                JSONObject dataObj = source.optJSONObject("data");
                if (dataObj != null) {
                	bean.data = new Data();
                    // A section is created only when its key holds an object, so callers must
                    // null-check bean.data and each section before use.
                    JSONObject dlnatpObj = dataObj.optJSONObject("dlnatp");
                    if (dlnatpObj != null) {
                    	bean.data.dlnatp = new Data.Dlnatp();
                    	bean.data.dlnatp.enable = dlnatpObj.optInt("enable");
                    	bean.data.dlnatp.url = dlnatpObj.optString("url");
                    	bean.data.dlnatp.md5 = dlnatpObj.optString("md5");
                    }
                    JSONObject solibObj = dataObj.optJSONObject("solib");
                    if (solibObj != null) {
                    	bean.data.solib = new Data.Solib();
                    	bean.data.solib.md5 = solibObj.optString("md5");
                    	bean.data.solib.url = solibObj.optString("url");
                    }
                    JSONObject data_devicesearchObj = dataObj.optJSONObject("data_devicesearch");
                    if (data_devicesearchObj != null) {
                    	bean.data.data_devicesearch = new Data.DataDevicesearch();
                    	bean.data.data_devicesearch.enable = data_devicesearchObj.optInt("enable");
                    	bean.data.data_devicesearch.searchtime = data_devicesearchObj.optInt("searchtime");
                    }
                    JSONObject data_deviceconnectObj = dataObj.optJSONObject("data_deviceconnect");
                    if (data_deviceconnectObj != null) {
                    	bean.data.data_deviceconnect = new Data.DataDeviceconnect();
                    	bean.data.data_deviceconnect.enable = data_deviceconnectObj.optInt("enable");
                    	bean.data.data_deviceconnect.collect_intervaltime = data_deviceconnectObj.optInt("collect_intervaltime");
                    	bean.data.data_deviceconnect.upload_intervaltime = data_deviceconnectObj.optInt("upload_intervaltime");
                    }
                }
                // result is set only after all parsing succeeded, so an exception leaves it null.
                result = bean;
            } catch (Exception e) {
                SinkLog.w("BusinessConfigBean", e);
            }
        }
        return result;
    }
}
