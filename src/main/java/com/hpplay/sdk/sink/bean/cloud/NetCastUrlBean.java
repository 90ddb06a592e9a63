/*
 * Parses one cloud cast reply into string fields, head and tail durations and a playlist of
 * DramaInfo entries. The MIME code and the encryption flag are derived from those fields. formJSON
 * also sets the class-wide limitTime and passes it to each DramaInfo it builds.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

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
    public String mt;//节目mime类型
    public String sbody;
    public String pc;//付费通道

    public int headDuration;
    public int tailDuration;
    public String playid;
    public String prop_type;

    public DramaInfo[] playlist;
    /**
     * Shared by all instances and overwritten on every formJSON call. It holds an expiry in epoch
     * seconds, or 0 when "period" is missing or not positive.
     */
    public static long limitTime;

    /**
     * mt对应的mime类型:
     * 101:匹配为ica
     * 103:匹配为flv
     * 其他:匹配为mp4(102)
     *
     * @return int mimetype
     */

    public int convertMimeType() {
        // A null or unknown mt falls through to 102, so only the exact strings "101" and "103"
        // change the result.
        if ("101".equals(mt)) {
            return 101;
        } else if ("103".equals(mt)) {
            return 103;
        } else {
            return 102;
        }
    }

    /**
     * optString stores an empty string for a missing "sbody", so such a bean reports false.
     */
    public boolean isEncrypt() {
        return !TextUtils.isEmpty(sbody);
    }


    /**
     * Returns null when anything throws, including on invalid JSON, rather than a partly filled
     * bean.
     */
    public static NetCastUrlBean formJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            NetCastUrlBean bean = new NetCastUrlBean();
            bean.url = jsonObject.optString("url");
            bean.suid = jsonObject.optString("suid");
            bean.timeout = jsonObject.optString("timeout");
            bean.sdkv = jsonObject.optString("sdkv");
            bean.app_id = jsonObject.optString("app_id");
            bean.sa = jsonObject.optString("sa");
            bean.sid = jsonObject.optString("sid");
            bean.header = jsonObject.optString("header");
            bean.uri = jsonObject.optString("uri");
            bean.pos = jsonObject.optString("pos");
            bean.mt = jsonObject.optString("mt");
            bean.sbody = jsonObject.optString("sbody");
            bean.pc = jsonObject.optString("pc");
            int period = jsonObject.optInt("period", -1);
            if (period > 0) {
                // Example: a period of 600 at a clock of 1,000,000 s gives a limitTime of
                // 1,000,600.
                limitTime = System.currentTimeMillis() / 1000 + period;
            } else {
                limitTime = 0;
            }
            // -1 marks a missing duration, which keeps it distinct from a duration of 0 sent in
            // the reply.
            bean.headDuration = jsonObject.optInt("headduration", -1);
            bean.tailDuration = jsonObject.optInt("tailduration", -1);
            bean.playid = jsonObject.optString("playid");
            // The JSON key uses a hyphen, "prop-type", while the field uses an underscore.
            bean.prop_type = jsonObject.optString("prop-type");
            JSONArray playArray = jsonObject.optJSONArray("playlist");
            if (playArray != null && playArray.length() > 0) {
                // playlist is set only when at least one entry parses, so if none do, it stays
                // null.
                List<DramaInfo> dramaInfos = new ArrayList<>();
                DramaInfo drama;
                for (int i = 0; i < playArray.length(); i++) {
                    drama = DramaInfo.formJSON(playArray.optJSONObject(i).toString(), limitTime);
                    if (drama != null) {
                        dramaInfos.add(drama);
                    }
                }
                if (dramaInfos.size() > 0) {
                    bean.playlist = new DramaInfo[dramaInfos.size()];
                    dramaInfos.toArray(bean.playlist);
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }


}
