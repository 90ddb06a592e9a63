package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * One plugin: where it comes from (downUrl, or zipSource for one shipped in assets), what to load
 * from it (dexPath, className) and its state. Stored as JSON in the plugin config store under
 * PluginIds.getId.
 */
public class PluginConfig {
    private static final String TAG = "PluginConfig";
    public String group;
    public String pluginId;
    public int version;
    /** The class that implements ISupport. */
    public String className;
    /** The dex jar, relative to the unpacked version directory. */
    public String dexPath;
    /** The archive to unpack: an asset path under "hpplay/dat/" or a file path. */
    public String zipSource = "";
    public String downUrl;
    public String md5;
    /** PluginConstant.LOAD_AUTO or LOAD_MANUAL. */
    public int auto;
    public boolean disabled = false;

    public PluginConfig(String group, String pluginId, int version, String className, String dexPath) {
        this.group = group;
        this.pluginId = pluginId;
        this.version = version;
        this.className = className;
        this.dexPath = dexPath;
    }

    /**
     * @return the config, or null for malformed JSON; missing fields become "" or 0
     */
    public static PluginConfig parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PluginConfig config = new PluginConfig(object.optString("group"), object.optString("pluginId"),
                    object.optInt("version"), object.optString("className"), object.optString("dexPath"));
            config.zipSource = object.optString("zipSource");
            config.downUrl = object.optString("downUrl");
            config.md5 = object.optString("md5");
            config.auto = object.optInt("auto");
            config.disabled = object.optBoolean("disabled");
            return config;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("group", group);
            object.put("pluginId", pluginId);
            object.put("version", version);
            object.put("className", className);
            object.put("dexPath", dexPath);
            object.put("zipSource", zipSource);
            object.put("downUrl", downUrl);
            object.put("md5", md5);
            object.put("auto", auto);
            object.put("disabled", disabled);
            return object.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }
}
