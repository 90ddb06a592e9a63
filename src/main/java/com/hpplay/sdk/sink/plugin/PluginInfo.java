/*
 * Holds one plugin's record as read from and written to JSON: group, id and version, dex name and
 * support string, download url and md5, the auto and disable flags, and a local path. parse and
 * toJson use the same keys, including the capitalised groupID and pluginID.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

//已安装的插件信息
public class PluginInfo {
    private static final String TAG = "InstalledPlugin";
    public String groupId;
    public String pluginId;
    public int version;
    public String dexName;
    public String support;
    public String url;
    public String md5;
    public int auto = 0;
    public boolean disable = false;
    public String path;

    public PluginInfo(String groupId, String pluginId, int version, String dexName, String support) {
        this.groupId = groupId;
        this.pluginId = pluginId;
        this.version = version;
        this.dexName = dexName;
        this.support = support;
    }

    /**
     * Missing keys fall back to the optX defaults: an empty string for text, 0 for version and
     * auto, and false for disable. Returns null only when content cannot be parsed as a JSON
     * object.
     */
    public static PluginInfo parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            PluginInfo pluginInfo = new PluginInfo(
                    jsonObject.optString("groupID"),
                    jsonObject.optString("pluginID"),
                    jsonObject.optInt("version"),
                    jsonObject.optString("dexName"),
                    jsonObject.optString("support"));
            pluginInfo.url =
                    jsonObject.optString("url");
            pluginInfo.md5 =
                    jsonObject.optString("md5");
            pluginInfo.auto =
                    jsonObject.optInt("auto");
            pluginInfo.disable = jsonObject.optBoolean("disable");
            pluginInfo.path = jsonObject.optString("path");
            return pluginInfo;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * A null string field is left out of the result, because JSONObject.put removes a key given a
     * null value. parse then reads that field back as an empty string, not null.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupID", groupId);
            jsonObject.put("pluginID", pluginId);
            jsonObject.put("version", version);
            jsonObject.put("dexName", dexName);
            jsonObject.put("support", support);
            jsonObject.put("url", url);
            jsonObject.put("md5", md5);
            jsonObject.put("auto", auto);
            jsonObject.put("disable", disable);
            jsonObject.put("path", path);
            return jsonObject;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
