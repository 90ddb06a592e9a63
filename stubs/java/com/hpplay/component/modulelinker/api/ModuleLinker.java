// Stand-in for the module linker (com.hpplay.component.modulelinker), which can't be had. The real
// linker loads optional components (sonic publish, Wi-Fi Direct) by id; none of them ship here, so
// this stand-in only knows the modules registered with it, and loadModule answers null for others.
package com.hpplay.component.modulelinker.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleLinker {
    private static ModuleLinker instance;
    private final Map<String, Object> modules = new ConcurrentHashMap<>();
    private Context context;
    private String modulePackage;

    public static synchronized ModuleLinker getInstance() {
        if (instance == null) {
            instance = new ModuleLinker();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * @param modulePackage package the components are looked for in
     */
    public void init(Context context, String modulePackage) {
        this.context = context;
        this.modulePackage = modulePackage;
    }

    public void registerModule(String id, Object module) {
        modules.put(id, module);
    }

    public Object loadModule(String id) {
        return id == null ? null : modules.get(id);
    }
}
