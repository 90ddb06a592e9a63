/*
 * Parses a VIP auth result with a status and an optional data block holding a code, a sign, a
 * server time string and a list of AuthInfo limits. Every lookup uses the opt accessors, so
 * missing or mistyped pieces are skipped instead of thrown. Only a failure to parse the text
 * itself ends in the catch, returning a bean with status 0 and data null.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipAuthResultBean {
    public VipAuthDataEntity data;
    public int status;

    public static VipAuthResultBean formJson(String json) {
        VipAuthResultBean authListEntity = new VipAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            authListEntity.status = jsonObject.optInt("status");
            JSONObject data = jsonObject.optJSONObject("data");
            // An absent, non-object or empty data ({}) leaves data null, so it must be
            // null-checked before reading code.
            if (data != null && data.length() > 0) {
                authListEntity.data = new VipAuthDataEntity();
                authListEntity.data.code = data.optInt("code");
                authListEntity.data.sign = data.optString("sign");
                authListEntity.data.stime = data.optString("stime");

                JSONArray authinfos = data.optJSONArray("authinfo");
                if (authinfos != null && authinfos.length() > 0) {
                    authListEntity.data.authinfo = new ArrayList<>();
                    int len = authinfos.length();
                    for (int i = 0; i < len; i++) {
                        // Entries that are not objects are skipped, so the list can be shorter
                        // than the array; an empty or missing authinfo array leaves the list null,
                        // not empty.
                        JSONObject authinfo = authinfos.optJSONObject(i);
                        if (authinfo != null) {
                            VipAuthDataEntity.AuthInfo info = new VipAuthDataEntity.AuthInfo();
                            info.name = authinfo.optString("name");
                            info.key = authinfo.optString("key");
                            info.limitTime = authinfo.optInt("limitTime");
                            info.limitDeviceStatus = authinfo.optInt("limitDeviceStatus");
                            info.limitDeviceNum = authinfo.optInt("limitDeviceNum");
                            authListEntity.data.authinfo.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w("VipAuthResultBean", "formJson :" + e.getMessage());
        }
        return authListEntity;
    }

    public static class VipAuthDataEntity {
        /**
         * Values compared against data.code; a missing code parses as 0, the same value as
         * CODE_AUTH_SUCCESS.
         */
        public static final int CODE_AUTH_SUCCESS = 0;
        public static final int CODE_AUTH_EXPIRED = 1;
        public static final int CODE_AUTH_TIMEOUT = 2;
        public static final int CODE_AUTH_INVALID = 3;
        public int code;
        public String sign;
        public String stime;
        public List<AuthInfo> authinfo;

        public static class AuthInfo {
            public String name;
            public String key;
            public int limitTime = -1;
            public int limitDeviceStatus;
            public int limitDeviceNum;
        }
    }
}
