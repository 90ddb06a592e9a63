/*
 * Stores and restores an encrypted, digits-only company account for enterprise authorization. The
 * value lives in the app Preference, in a FilePreference in an external-storage directory and in a
 * FilePreference in the app cache directory. Reads try these in that order and cache the decrypted
 * digits in companyAccount. Constructing the singleton reads any account saved in the older
 * locations with decryptAES and re-saves it with encryptAESByAppSecret. Writes update Preference
 * at once and the files on a background task through CompanyAccountSaver.
 */
package com.hpplay.sdk.sink.auth;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.FilePreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

public class EnterpriseAuthManager {
    private static final String TAG = "EnterpriseAuthManager";
    /**
     * Older save directory, read only by getCompanyAccount during migration.
     */
    private File savePath;
    /**
     * Package-private so CompanyAccountSaver can choose between it and the cache fallback; null
     * when neither an external nor a cache directory could be created.
     */
    File newSavePath;
    private static final int RETRY_LIMIT = 6;
    /**
     * The Handler is built on the main Looper, so any message sent to it is handled on the UI
     * thread.
     */
    private Handler.Callback callback = new EnterpriseAuthHandlerCallback(this);
    private Handler handler = new Handler(Looper.getMainLooper(), callback);
    /**
     * Decrypted account cached in memory; once set, getNewCompanyAccount returns it without
     * reading storage.
     */
    private String companyAccount;
    private static final String SAVE_DIR_NAME = "hpplay_source_devices";
    private static final int FLAG_DEFAULT = 1;
    private static EnterpriseAuthManager instance = null;

    /**
     * Both paths must be set before updateCompanyAccountSavePath runs, since it reads savePath and
     * its saver task uses newSavePath.
     */
    private EnterpriseAuthManager() {
        savePath = getAuthSavePath(false);
        newSavePath = getNewAuthSavePath(false);
        updateCompanyAccountSavePath();
    }

    public static synchronized EnterpriseAuthManager getInstance() {
        if (instance == null) {
            instance = new EnterpriseAuthManager();
        }
        return instance;
    }

    private void updateCompanyAccountSavePath() {
        SinkLog.i(TAG, "updateCompanyAccountSavePath");
        // A non-empty old account is re-saved with the new encryption; null or empty means there
        // is nothing to migrate.
        String temp = getCompanyAccount();
        if (!TextUtils.isEmpty(temp)) {
            saveNewCompanyAccount(temp);
        }
        AsyncManager.getInstance().exeRunnable("ASP", new ImReconnector(this), null);
    }


