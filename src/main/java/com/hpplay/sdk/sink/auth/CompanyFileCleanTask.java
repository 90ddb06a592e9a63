/*
 * Deletes the legacy hpplay_source_devices directory at the root of external storage, queued by
 * EnterpriseAuthManager after it migrates the legacy account. Does nothing when the external path
 * is unavailable or the directory is absent.
 */
package com.hpplay.sdk.sink.auth;

import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.auth.EnterpriseAuthManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

class CompanyFileCleanTask implements Runnable {
    final EnterpriseAuthManager manager;

    CompanyFileCleanTask(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String path = null;
        if (Environment.getExternalStorageDirectory() != null) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        if (TextUtils.isEmpty(path)) {
            SinkLog.w("EnterpriseAuthManager", "updateCompanyAccountSavePath,value is invalid");
            return;
        }

        // Same directory name as EnterpriseAuthManager.DEVICES_DIR_NAME, written out as a literal.
        File file = new File(path, "hpplay_source_devices");
        if (file != null && file.exists()) {
            SinkLog.w("EnterpriseAuthManager", "updateCompanyAccountSavePath,delete old file");
            try {
                // A failed delete is only logged; the directory stays until a later run of this
                // task.
                FileUtil.deleteFile(file);
            } catch (Exception e) {
                SinkLog.w("EnterpriseAuthManager", e);
            }
        }
    }
}
