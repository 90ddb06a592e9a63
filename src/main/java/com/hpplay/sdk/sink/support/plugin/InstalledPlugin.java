/*
 * Plain descriptor of one plugin, with JSON conversion used to persist it in preferences. toJson
 * and fromJson use the same field names, except that the disabled flag is stored under "disable".
 * fromJson turns missing fields into empty strings, 0 or false, and returns null when the text
 * cannot be parsed.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class InstalledPlugin {
    private static final String TAG = "InstalledPlugin";
    public String groupID;
    public String pluginID;
    public String md5;
    public int version;
    public String dexName;
    public String support;
    public String url;         //这是下载地址
    public int auto;           //自动or手动加载
    public boolean disabled = false; //禁用标识
    public String path;

    public InstalledPlugin(String groupID, String pluginID, int version, String dexName, String support) {
        this.groupID = groupID;
        this.pluginID = pluginID;
        this.version = version;
        this.dexName = dexName;
        this.support = support;
    }

    public static InstalledPlugin fromJson(String value) {
        InstalledPlugin plugin = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            plugin = new InstalledPlugin(jsonObject.optString("groupID")
                    , jsonObject.optString("pluginID")
                    , jsonObject.optInt("version")
                    , jsonObject.optString("dexName")
                    , jsonObject.optString("support"));
            plugin.url = jsonObject.optString("url");
            plugin.md5 = jsonObject.optString("md5");
            plugin.auto = jsonObject.optInt("auto");
            plugin.disabled = jsonObject.optBoolean("disable");
            plugin.path = jsonObject.optString("path");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            plugin = null;
        }
        return plugin;
    }

    /**
     * Null fields are left out, since org.json's put with a null value removes the key; they come
     * back from fromJson as empty strings. A failure returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("groupID", groupID);
            jsonObject.put("pluginID", pluginID);
            jsonObject.put("version", version);
            jsonObject.put("dexName", dexName);
            jsonObject.put("support", support);
            jsonObject.put("url", url);
            jsonObject.put("md5", md5);
            jsonObject.put("auto", auto);
            jsonObject.put("disable", disabled);
            jsonObject.put("path", path);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            jsonObject = null;
        }
        return jsonObject;
    }
}
