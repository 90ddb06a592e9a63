/*
 * Writes the already encrypted account to the manager's saveFile in the background. It falls back
 * to the app cache directory when saveFile is null or when putString reports failure.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.sdk.sink.store.FileStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CompanyAccountSaveTask implements Runnable {
    final EnterpriseAuthManager manager;
    /**
     * Encrypted value, or the empty or null value that saveNewCompanyAccount passes through
     * unchanged.
     */
    final String account;

    CompanyAccountSaveTask(EnterpriseAuthManager manager, String account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public void run() {
        if (manager.saveFile == null) { //如果sdcard的文件为null，写入缓存目录
            SinkLog.i("EnterpriseAuthManager", "saveNewCompanyAccount,sdcard file is null");
            manager.writeCompanyAccountToCacheFile(account);
        } else {
            boolean flag = FileStore.open(manager.saveFile).putString("company_account", account);
            SinkLog.i("EnterpriseAuthManager", "saveNewCompanyAccount, save sdcard flag=" + flag);
            // A false result from FileStore.putString triggers the cache-directory copy that
            // getNewCompanyAccount reads last.
            if(!flag){
                manager.writeCompanyAccountToCacheFile(account);
            }
        }
    }
}
