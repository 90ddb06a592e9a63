/*
 * Keeps the plugin configurations in memory, keyed by PluginUtils.getKey, and mirrors each entry
 * as JSON in the "support_res" shared preferences. The singleton constructor wipes those
 * preferences when the stored build version differs from Session.sBUVersion, then merges stored
 * and built-in configurations. syncPluginConfig applies a server response: it adds or refreshes
 * entries, asks PluginRegistry to download missing or newer plugins, and marks listed plugins
 * disabled while telling the listener. removePlugin and release drop entries, and reset discards
 * the singleton so the next getInstance rebuilds from preferences.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.support.PluginUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginConfigManager {
    private static final String LOG_TAG = "PluginConfigs";

    private static PluginConfigManager instance;

    private Context context;
    private PluginListener listener;

    private final String prefsName = "support_res";
    private SharedPreferences prefs = null;

    private final ConcurrentHashMap<String, PluginConfig> configs = new ConcurrentHashMap<String, PluginConfig>();
    private final String keyVersion = "key_version";

    /**
     * Needs Session.getInstance().mContext to be set before the first getInstance call. Example: a
     * stored version of 3 with sBUVersion 4 clears every saved config, so only built-in ones
     * survive the merge.
     */
    private PluginConfigManager() {
        context = Session.getInstance().mContext;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.getInt(keyVersion, -1) != Session.sBUVersion) {
            prefs.edit().clear().commit();
        }
        prefs.edit().putInt(keyVersion, Session.sBUVersion).commit();
        loadConfigs();
    }

    public static synchronized PluginConfigManager getInstance() {
        if (instance == null) {
            instance = new PluginConfigManager();
        }
        return instance;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later changes and can make their
     * own.
     */
    public Map<String, PluginConfig> getConfigs() {
        return configs;
    }

    public PluginConfig getPlugin(String groupId, String pluginId) {
        return configs.get(PluginUtils.getKey(groupId, pluginId));
    }

    private void notifyLoaded() {
    }

    /**
     * Stored entries win over built-in ones with the same key, and built-ins missing from storage
     * are added and also written back. Example: built-in {A, B} and stored {B'} give {A, B'}, with
     * A now persisted.
     */
    private void loadConfigs() {
        Map<String, PluginConfig> localConfigs = loadLocalConfigs();
        Map<String, PluginConfig> builtinConfigs = loadBuiltinConfigs();
        // 本地没有就用内置的
        if (localConfigs == null || localConfigs.isEmpty()) {
            if (builtinConfigs != null) {
                configs.putAll(builtinConfigs);
            }
            notifyLoaded();
            return;
        }
        // 内置的没有就用本地的
        if (builtinConfigs == null || builtinConfigs.isEmpty()) {
            configs.putAll(localConfigs);
            notifyLoaded();
            return;
        }
        // 补充本地没有的内置配置
        for (String key : builtinConfigs.keySet()) {
            if (localConfigs.containsKey(key)) {
                continue;
            }
            PluginConfig config = builtinConfigs.get(key);
            if (config == null) {
                continue;
            }
            localConfigs.put(key, config);
            try {
                prefs.edit().putString(PluginUtils.getKey(config), config.toJson().toString()).apply();
            } catch (Exception ex) {
                SinkLog.w(LOG_TAG, ex);
            }
        }
        configs.putAll(localConfigs);
        prefs.edit().commit();
        notifyLoaded();
    }

    private Map<String, PluginConfig> loadLocalConfigs() {
        // getAll also returns the int version entry, which is skipped below. Any value that fails
        // to parse is logged and left out.
        Map allConfigs = prefs.getAll();
        if (allConfigs == null) {
            return null;
        }

        Map<String, PluginConfig> map = new HashMap<String, PluginConfig>();
        for (Object key : allConfigs.keySet()) {
            try {
                String groupId = (String) key;
                if (keyVersion.equals(groupId)) {
                    continue; // 忽略版本号
                }
                String json = allConfigs.get(key).toString();
                PluginConfig config = PluginConfig.fromJson(json);
                if (config != null) {
                    // Entries are re-keyed from the parsed config rather than kept under their
                    // preference key.
                    map.put(PluginUtils.getKey(config), config);
                }
            } catch (Exception ex) {
                SinkLog.w(LOG_TAG, ex);
            }
        }
        return map;
    }

    private Map<String, PluginConfig> loadBuiltinConfigs() {
        List<PluginConfig> configs = PluginUtils.builtinPlugins;
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        Map<String, PluginConfig> builtinConfigs = new HashMap<String, PluginConfig>();
        for (PluginConfig config : configs) {
            builtinConfigs.put(PluginUtils.getKey(config), config);
        }
        return builtinConfigs;
    }

    /**
     * An empty key is ignored; otherwise the entry leaves both memory and storage, with the
     * removal committed synchronously.
     */
    public void removePlugin(PluginConfig config) {
        String key = PluginUtils.getKey(config);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            configs.remove(key);
            prefs.edit().remove(key).commit();
        } catch (Exception ex) {
            SinkLog.w(LOG_TAG, ex);
        }
    }

    public void syncPluginConfig(PluginInfoBean value) {
        if (value == null || value.data == null) {
            SinkLog.w(LOG_TAG, "syncPluginConfig,value is invalid");
            return;
        }

        SinkLog.i(LOG_TAG, "syncPluginConfig");
        // 更新下载信息
        if (value.data.pluginInfoList != null && !value.data.pluginInfoList.isEmpty()) {
            for (PluginInfoBean.DataBean.PluginInfoListBean server : value.data.pluginInfoList) {
                // Server entries lacking a download URL, md5 or plugin id, or with no registered
                // implementation, are skipped before any version comparison.
                if (TextUtils.isEmpty(server.downUrl) || TextUtils.isEmpty(server.md5) || TextUtils.isEmpty(server.pluginId)) {
                    SinkLog.w(LOG_TAG, "syncPluginConfig, ignore, " + server.pluginId + "/" + server.md5);
                    continue;
                }
                PluginConfig config = new PluginConfig(server.pluginGroupId, server.pluginId, server.pluginVersion, PluginUtils.getPluginName(server.pluginId), PluginUtils.getPluginClass(server.pluginId));
                // 更新服务器信息
                // 更新下载信息
                config.downloadUrl = server.downUrl;
                config.md5 = server.md5;
                config.disabled = false; // 默认有效
                config.autoDownload = server.isAuto;
                // 这里需要判断下是否有插件实现，有插件实现时，更新否则忽略
                if (!PluginRegistry.getInstance().hasPluginImpl(config)) {
                    SinkLog.w(LOG_TAG, "syncPluginConfig, ignore,no plugin impl");
                    continue;
                }
                PluginConfig local = configs.get(PluginUtils.getKey(config));
                // A plugin not known locally is stored, added to the map and downloaded.
                if (local == null) {
                    // 直接更新
                    try {
                        prefs.edit().putString(PluginUtils.getKey(config), config.toJson().toString()).apply();
                    } catch (Exception ex) {
                        SinkLog.w(LOG_TAG, ex);
                    }
                    configs.put(PluginUtils.getKey(config), config);
                    PluginRegistry.getInstance().downloadPlugin(config);
                    continue;
                }
                // For a newer server version only storage is updated, and the map keeps the local
                // entry. Example: server 5 against local 4 downloads, while server 3 against local
                // 4 does nothing.
                if (config.version > local.version) {
                    // 更新下载记录
                    try {
                        prefs.edit().putString(PluginUtils.getKey(config), config.toJson().toString()).apply();
                    } catch (Exception ex) {
                        SinkLog.w(LOG_TAG, ex);
                    }
                    PluginRegistry.getInstance().downloadPlugin(config);
                } else if (config.version == local.version) {
                    // 版本号一致时，检查插件文件是否存在
                    File file = new File(PluginPath.getPluginVersionDir(local));
                    // When the versions match, the plugin is downloaded again only if its version
                    // directory does not exist.
                    if (!file.exists()) {
                        PluginRegistry.getInstance().downloadPlugin(config);
                    } else {
                        SinkLog.i(LOG_TAG, "syncPluginConfig,plugin exist,no need download");
                    }
                }
            }
        }

        // 更新禁用记录
        if (value.data.disabledList != null && !value.data.disabledList.isEmpty()) {
            for (PluginInfoBean.DataBean.DisabledListBean server : value.data.disabledList) {
                // Entries whose plugin id maps to no key are skipped.
                String key = PluginUtils.getKeyByPluginId(server.pluginId);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                try {
                    PluginConfig local = configs.get(key);
                    if (local != null && TextUtils.isDigitsOnly(server.pluginVersion)) {
                        // Disables the plugin when the server version is at least the local one:
                        // "4" against local 4 disables, "3" against local 4 does not. A version
                        // too large for int throws, and the exception is caught and logged below.
                        if (Integer.parseInt(server.pluginVersion) >= local.version) { // 本地版本号不大于云端时禁用
                            local.disabled = true;
                            prefs.edit().putString(PluginUtils.getKey(local), local.toJson().toString()).apply();
                            if (listener != null) {
                                listener.onPluginDisable(PluginUtils.getKey(local));
                            }
                        }
                    }
                } catch (Exception ex) {
                    SinkLog.w(LOG_TAG, ex);
                }
            }
        }
    }

    /**
     * Clears only the in-memory map; stored preferences remain and are read again only when a new
     * instance is built after reset.
     */
    public void release() {
        SinkLog.i(LOG_TAG, "release");
        configs.clear();
    }

    public static void reset() {
        // Drops the singleton without releasing it; the next getInstance reruns the version check
        // and the merge.
        instance = null;
    }
}
