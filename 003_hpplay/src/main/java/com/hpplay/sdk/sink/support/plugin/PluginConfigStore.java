/*
 * Keeps the process-wide table of plugin descriptors keyed by group and plugin ID, backed by a
 * private SharedPreferences file that holds each plugin as JSON. On first use the constructor
 * wipes the file if its stored version differs from Session.sBUVersion. It then merges the cached
 * entries with the built-in list from SupportConfig. syncPluginConfig later applies a server
 * plugin list: new or newer entries are persisted and handed to PluginDownLoader, and entries on
 * the disabled list are flagged and reported to the listener. The in-memory map is a
 * ConcurrentHashMap that getPlugins hands out directly.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginConfigStore {

    private static final String TAG = "PluginConfigs";

    /**
     * Created lazily by getInstance and dropped by reset.
     */
    private static PluginConfigStore sInstance = null;

    private final String prefName = "support_res";
    private SharedPreferences prefs = null;
    private final ConcurrentHashMap<String, InstalledPlugin> plugins = new ConcurrentHashMap<>();
    private PluginListener listener;
    /**
     * Preference key that holds the stored version; readInstalledPlugins skips it so it is not
     * parsed as a plugin.
     */
    private final String keyVersion = "key_version";
    private Context context;

    private PluginConfigStore() {
        context = Session.getInstance().mContext;
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing version reads as -1; when it differs from sBUVersion every cached plugin is
        // cleared, leaving only built-ins. The current version is written back afterwards so the
        // next start compares against it.
        int version = prefs.getInt(keyVersion, -1);
        if (version != Session.sBUVersion) {
            prefs.edit().clear().commit();
        }
        prefs.edit().putInt(keyVersion, Session.sBUVersion).commit();
        loadConfigs();
    }

    /**
     * Session's mContext must be set before the first call, since the constructor opens
     * preferences through it.
     */
    public static synchronized PluginConfigStore getInstance() {
        if (sInstance == null) {
            sInstance = new PluginConfigStore();
        }
        return sInstance;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy, so removePlugin, syncPluginConfig and release changes show
     * through.
     */
    public Map<String, InstalledPlugin> getPlugins() {
        return this.plugins;
    }

    public InstalledPlugin getPlugin(String groupID, String pluginID) {
        return plugins.get(SupportConfig.makeKey(groupID, pluginID));
    }

    private void loadConfigs() {
        Map<String, InstalledPlugin> cachedPlugins = readInstalledPlugins();
        Map<String, InstalledPlugin> plugins = readBuiltinPlugins();
        // With no cached entries, built-ins are used as-is and not written to preferences.
        // Otherwise each built-in whose key is absent from the cache is added and persisted, and
        // cached entries win on equal keys. Example: cache {A v2}, built-ins {A v1, B v1} gives {A
        // v2, B v1} and writes only B.
        if (cachedPlugins == null || cachedPlugins.isEmpty()) {
            if (plugins != null) {
                this.plugins.putAll(plugins);
            }
            onConfigsReady();
            return;
        }
        if (plugins != null && !plugins.isEmpty()) {
            for (String key : plugins.keySet()) {
                if (!cachedPlugins.containsKey(key)) {
                    InstalledPlugin plugin = plugins.get(key);
                    if (plugin != null) {
                        cachedPlugins.put(key, plugin);
                        try {
                            prefs.edit().putString(SupportConfig.makeKey(plugin), plugin.toJson().toString()).apply();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
            }
            this.plugins.putAll(cachedPlugins);
            prefs.edit().commit();
            onConfigsReady();

        } else {
            this.plugins.putAll(cachedPlugins);
            onConfigsReady();
        }
    }

    private void onConfigsReady() {
    }

    /**
     * Parses every preference value except the version key as plugin JSON; entries that parse to
     * null or throw are skipped one by one, and each is re-keyed with makeKey rather than kept
     * under its stored preference key.
     */
    private Map<String, InstalledPlugin> readInstalledPlugins() {
        Map<String, ?> configs = prefs.getAll();
        Map<String, InstalledPlugin> cached = null;
        if (configs != null) {
            cached = new HashMap<>();
            for (String key : configs.keySet()) {
                try {
                    if (keyVersion.equals(key)) {
                        continue;
                    }
                    InstalledPlugin plugin = InstalledPlugin.fromJson(configs.get(key).toString());
                    if (plugin == null) {
                        continue;
                    }
                    cached.put(SupportConfig.makeKey(plugin), plugin);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return cached;
    }

    /**
     * Returns null, not an empty map, when SupportConfig.plugins is null or empty; on duplicate
     * keys the later list entry wins.
     */
    private Map<String, InstalledPlugin> readBuiltinPlugins() {
        List<InstalledPlugin> plugins = SupportConfig.plugins;
        Map<String, InstalledPlugin> configs = null;
        if (plugins != null && !plugins.isEmpty()) {
            configs = new HashMap<>();
            for (InstalledPlugin plugin : plugins) {
                configs.put(SupportConfig.makeKey(plugin), plugin);
            }
        }
        return configs;
    }

    /**
     * An empty key leaves everything untouched; otherwise the entry is removed from both the map
     * and preferences, with commit writing synchronously.
     */
    public void removePlugin(InstalledPlugin plugin) {
        String key = SupportConfig.makeKey(plugin);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            this.plugins.remove(key);
            prefs.edit().remove(key).commit();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /********************
     * 配置插件更新
     *******************/
    public void syncPluginConfig(PluginInfoBean value) {
        // Without a payload and its data nothing happens; the plugin list and then the disabled
        // list are handled independently, so either may be absent.
        if (null == value || null == value.data) {
            SinkLog.w(TAG, "syncPluginConfig,value is invalid");
            return;
        }
        SinkLog.i(TAG, "syncPluginConfig");
        if (value.data.pluginInfoList != null && !value.data.pluginInfoList.isEmpty()) {
            List<PluginInfoBean.DataBean.PluginInfoListBean> pluginInfoList = value.data.pluginInfoList;
            InstalledPlugin plugin;
            for (PluginInfoBean.DataBean.PluginInfoListBean pluginInfo : pluginInfoList) {
                // 必须有下载地址、md5值和插件ID，否则忽略
                if (TextUtils.isEmpty(pluginInfo.downUrl) || TextUtils.isEmpty(pluginInfo.md5) || TextUtils.isEmpty(pluginInfo.pluginId)) {
                    SinkLog.w(TAG, "syncPluginConfig, ignore, " + pluginInfo.pluginId + "/" + pluginInfo.md5);
                    continue;
                }
                // Each accepted entry becomes a fresh, enabled descriptor whose jar name and
                // implementation class come from SupportConfig by plugin ID; entries failing
                // isPluginValid are skipped.
                plugin = new InstalledPlugin(pluginInfo.pluginGroupId, pluginInfo.pluginId, pluginInfo.pluginVersion, SupportConfig.getJarName(pluginInfo.pluginId), SupportConfig.getImplClass(pluginInfo.pluginId));
                plugin.url = pluginInfo.downUrl;
                plugin.md5 = pluginInfo.md5;
                plugin.disabled = false;
                plugin.auto = pluginInfo.isAuto;

                if (!PluginDownLoader.getInstance().isPluginValid(plugin)) {
                    SinkLog.w(TAG, "syncPluginConfig, ignore,no plugin impl");
                    continue;
                }
                //查找本地缓存
                InstalledPlugin cacheObj = plugins.get(SupportConfig.makeKey(plugin));
                // Compared with the in-memory entry: an unknown plugin is persisted, added to the
                // map and downloaded; a higher version is persisted and downloaded while the map
                // keeps the older descriptor; an equal version is downloaded only if its version
                // directory is missing; a lower version does nothing. Example: cached v3, server
                // v4 downloads v4, and server v3 with its directory present skips.
                if (cacheObj == null) {
                    try {
                        prefs.edit().putString(SupportConfig.makeKey(plugin), plugin.toJson().toString()).apply();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    plugins.put(SupportConfig.makeKey(plugin), plugin);
                    PluginDownLoader.getInstance().downloadPlugin(plugin);
                } else {
                    if (plugin.version > cacheObj.version) {
                        try {
                            prefs.edit().putString(SupportConfig.makeKey(plugin), plugin.toJson().toString()).apply();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        PluginDownLoader.getInstance().downloadPlugin(plugin);
                    } else if (plugin.version == cacheObj.version) {
                        String path = PluginPath.getPluginVersionDir(cacheObj);
                        File file = new File(path);
                        if (!file.exists()) {
                            PluginDownLoader.getInstance().downloadPlugin(plugin);
                        } else {
                            SinkLog.i(TAG, "syncPluginConfig,plugin exist,no need download");
                        }
                    }
                }
            }
        }
        // 如果下发了禁用的插件，则标记为禁用
        if (null != value.data.disabledList && !value.data.disabledList.isEmpty()) {
            List<PluginInfoBean.DataBean.DisabledListBean> disabledList = value.data.disabledList;
            for (PluginInfoBean.DataBean.DisabledListBean pluginInfo : disabledList) {
                // Disabled IDs are mapped through SupportConfig.getPluginKey and an empty result
                // skips the entry; only plugins already in the map with an all-digit version
                // string are affected, and parse failures land in the catch and skip that entry.
                String pluginID = SupportConfig.getPluginKey(pluginInfo.pluginId);
                if (TextUtils.isEmpty(pluginID)) {
                    continue;
                }
                try {
                    InstalledPlugin pluginObj = plugins.get(pluginID);
                    if (pluginObj != null) {
                        if (TextUtils.isDigitsOnly(pluginInfo.pluginVersion)) {
                            int disableVersion = Integer.parseInt(pluginInfo.pluginVersion);
                            if (disableVersion >= pluginObj.version) { // 禁用版本不低于当前版本时禁用
                                // Example: installed v5 is disabled by a disable version of 5 or 7
                                // but not 4; the flag is persisted and the listener receives the
                                // makeKey key.
                                pluginObj.disabled = true;
                                prefs.edit().putString(SupportConfig.makeKey(pluginObj), pluginObj.toJson().toString()).apply();
                                if (listener != null) {
                                    listener.onPluginDisable(SupportConfig.makeKey(pluginObj));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * Only drops the singleton reference, without synchronization; the next getInstance reruns the
     * constructor and reloads from preferences.
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * Empties the in-memory map only; preferences stay, so a new instance reloads them.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        plugins.clear();
    }
}
