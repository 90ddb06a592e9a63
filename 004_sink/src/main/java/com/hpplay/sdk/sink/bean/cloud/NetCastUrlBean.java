/*
 * Parses a cloud media response into a bean that holds the play URL, request fields, a media type
 * code and an optional playlist of DramaInfo items. formJSON reads each key with opt getters, so a
 * missing string becomes empty. It also sets the class-wide limitTime and passes it to every
 * DramaInfo parse.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取媒资拉流链接
 */
public class NetCastUrlBean {
    private static final String TAG = "NetCastUrlBean";
    public String url;
    public String suid;
    public String timeout;
    public String sdkv;
    public String app_id;
    public String sa;
    public String sid;
    public String header;
    public String uri;
    public String pos;
    public String mt;//代表媒体格式
    public String sbody;
    public String playid;
    public String pc;
    public String prop_type;
    public DramaInfo[] playlist;
    public int headDuration;
    public int tailDuration;
    /**
     * Static and overwritten by every formJSON call, so all instances see the expiry from the most
     * recent parse; 0 means no period was given.
     */
    public static long limitTime;


    /**
     * Only "101" and "103" map to themselves; any other value, including an empty or null mt,
     * yields 102.
     */
    public int convertMimeType() {
        if ("101".equals(mt)) {
            return 101;
        } else if ("103".equals(mt)) {
            return 103;
        }
        return 102;
    }

    /**
     * Null and empty sbody both count as not encrypted.
     */
    public boolean isEncrypt() {
        return !TextUtils.isEmpty(sbody);
    }

    public static NetCastUrlBean formJSON(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            NetCastUrlBean bean = new NetCastUrlBean();
            bean.url = jo.optString("url");
            bean.suid = jo.optString("suid");
            bean.timeout = jo.optString("timeout");
            bean.sdkv = jo.optString("sdkv");
            bean.app_id = jo.optString("app_id");
            bean.sa = jo.optString("sa");
            bean.sid = jo.optString("sid");
            bean.header = jo.optString("header");
            bean.uri = jo.optString("uri");
            bean.pos = jo.optString("pos");
            bean.mt = jo.optString("mt");
            bean.sbody = jo.optString("sbody");
            bean.pc = jo.optString("pc");
            // period is in seconds and becomes an absolute epoch second: a period of 60 parsed at
            // 1,700,000,000 s gives 1,700,000,060. A missing, zero or negative period gives 0.
            int periodSec = jo.optInt("period", -1);
            if (periodSec > 0) {
                limitTime = System.currentTimeMillis() / 1000 + periodSec;
            } else {
                limitTime = 0;
            }
            // -1 marks an absent head or tail duration.
            bean.headDuration = jo.optInt("headduration", -1);
            bean.tailDuration = jo.optInt("tailduration", -1);
            bean.playid = jo.optString("playid");
            // This JSON key is hyphenated, unlike the field name.
            bean.prop_type = jo.optString("prop-type");
            JSONArray jArray = jo.optJSONArray("playlist");
            if (jArray != null && jArray.length() > 0) {
                // playlist is set only when at least one DramaInfo parses, so if none do,
                // playlist is left null.
                List<DramaInfo> list = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    // If a playlist element is not an object, optJSONObject returns null and the
                    // call on it throws. The catch then handles it, so the whole parse returns
                    // null.
                    DramaInfo dramaInfo = DramaInfo.formJSON(jArray.optJSONObject(i).toString(), limitTime);
                    if (dramaInfo != null) {
                        list.add(dramaInfo);
                    }
                }
                if (list.size() > 0) {
                    bean.playlist = new DramaInfo[list.size()];
                    list.toArray(bean.playlist);
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
