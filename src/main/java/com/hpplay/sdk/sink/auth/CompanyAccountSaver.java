/*
 * Background step of saveNewCompanyAccount that writes the value under company_account into the
 * manager's external save directory. It falls back to the app cache directory via
 * writeCompanyAccountToCacheFile when that directory is null or the put reports failure.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.sdk.sink.store.FilePreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CompanyAccountSaver implements Runnable {
    /**
     * Already encrypted by saveNewCompanyAccount, or empty when the account itself was empty.
     */
    final String companyAccount;
    final EnterpriseAuthManager manager;

    CompanyAccountSaver(EnterpriseAuthManager manager, String companyAccount) {
        this.manager = manager;
        this.companyAccount = companyAccount;
    }

    @Override
    public void run() {
        if (manager.newSavePath == null) {
            SinkLog.i("EnterpriseAuthManager", "saveNewCompanyAccount,sdcard file is null");
            manager.writeCompanyAccountToCacheFile(companyAccount);
        } else {
            boolean flag = FilePreference.getInstance(manager.newSavePath).putString("company_account", companyAccount);
            SinkLog.i("EnterpriseAuthManager", "saveNewCompanyAccount, save sdcard flag=" + flag);
            if (!flag) {
                manager.writeCompanyAccountToCacheFile(companyAccount);
            }
        }
    }
}
