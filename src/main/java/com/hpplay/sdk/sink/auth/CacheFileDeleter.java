/*
 * Runnable that EnterpriseAuthManager schedules on AsyncManager when a stored company account
 * fails to decrypt to digits. It deletes the save directory returned by getNewAuthSavePath(false)
 * if that exists, logging any exception instead of throwing.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

class CacheFileDeleter implements Runnable {
    final EnterpriseAuthManager manager;

    CacheFileDeleter(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            File file = manager.getNewAuthSavePath(false);
            if (file != null) {
                if (file.exists()) {
                    FileUtil.deleteFile(file);
                }
            }
        } catch (Exception e) {
            SinkLog.w("EnterpriseAuthManager", e);
        }
    }
}
