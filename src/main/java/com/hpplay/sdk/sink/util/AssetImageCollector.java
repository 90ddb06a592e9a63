package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class AssetImageCollector implements Runnable {

    final Resource resource;
    final String baseUrl;
    final Map sink;

    AssetImageCollector(Resource res, String url, Map map) {
        this.resource = res;
        this.baseUrl = url;
        this.sink = map;
    }

    @Override
    public void run() {
        // Any failure, such as the asset listing throwing, is only logged; entries already put
        // stay in the map.
        try {
            String files[] = resource.assets.list(this.baseUrl);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String file = files[i];
                    if (resource.isImage(file)) {
                        sink.put("IMG_" + resource.getSimpleFileName(file), ContextPath.jointPath("file:///android_asset", baseUrl, file));
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w("Resource", e);
        }
    }
}
