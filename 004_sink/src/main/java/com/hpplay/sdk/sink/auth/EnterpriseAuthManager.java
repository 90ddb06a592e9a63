/*
 * Keeps the company account number encrypted in app preferences and in a file directory, and moves
 * any value found in the legacy location into the current scheme. Field initializers run before
 * the constructor body, so sdcardFile and saveFile are already resolved when the constructor's
 * updateSavePath reads the legacy value, re-saves it through saveNewCompanyAccount and queues
 * CompanyFileCleanTask. saveNewCompanyAccount encrypts, writes the preference at once and hands
 * the file write to CompanyAccountSaveTask. getNewCompanyAccount reads the preference first, then
 * saveFile, then the app cache directory, and accepts only a value that decrypts to digits;
 * anything else queues CompanyFileDeleteTask.
 */
package com.hpplay.sdk.sink.auth;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.FileStore;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CacheCipher;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;

public class EnterpriseAuthManager {
    private static final String TAG = "EnterpriseAuthManager";
    private static final int RETRY_COUNT = 6;
    /**
     * Matches the literal case 1 handled in AuthHandlerCallback.
     */
    private static final int MSG_ENCRYPT_FAIL = 1;
    private static final String DEVICES_DIR_NAME = "hpplay_source_devices";
    private static EnterpriseAuthManager instance = null;
    private Handler.Callback callback = new AuthHandlerCallback(this);
    /**
     * Messages sent through this handler are handled on the main thread by AuthHandlerCallback.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), callback);
    /**
     * Legacy directory, external storage preferred; only getLegacyCompanyAccount reads it.
     */
    private File sdcardFile = getCompanyAuthSavePath(false);
    /**
     * Package-private so CompanyAccountSaveTask can write to it; null when neither the external
     * nor the cache location could be created.
     */
    File saveFile = getNewCompanyAuthSavePath(false);
    /**
     * Decrypted account cached in memory; getNewCompanyAccount returns it directly when it is
     * non-empty.
     */
    private String companyAccount;

    private EnterpriseAuthManager() {
        updateSavePath();
    }

    public static synchronized EnterpriseAuthManager getInstance() {
        if (instance == null) {
            instance = new EnterpriseAuthManager();
        }
        return instance;
    }

    /**
     * 更新公司账号的存储路径，将老路径下的文件数据取出，写到新的路径下
     */
    private void updateSavePath() {
        SinkLog.i(TAG, "updateCompanyAccountSavePath");
        String companyAccount = getLegacyCompanyAccount();
        if (!TextUtils.isEmpty(companyAccount)) {
            // Re-saving stores the legacy-decoded value with the current CacheCipher.encrypt.
            saveNewCompanyAccount(companyAccount);
        }

        // Runs after the legacy value has already been read above, so deleting the old directory
        // loses nothing read here.
        AsyncManager.getInstance().exeRunnable(new CompanyFileCleanTask(this), null);
    }

