/*
 * Keeps the process-wide table of plugin configurations, keyed by PluginIds ids. The table is
 * mirrored into a private SharedPreferences file that holds each entry as JSON under its id, plus
 * one integer build-version key. On creation the file is wiped whenever its saved version differs
 * from Session.sBUVersion, and then the stored entries are merged with the built-in list. Later,
 * syncPluginConfig applies a server response: it adds or upgrades entries, starts downloads
 * through PluginDownLoader and flags disabled plugins to the listener that PluginManager installs.
 * The constructor reads the context from Session, so getInstance needs that context to be set
 * first.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginConfigStore {
    private static final String TAG = "PluginConfigs";
    private static PluginConfigStore instance;
    private final String prefName = "support_res";
    private SharedPreferences prefs = null;
    /**
     * In-memory table keyed by PluginIds.getId. getConfigs hands out this live map rather than a
     * copy, so callers see later additions and removals.
     */
    private final ConcurrentHashMap<String, PluginConfig> configs = new ConcurrentHashMap<>();
    private Context context;
    private PluginListener listener;
    /**
     * Preference key holding the build version. loadLocalConfigs skips it because its value is not
     * plugin JSON.
     */
    private final String keyVersion = "key_version";

    private PluginConfigStore() {
        this.context = Session.getInstance().mContext;
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // 本地存储的插件版本不等加载的版本时需要清除
        int version = prefs.getInt(keyVersion, -1);
        // A first run reads the default -1 and clears the file unless sBUVersion is also -1; a
        // matching version keeps every cached entry. The current version is written back in both
        // cases.
        if (version != Session.sBUVersion) {
            prefs.edit().clear().commit();
        }
        prefs.edit().putInt(keyVersion, Session.sBUVersion).commit();

        loadConfigs();
    }

    /**
     * Lazily builds the single store; synchronized so that concurrent first calls create only one
     * instance.
     */
    public static synchronized PluginConfigStore getInstance() {
        if (instance == null) {
            instance = new PluginConfigStore();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance rereads preferences. The old instance's table is
     * not cleared here.
     */
    public static void reset() {
        instance = null;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    public Map<String, PluginConfig> getConfigs() {
        return configs;
    }

    public PluginConfig getConfig(String pluginGroupName, String pluginId) {
        return configs.get(PluginIds.getId(pluginGroupName, pluginId));
    }

    /**
     * A stored entry wins over a built-in one with the same id, and built-in ids missing from
     * storage are added and persisted. Example: stored {A v3} and built-in {A v2, B v1} give {A
     * v3, B v1}, with B newly written.
     */
    private void loadConfigs() {
        Map<String, PluginConfig> localConfigs = loadLocalConfigs();
        Map<String, PluginConfig> builtinConfigs = loadBuiltinConfigs();
        // With no stored entries, the built-in list is used as is and is not written to
        // preferences.
        if (localConfigs == null || localConfigs.isEmpty()) {
            if (builtinConfigs != null) {
                configs.putAll(builtinConfigs);
            }
            notifyLoaded();
            return;
        }
        if (builtinConfigs == null || builtinConfigs.isEmpty()) {
            // builtin configs is empty, use local configs
            configs.putAll(localConfigs);
            notifyLoaded();
            return;
        }

        // add builtin configs
        for (String key : builtinConfigs.keySet()) {
            if (localConfigs.containsKey(key)) {
                continue;
            }
            PluginConfig config = builtinConfigs.get(key);
            if (config != null) {
                localConfigs.put(key, config);
                try{
                    prefs.edit().putString(PluginIds.getId(config), config.toJson()).apply();
                }catch (Exception e){
                    SinkLog.w(TAG,e);
                }
            }
        }
        // add cached configs
        configs.putAll(localConfigs);
        prefs.edit().commit();
        notifyLoaded();
    }

    private void notifyLoaded() {
    }

    /**
     * local cached configs
     */
    private Map<String, PluginConfig> loadLocalConfigs() {
        Map<String, ?> all = prefs.getAll();
        if (all == null) {
            return null;
        }
        Map<String, PluginConfig> configs = new HashMap<>();
        for (String key : all.keySet()) {
            try {
                if (keyVersion.equals(key)) {
                    continue;
                }
                // Every non-version value is parsed as plugin JSON. An entry that throws or parses
                // to null is left out of the result but stays in the file.
                String json = all.get(key).toString();
                PluginConfig config = PluginConfig.parse(json);
                if (config != null) {
                    configs.put(PluginIds.getId(config), config);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return configs;
    }

    /**
     * builtin configs
     */
    private Map<String, PluginConfig> loadBuiltinConfigs() {
        // Returns null rather than an empty map when there is no built-in list; loadConfigs treats
        // both cases alike.
        List<PluginConfig> pluginConfigs = PluginIds.builtinConfigs;
        if (pluginConfigs == null || pluginConfigs.isEmpty()) {
            return null;
        }
        Map<String, PluginConfig> configs = new HashMap<>();
        for (PluginConfig config : pluginConfigs) {
            configs.put(PluginIds.getId(config), config);
        }
        return configs;
    }


    /**
     * Removes the entry from memory and storage by id; a config whose id is empty is ignored.
     */
    public void removeConfig(PluginConfig config) {
        String id = PluginIds.getId(config);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        try {
            configs.remove(id);
            prefs.edit().remove(id).commit();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    public void syncPluginConfig(PluginInfoBean remoteConfigStr) {
        if (remoteConfigStr == null || remoteConfigStr.data == null) {
            SinkLog.w(TAG, "syncPluginConfig,value is invalid");
            return;
        }
        SinkLog.i(TAG, "syncPluginConfig");

        // A remote entry needs a download URL, an md5 and a plugin id, and PluginDownLoader must
        // accept it as valid. Otherwise it is skipped with a log line.
        if (remoteConfigStr.data.pluginInfoList != null && !remoteConfigStr.data.pluginInfoList.isEmpty()) {
            for (PluginInfoBean.DataBean.PluginInfoListBean remote : remoteConfigStr.data.pluginInfoList) {
                if (TextUtils.isEmpty(remote.downUrl)
                        || TextUtils.isEmpty(remote.md5)
                        || TextUtils.isEmpty(remote.pluginId)) {
                    SinkLog.w(TAG, "syncPluginConfig, ignore, " + remote.pluginId + "/" + remote.md5);
                    continue;
                }
                // Remote entries are always built enabled, with class and implementation names
                // looked up from the plugin id.
                PluginConfig remotePluginConfig = new PluginConfig(remote.pluginGroupId,
                        remote.pluginId, remote.pluginVersion,
                        PluginIds.getClassName(remote.pluginId),
                        PluginIds.getImplName(remote.pluginId));
                remotePluginConfig.downUrl = remote.downUrl;
                remotePluginConfig.md5 = remote.md5;
                remotePluginConfig.disabled = false;
                remotePluginConfig.auto = remote.isAuto;

                if (!PluginDownLoader.getInstance().isPluginValid(remotePluginConfig)) {
                    SinkLog.w(TAG, "syncPluginConfig, ignore,no plugin impl");
                    continue;
                }
                // Remote entries are compared by version. An unknown id is stored, added to memory
                // and downloaded. A higher remote version is stored and downloaded, but the
                // in-memory entry keeps the old version until the next load. An equal version is
                // downloaded again only when its version directory is missing, and a lower one is
                // ignored.
                PluginConfig localPluginConfig = configs.get(PluginIds.getId(remotePluginConfig));
                // if not exist, add
                if (localPluginConfig == null) {
                    try {
                        prefs.edit().putString(PluginIds.getId(remotePluginConfig), remotePluginConfig.toJson()).apply();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    configs.put(PluginIds.getId(remotePluginConfig), remotePluginConfig);
                    PluginDownLoader.getInstance().downloadPlugin(remotePluginConfig);
                } else if (remotePluginConfig.version > localPluginConfig.version) {
                    try {
                        prefs.edit().putString(PluginIds.getId(remotePluginConfig), remotePluginConfig.toJson()).apply();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    PluginDownLoader.getInstance().downloadPlugin(remotePluginConfig);
                } else if (remotePluginConfig.version == localPluginConfig.version) {
                    File file = new File(PluginPath.getPluginVersionDir(localPluginConfig));
                    //本地没解压，重新下载
                    if(!file.exists()){
                        PluginDownLoader.getInstance().downloadPlugin(remotePluginConfig);
                    }else {
                        SinkLog.i(TAG, "syncPluginConfig,plugin exist,no need download");
                    }

                }

            }
        }
        // A disabled entry applies when its id is known and its version string is all digits and
        // at least the local version. Example: a local version of 2 with disabled version "3" sets
        // disabled, persists it and calls onPluginDisable, while "1" leaves it enabled. Parse
        // errors are caught and logged per entry.
        if (remoteConfigStr.data.disabledList == null || remoteConfigStr.data.disabledList.isEmpty()) {
            return;
        }
        for (PluginInfoBean.DataBean.DisabledListBean disabled : remoteConfigStr.data.disabledList) {
            String id = PluginIds.getIdByPluginId(disabled.pluginId);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            try {
                PluginConfig config = configs.get(id);
                if (config != null && TextUtils.isDigitsOnly(disabled.pluginVersion)
                        && Integer.parseInt(disabled.pluginVersion) >= config.version) {
                    config.disabled = true;
                    prefs.edit().putString(PluginIds.getId(config), config.toJson()).apply();

                    if (listener != null) {
                        listener.onPluginDisable(PluginIds.getId(config));
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Clears only the in-memory table; preferences and the singleton remain, so getConfig returns
     * null until reset and a new getInstance reload it.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        configs.clear();
    }
}
