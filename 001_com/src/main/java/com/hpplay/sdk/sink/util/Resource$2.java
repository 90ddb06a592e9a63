package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class Resource$2 implements Runnable {
    final Resource resource;
    final String folderName;
    final Map map;

    Resource$2(Resource resource, String folderName, Map map) {
        this.resource = resource;
        this.folderName = folderName;
        this.map = map;
    }

    public void run() {
        try {
            String[] fileNames = resource.assets.list(this.folderName);
            // A missing or empty folder leaves the map untouched.
            if (fileNames == null || fileNames.length <= 0) {
                return;
            }

            for(int i = 0; i < fileNames.length; ++i) {
                String fileName = fileNames[i];
                if (resource.isImage(fileName)) {
                    this.map.put("IMG_" + resource.getSimpleFileName(fileName), ContextPath.jointPath("file:///android_asset", this.folderName, fileName));
                }
            }
        } catch (Exception e) {
            SinkLog.w("Resource", e);
        }

    }
}