    private File getAuthSavePath(boolean fromNew) {
        File saveFile = null;
        try {
            String filePath = null;
            // Tries external storage first, under hpplay_source_devices. If that is unavailable or
            // the directory can't be made, it uses the app cache directory, and it returns null if
            // both fail or an exception is thrown.
            if (!fromNew && Environment.getExternalStorageDirectory() != null) {
                filePath = Environment.getExternalStorageDirectory().getPath();
            }
            if (!TextUtils.isEmpty(filePath)) {
                saveFile = new File(filePath, SAVE_DIR_NAME);
                if (saveFile != null && (saveFile.exists() || saveFile.mkdirs())) {
                    SinkLog.i(TAG, "getCompanyAuthSavePath,sdcard");
                    return saveFile;
                }
            }
            File cacheFile = Utils.getApplication().getCacheDir();
            filePath = cacheFile.getAbsolutePath();
            saveFile = new File(filePath, SAVE_DIR_NAME);
            if (saveFile != null && (saveFile.exists() || saveFile.mkdir())) {
                SinkLog.i(TAG, "getCompanyAuthSavePath,sdk install path");
                return saveFile;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    File getNewAuthSavePath(boolean fromNew) {
        SinkLog.i(TAG, "getNewCompanyAuthSavePath");
        String filePath;
        File saveFile = null;
        try {
            // Passing true skips external storage and returns the cache directory, which
            // writeCompanyAccountToCacheFile and getNewCompanyAccount use as the last fallback.
            if (!fromNew) {
                saveFile = getSdcardFile();
                if (saveFile != null) {
                    SinkLog.i(TAG, "getNewCompanyAuthSavePath,get sdcard path");
                    return saveFile;
                }
            }
            File cacheFile = Utils.getApplication().getCacheDir();
            filePath = cacheFile.getAbsolutePath();
            saveFile = new File(filePath, SAVE_DIR_NAME);
            SinkLog.i(TAG, "getNewCompanyAuthSavePath,get app cache path");
            if (saveFile != null && (saveFile.exists() || saveFile.mkdirs())) {
                return saveFile;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    private File getSdcardFile() {
        String filePath;
        File saveFile = null;
        if (Environment.getExternalStorageDirectory() != null) {
            filePath = Environment.getExternalStorageDirectory().getPath();
            if (!TextUtils.isEmpty(filePath)) {
                // Builds <external root>/<package name>/<flavor>/hpplay_source_devices. If the
                // package directory can't be made it returns null. If only the flavor directory
                // fails, the save directory goes straight under the external root instead.
                File outerCacheFile = new File(filePath, Utils.getApplication().getPackageName());
                if (outerCacheFile == null || (!outerCacheFile.exists() && !outerCacheFile.mkdirs())) {
                    return saveFile;
                }

                outerCacheFile = new File(outerCacheFile, BuildConfigSupport.getFlavor());

                if (outerCacheFile != null && (outerCacheFile.exists() || outerCacheFile.mkdirs())) {
                    filePath = outerCacheFile.getAbsolutePath();
                }

                saveFile = new File(filePath, SAVE_DIR_NAME);
                if (saveFile != null && (saveFile.exists() || saveFile.mkdirs())) {
                    SinkLog.i(TAG, "getCacheSdcardFile,sdcard path");
                    return saveFile;
                }
            }
        }
        return null;
    }

    @Deprecated
    private String getCompanyAccount() {
        SinkLog.i(TAG, "getCompanyAccount");
        // Looks in Preference first and in the old directory second, then requires the decrypted
        // value to be all digits. A decrypt exception or a non-digit result gives null.
        String result = Preference.getInstance().getString("company_account", "");
        if (TextUtils.isEmpty(result)) {
            if (savePath == null) {
                SinkLog.i(TAG, "getSourceDevicesName,file is null");
                return "";
            }
            result = FilePreference.getInstance(savePath).getString("company_account");
        }
        if (!TextUtils.isEmpty(result)) {
            String decodeResult = null;
            try {
                decodeResult = AesUtils.decryptAES(result);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return null;
            }
            result = decodeResult != null && TextUtils.isDigitsOnly(decodeResult) ? decodeResult : null;
        }
        return result;
    }

    public String getNewCompanyAccount() {
        boolean validFlag = false;
        String result = null;
        if (!TextUtils.isEmpty(companyAccount)) {
            return companyAccount;
        }

        try {
            result = Preference.getInstance().getString("company_account", "");
            // Lookup order is Preference, then the external directory, then the cache directory
            // from getNewAuthSavePath(true); the first non-empty value is used.
            if (TextUtils.isEmpty(result) && newSavePath != null) {
                result = FilePreference.getInstance(newSavePath).getString("company_account");
            }
            if (TextUtils.isEmpty(result)) {
                File cachePath = getNewAuthSavePath(true);
                if (cachePath == null) {
                    SinkLog.w(TAG, "getNewCompanyAccount,value is invalid");
                    return null;
                }
                result = FilePreference.getInstance(cachePath).getString("company_account");
            }

            if (!TextUtils.isEmpty(result)) {
                String decodeResult = null;
                try {
                    decodeResult = AesUtils.decryptAESByAppSecret(result);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // Only an all-digit decryption is accepted. Anything else clears the cached value,
                // returns null and schedules CacheFileDeleter on the directory from
                // getNewAuthSavePath(false).
                validFlag = decodeResult != null && TextUtils.isDigitsOnly(decodeResult);
                if (!validFlag) {
                    AsyncManager.getInstance().exeRunnable("NCA", new CacheFileDeleter(this), null);
                    companyAccount = null;
                    return null;
                } else {
                    companyAccount = decodeResult;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return companyAccount;
    }

    public void saveNewCompanyAccount(String companyAccount) {
        // The in-memory value is set before encryption, so a failed encryption still leaves the
        // plain value cached while nothing is persisted.
        this.companyAccount = companyAccount;
        SinkLog.i(TAG, "saveNewCompanyAccount");
        String value = companyAccount;
        // An empty value is stored unencrypted, and later reads treat it as no account.
        if (!TextUtils.isEmpty(value)) {
            try {
                value = AesUtils.encryptAESByAppSecret(value);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
        }
        Preference.getInstance().putString("company_account", value);
        // File writes run on a background task; only Preference is updated synchronously.
        AsyncManager.getInstance().exeRunnable("SCAT", new CompanyAccountSaver(this, value), null);
    }

    /**
     * Cache-directory fallback used by CompanyAccountSaver; a null cache path skips the write
     * without logging.
     */
    void writeCompanyAccountToCacheFile(String value) {
        File cachePath = getNewAuthSavePath(true);
        if (cachePath != null) {
            SinkLog.i(TAG, "writeCompanyAccountToCacheFile, flag1="
                    + FilePreference.getInstance(cachePath).putString("company_account", value));
        }
    }
}
