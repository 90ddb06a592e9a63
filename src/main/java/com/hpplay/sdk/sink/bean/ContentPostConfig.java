/*
 * Holds one page's configuration from the content-post service and moves it between JSON and
 * fields. formJson checks the reply envelope: "code" must be 0 and "data" must be present. It then
 * hands "data" to fromJsonObject, which fills fields only when a pId exists. toJsonObject writes a
 * subset of the fields back out. The enter-by flags come from a single comma-separated "enterType"
 * string.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 小云稍配置接口数据 描述一个页码所有的信息
 **/
public class ContentPostConfig {
    private static final String TAG = "ContentPostConfig";
    /**
     * 小云稍海报位支持pid矩阵说明
     */
    /**
     * 小海报
     */
    public static final String POSTER_PID_XSG = "1";
    /**
     * 连播矩阵
     */
    public static final String POSTER_PID_LBMZ = "2";

    /**
     * -1 marks a reply that failed to parse or had no "code" key. 0 is the only value for which
     * formJson goes on to read "data".
     */
    public int code = -1;
    public int stime;

    /**
     * 倒计时时间 单位 秒
     */
    public int countDown;
    /**
     * 页码信息
     */
    public int tPage;
    /**
     * 渲染优先级
     */
    public int priority;
    /**
     * pid名字
     */
    public String pName;
    /**
     * pid 标识
     */
    public String pId;

    /**
     * 是否支持退回刷新
     */
    public boolean enterBySinkStop;
    /**
     * 是否支持遥控器进入回显
     */
    public boolean enterByRemoteControl;
    /**
     * 隐式调用
     */
    public boolean enterBySourceStop;
    /**
     * Neither read from nor written to JSON here; it appears only in toString.
     */
    public long contentStartTime;
    /**
     * 用于请求落地页封面图
     */
    public String pCoverUrl;
    /**
     * 退回刷新弹窗文案
     */
    public String resume_play_text;

    /**
     * 1 优先使用端上能力拉起视频  0 优先使用服务端链接播放
     */
    public int resourceStartMode;

    public long vodTacticsId;

    /**
     * 用于控制落地页跳过下载
     * 1:跳过下载，0：不跳过下载，默认
     */
    public int vodSkipDetail;

    /**
     * 用于控制落地页直接拉起西瓜视频
     * 1:支持，0：不支持
     */
    public int vodOpenIxigua;

    /**
     * Never returns null. On a non-zero code or a missing "data" object the result keeps that code
     * and default fields, and a parse error before the code is read leaves code at -1.
     */
    public static ContentPostConfig formJson(String json) {
        ContentPostConfig postConfig = new ContentPostConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            postConfig.code = jsonObject.optInt("code", -1);
            if (postConfig.code != 0) {
                return postConfig;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return postConfig;
            }

            postConfig.fromJsonObject(data);
        } catch (Exception e) {
            SinkLog.w(TAG, "formJson :" + e.getMessage());
        }
        return postConfig;
    }

    /**
     * Fills the page fields from one config item (the "data" object of a reply). Without a pId the
     * other fields keep their defaults.
     */
    public void fromJsonObject(JSONObject data) {
        this.pId = data.optString("pId");
        if (TextUtils.isEmpty(this.pId)) {
            return;
        }

        this.pName = data.optString("pName");
        this.stime = data.optInt("stime");
        this.countDown = data.optInt("countDown");
        this.tPage = data.optInt("tPage");
        this.priority = data.optInt("priority");
        String enterType = data.optString("enterType");
        if (!TextUtils.isEmpty(enterType)) {
            // Example: "1,3" sets enterBySinkStop and enterBySourceStop, and "2" sets
            // enterByRemoteControl. Tokens are not trimmed, so " 2" matches nothing, and unknown
            // tokens are ignored. Flags are only ever set to true, so a second call on the same
            // object keeps the earlier ones.
            String[] types = enterType.split(",");
            for (String type : types) {
                if ("1".equals(type)) {
                    this.enterBySinkStop = true;
                } else if ("2".equals(type)) {
                    this.enterByRemoteControl = true;
                } else if ("3".equals(type)) {
                    this.enterBySourceStop = true;
                }
            }
        }
        this.pCoverUrl = data.optString("pCoverUrl");
        this.resourceStartMode = data.optInt("resourceStartMode");
        // optLong keeps ids beyond int range; a missing key gives 0.
        this.vodTacticsId = data.optLong("vodTacticsId");
        this.vodSkipDetail = data.optInt("vodSkipDetail");
        this.vodOpenIxigua = data.optInt("vodOpenIxigua");
    }

    /**
     * Leaves out stime, priority, the enter-by flags and contentStartTime, so a config rebuilt
     * from this output loses them. resume_play_text is written here, but fromJsonObject does not
     * read it back. A null string such as a missing pId makes org.json drop that key instead of
     * writing null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("countDown", countDown);
            jsonObject.put("tPage", tPage);
            jsonObject.put("pId", pId);
            jsonObject.put("pName", pName);
            jsonObject.put("pCoverUrl", pCoverUrl);
            jsonObject.put("resourceStartMode", resourceStartMode);
            jsonObject.put("resume_play_text", resume_play_text);
            jsonObject.put("vodTacticsId", vodTacticsId);
            jsonObject.put("vodSkipDetail", vodSkipDetail);
            jsonObject.put("vodOpenIxigua", vodOpenIxigua);
        } catch (JSONException e) {
            SinkLog.w(TAG, "toJson :" + e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ContentPostConfig{" +
                "stime=" + stime +
                ", countDown=" + countDown +
                ", tPage=" + tPage +
                ", priority=" + priority +
                ", pName='" + pName + '\'' +
                ", pId='" + pId + '\'' +
                ", enterBySinkStop=" + enterBySinkStop +
                ", enterByRemoteControl=" + enterByRemoteControl +
                ", enterBySourceStop=" + enterBySourceStop +
                ", contentStartTime=" + contentStartTime +
                ", pCoverUrl=" + pCoverUrl +
                ", resume_play_text=" + resume_play_text +
                ", resourceStartMode=" + resourceStartMode +
                ", vodTacticsId=" + vodTacticsId +
                ", vodSkipDetail=" + vodSkipDetail +
                ", vodOpenIxigua=" + vodOpenIxigua +
                '}';
    }
}
