/*
 * Deletes the directory that getNewCompanyAuthSavePath(false) resolves to, external storage first
 * and otherwise the app cache directory. It is queued when a stored account fails to decrypt to
 * digits.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

class CompanyFileDeleteTask implements Runnable {
    final EnterpriseAuthManager manager;

    CompanyFileDeleteTask(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Resolving the path creates the directories if they are missing, so the exists check
            // is normally true here.
            File file = manager.getNewCompanyAuthSavePath(false);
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