    /**
     * 获取旧的公司账号存储目录：/sdcard/hpplay_source_devices，失败则使用应用缓存目录
     */
    private File getCompanyAuthSavePath(boolean ignoreSdcard) {
        File sdcardFile = null;
        String path = null;
        try {
            if (!ignoreSdcard) {
                if (Environment.getExternalStorageDirectory() != null) {
                    path = Environment.getExternalStorageDirectory().getPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    sdcardFile = new File(path, DEVICES_DIR_NAME);
                    if (sdcardFile != null && (sdcardFile.exists() || sdcardFile.mkdirs())) {
                        SinkLog.i(TAG, "getCompanyAuthSavePath,sdcard");
                        return sdcardFile;
                    }
                }
            }

            // Reached when ignoreSdcard is true, when the external path is empty, or when the
            // external directory can't be created.
            String cacheDir = SinkUtils.getApplication().getCacheDir().getAbsolutePath();
            sdcardFile = new File(cacheDir, DEVICES_DIR_NAME);
            if (sdcardFile == null || !(sdcardFile.exists() || sdcardFile.mkdir())) {
                return null;
            }
            SinkLog.i(TAG, "getCompanyAuthSavePath,sdk install path");
            return sdcardFile;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return null;
    }

    /**
     * With ignoreSdcard true this goes straight to the app cache directory;
     * writeCompanyAccountToCacheFile and the last read step in getNewCompanyAccount use it that
     * way.
     */
    File getNewCompanyAuthSavePath(boolean ignoreSdcard) {
        SinkLog.i(TAG, "getNewCompanyAuthSavePath");
        File appCacheFile = null;
        String cacheDir = null;
        try {
            if (!ignoreSdcard) {
                appCacheFile = getSdcardSavePath();   //sdcard获取失败，还是考虑本地缓存下
                if (appCacheFile != null) {
                    SinkLog.i(TAG, "getNewCompanyAuthSavePath,get sdcard path");
                    return appCacheFile;
                }
            }
            //如果sdcard获取不到，则保存到应用内部缓存
            cacheDir = SinkUtils.getApplication().getCacheDir().getAbsolutePath();
            appCacheFile = new File(cacheDir, DEVICES_DIR_NAME);
            SinkLog.i(TAG, "getNewCompanyAuthSavePath,get app cache path");
            if (appCacheFile == null || !(appCacheFile.exists() || appCacheFile.mkdirs())) {
                return null;
            }
            return appCacheFile;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return null;
    }

    /**
     * Builds <external>/<package name>/<cache folder>/hpplay_source_devices; if the cache folder
     * can't be made, it falls back to <external>/hpplay_source_devices. Returns null if the
     * external path is empty or a needed directory can't be created.
     */
    private File getSdcardSavePath() {
        File sdcardFile = null;
        String path = null;
        if (Environment.getExternalStorageDirectory() != null) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File appCacheFile = new File(path, SinkUtils.getApplication().getPackageName());
        if (appCacheFile == null || !(appCacheFile.exists() || appCacheFile.mkdirs())) {
            return null;
        }

        sdcardFile = new File(appCacheFile, AppInfo.getCacheFolderName());
        if (sdcardFile == null || !(sdcardFile.exists() || sdcardFile.mkdirs())) {
            sdcardFile = new File(path, DEVICES_DIR_NAME);
        } else {
            sdcardFile = new File(sdcardFile.getAbsolutePath(), DEVICES_DIR_NAME);
        }

        if (sdcardFile == null || !(sdcardFile.exists() || sdcardFile.mkdirs())) {
            return null;
        }
        SinkLog.i(TAG, "getCacheSdcardFile,sdcard path");

        return sdcardFile;
    }

    /**
     * 获取公司账号,本地存储于：/sdcard/hpplay_source_devices
     */
    @Deprecated
    private String getLegacyCompanyAccount() {
        SinkLog.i(TAG, "getCompanyAccount");
        // The preference wins; the legacy file is read only when the preference is empty.
        String companyAccount = Preference.getInstanceFromApp().getString("company_account", "");
        if (TextUtils.isEmpty(companyAccount)) {
            if (sdcardFile == null) {
                SinkLog.i(TAG, "getSourceDevicesName,file is null");
                return "";
            }
            companyAccount = FileStore.open(sdcardFile).getString("company_account");
        }
        if (!TextUtils.isEmpty(companyAccount)) {
            try {
                companyAccount = CacheCipher.decodeLegacy(companyAccount);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                // A decode exception returns null, while a missing value returns the empty string.
                return null;
            }
            // Only an all-digit decoded value counts as an account.
            if (companyAccount == null || !TextUtils.isDigitsOnly(companyAccount)) {
                companyAccount = null;
            }
        }

        return companyAccount;
    }

    public String getNewCompanyAccount() {
        if (!TextUtils.isEmpty(companyAccount)) {
            return companyAccount;
        }
        String companyAccount = Preference.getInstanceFromApp().getString("company_account", "");
        // Lookup order: preference, then saveFile, then the app cache directory.
        if (TextUtils.isEmpty(companyAccount) && saveFile != null) {
            companyAccount = FileStore.open(saveFile).getString("company_account");
        }
        if(TextUtils.isEmpty(companyAccount)){
            File file = getNewCompanyAuthSavePath(true);
            if (file == null) {
                SinkLog.w(TAG, "getNewCompanyAccount,value is invalid");
                return null;
            }
            // The cache directory holds the copy written when the saveFile write failed or
            // saveFile was null.
            companyAccount = FileStore.open(file).getString("company_account");
        }
        if (!TextUtils.isEmpty(companyAccount)) {
            boolean isNumber = false;
            try {
                companyAccount = CacheCipher.decrypt(companyAccount);
                if (companyAccount != null && TextUtils.isDigitsOnly(companyAccount)) {
                    isNumber = true;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // An exception, a null result or a non-digit result all end here: the stored directory
            // is deleted in the background and the cache is cleared.
            if (!isNumber) {  //如果解密失败，则重置
                AsyncManager.getInstance().exeRunnable(new CompanyFileDeleteTask(this), null); // 解密失败，就先删除存储的文件
                this.companyAccount = null;
                return null;
            }
            this.companyAccount = companyAccount;
        }

        return this.companyAccount;
    }

    public void saveNewCompanyAccount(String account) {
        // The field takes the plain value before encryption. An empty or null account skips
        // encryption and is stored as it is. If encryption throws, nothing is stored, but the
        // field keeps the value.
        companyAccount = account;
        SinkLog.i(TAG, "saveNewCompanyAccount");
        if (!TextUtils.isEmpty(account)) {
            try {
                account = CacheCipher.encrypt(account);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
        }
        String encryptedAccount = account;
        Preference.getInstanceFromApp().putString2("company_account", encryptedAccount);

        // The file write runs off the calling thread; the preference above is written first.
        AsyncManager.getInstance().exeRunnable(new CompanyAccountSaveTask(this, encryptedAccount), null);
    }

    void writeCompanyAccountToCacheFile(String companyAccount) {
        File file = getNewCompanyAuthSavePath(true);
        if (file != null) {
            boolean fileFlag = FileStore.open(file).putString("company_account", companyAccount);
            SinkLog.i(TAG, "writeCompanyAccountToCacheFile, flag1=" + fileFlag);
        }
    }
}
