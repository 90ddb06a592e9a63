/*
 * Stores and reads an encrypted enterprise company account that must decrypt to digits only. A
 * lazily created singleton, it finds a legacy directory and a new directory when it is built. It
 * then moves any legacy value into the new format and deletes the legacy external-storage
 * directory in the background. Saving encrypts with the app secret, writes the Preference entry at
 * once, then writes a FileStore file in the new directory in the background, falling back to the
 * app cache directory. Reading tries memory, then Preference, then the new directory, then the
 * cache directory, and keeps only a valid decryption.
 */
package com.hpplay.sdk.sink.rights;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.store.FileStore;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

/**
 * 企业授权的ehid
 */
public class EnterpriseAuthManager {
    private static final String TAG = "EnterpriseAuthManager";
    private static final int TYPE_EHID_ENCRYPT_FAIL = 6;
    private static final String SOURCE_DEVICES_DIR = "hpplay_source_devices";
    private final static int MSG_EHID_ENCRYPT_FAIL = 1;

    private static EnterpriseAuthManager sInstance;
    private File mCacheFile;
    /**
     * Runs on the main looper through mUiHandler; for MSG_EHID_ENCRYPT_FAIL it only logs.
     * Returning false lets Handler.handleMessage run afterwards.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage msg.what " + msg.what);

            if (msg.what == MSG_EHID_ENCRYPT_FAIL) {
                SinkLog.i(TAG, "handleMessage,ehid encrypt fail");
            }
            return false;
        }

    };

    private Handler mUiHandler = new Handler(Looper.getMainLooper(), mCallback);
    /**
     * Decrypted account kept in memory; saveCompanyAccount sets it directly and
     * getNewCompanyAccount fills it on a successful read.
     */
    private String mCompanyAccount;
    /**
     * Resolved once at construction, preferring external storage; the background save in
     * saveCompanyAccount reads it later.
     */
    File mNewCacheFile;

    private EnterpriseAuthManager() {
        // mCacheFile must be set before updateCompanyAccountSavePath, because getOldCompanyAccount
        // reads the legacy file through it.
        mCacheFile = getCompanyAuthSavePath(false);
        mNewCacheFile = getNewCompanyAuthSavePath(false);
        updateCompanyAccountSavePath();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static EnterpriseAuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnterpriseAuthManager();
        }
        return sInstance;
    }

    private void updateCompanyAccountSavePath() {
        SinkLog.i(TAG, "updateCompanyAccountSavePath");
        // The legacy and new formats share the "company_account" Preference key. Re-saving here
        // overwrites the legacy ciphertext with one encrypted by the app secret, which
        // getNewCompanyAccount can decrypt.
        String oldCompanyAccount = getOldCompanyAccount();

        // Skips migration when the legacy value is absent ("") or failed to decrypt or validate
        // (null).
        if (!TextUtils.isEmpty(oldCompanyAccount)) {
            //如果本地存储了ehid，则写入新路径
            saveCompanyAccount(oldCompanyAccount);
        }

        //删除旧路径的文件
        AsyncManager.getInstance().exeRunnable("ASP", new Runnable() {
            @Override
            public void run() {
                String path = null;
                if (Environment.getExternalStorageDirectory() != null) {
                    path = Environment.getExternalStorageDirectory().getPath();
                }
                if (TextUtils.isEmpty(path)) {
                    SinkLog.i(TAG, "updateCompanyAccountSavePath,value is invalid");
                    return;
                }
                File file = new File(path, SOURCE_DEVICES_DIR);
                if (file.exists()) {
                    SinkLog.i(TAG, "updateCompanyAccountSavePath,delete old file");
                    try {
                        FileUtil.deleteFile(file);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }, null);
    }

    /**
     * The do-while(false) lets break jump straight to the cache-directory fallback. With cacheOnly
     * false, it tries the external storage root plus SOURCE_DEVICES_DIR, creating it if needed;
     * otherwise it uses the app cache directory. It returns null if neither works or an exception
     * is thrown.
     */
    private File getCompanyAuthSavePath(boolean cacheOnly) {
        try {
            //获取路径
            do {
                String sdPath = null;
                if (!cacheOnly) {
                    //先判断sdcard
                    if (Environment.getExternalStorageDirectory() != null) {
                        sdPath = Environment.getExternalStorageDirectory().getPath();
                    }
                    if (TextUtils.isEmpty(sdPath)) {
                        break;
                    }
                    File file = new File(sdPath, SOURCE_DEVICES_DIR);
                    boolean result = file.exists();
                    //否则创建该路径
                    if (!result) {
                        result = file.mkdirs();
                    }
                    if (result) {
                        SinkLog.i(TAG, "getCompanyAuthSavePath,sdcard");
                        return file;
                    }
                }
            } while (false);
            //最后的保存手段：保存到Application的缓存目录
            String cachePath = Utils.getApplication().getCacheDir().getAbsolutePath();
            File file = new File(cachePath, SOURCE_DEVICES_DIR);
            if ((file.exists() || file.mkdir())) {
                SinkLog.i(TAG, "getCompanyAuthSavePath,sdk install path");
                return file;
            }
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
        return null;
    }

    /**
     * Prefers the package and app-id folder on external storage from getCacheSdcardFile, unless
     * cacheOnly is true. Otherwise it uses SOURCE_DEVICES_DIR under the app cache directory. Any
     * exception is logged and gives null.
     */
    final File getNewCompanyAuthSavePath(boolean cacheOnly) {
        SinkLog.i(TAG, "getNewCompanyAuthSavePath");
        try {
            //获取路径
            do {
                if (!cacheOnly) {
                    //先判断sdcard
                    File sdcardFile = getCacheSdcardFile();
                    if (sdcardFile != null) {
                        SinkLog.i(TAG, "getNewCompanyAuthSavePath,get sdcard path");
                        return sdcardFile;
                    }
                }
            } while (false);
            //最后的保存手段：保存到Application的缓存目录
            String cachePath = Utils.getApplication().getCacheDir().getAbsolutePath();
            SinkLog.i(TAG, "getNewCompanyAuthSavePath,get app cache path");
            File file = new File(cachePath, SOURCE_DEVICES_DIR);
            if (!(file.exists() || file.mkdirs())) {
                return null;
            }
            return file;
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
        return null;
    }

    private File getCacheSdcardFile() {
        //先判断sdcard
        if (Environment.getExternalStorageDirectory() == null) {
            return null;
        }
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(sdPath)) {
            return null;
        }
        File rootSdcardFile = new File(sdPath, Utils.getApplication().getPackageName());
        if (!(rootSdcardFile.exists() || rootSdcardFile.mkdirs())) {
            return null;
        }
        File appIdFile = new File(rootSdcardFile, AppIdHelper.getAppId());
        // If the app-id folder cannot be created, the directory falls back to SOURCE_DEVICES_DIR
        // directly under the storage root.
        String resultPath = appIdFile.exists() || appIdFile.mkdirs() ? appIdFile.getAbsolutePath() : sdPath;
        File file = new File(resultPath, SOURCE_DEVICES_DIR);
        boolean result = file.exists();
        //否则创建该路径
        if (!result) {
            result = file.mkdirs();
        }
        if (!result) {
            return null;
        }
        SinkLog.i(TAG, "getCacheSdcardFile,sdcard path");
        return file;
    }

    /**
     * Reads the legacy value from Preference first, then from the legacy file. It decrypts with
     * decryptAES, not the app-secret variant. It returns "" when nothing is stored, null when
     * decryption fails or the result is not all digits, and the plain digits otherwise.
     */
    @Deprecated
    private String getOldCompanyAccount() {
        SinkLog.i(TAG, "getCompanyAccount");
        String account = Preference.getInstance().getString("company_account", "");

        if (TextUtils.isEmpty(account)) {

            if (mCacheFile == null) {
                SinkLog.i(TAG, "getSourceDevicesName,file is null");
                return "";
            }
            FileStore store = FileStore.getInstance(mCacheFile);
            account = store.getString("company_account");
        }
        if (!TextUtils.isEmpty(account)) {

            try {
                account = AesUtils.decryptAES(account);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return null;
            }
            if (account == null || !TextUtils.isDigitsOnly(account)) {
                return null;
            }
        }
        return account;
    }

    public String getNewCompanyAccount() {
        try {
            // A non-empty memory value short-circuits all storage reads.
            if (!TextUtils.isEmpty(mCompanyAccount)) {
                return mCompanyAccount;
            }
            String encryptAccount = null;
            boolean checkAuth = false;


            encryptAccount = Preference.getInstance().getString("company_account", "");

            // The new-directory file is read only when the Preference entry is empty.
            if (TextUtils.isEmpty(encryptAccount) && mNewCacheFile != null) {
                FileStore store = FileStore.getInstance(mNewCacheFile);
                encryptAccount = store.getString("company_account");

            }

            if (TextUtils.isEmpty(encryptAccount)) {
                //读取缓存文件
                File cacheFile = getNewCompanyAuthSavePath(true);
                if (cacheFile == null) {
                    SinkLog.w(TAG, "getNewCompanyAccount,value is invalid");
                    return null;
                }

                FileStore store = FileStore.getInstance(cacheFile);
                encryptAccount = store.getString("company_account");
            }

            if (!TextUtils.isEmpty(encryptAccount)) {

                String deEncryptAccount = null;

                try {
                    deEncryptAccount = AesUtils.decryptAESByAppSecret(encryptAccount);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    checkAuth = false;
                }
                // Only a non-null plaintext made of digits counts as valid; this reassignment also
                // decides the result after a decryption exception.
                checkAuth = (deEncryptAccount != null && TextUtils.isDigitsOnly(deEncryptAccount));
                if (!checkAuth) {
                    //ehid is invalid
                    AsyncManager.getInstance().exeRunnable("NCA", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file = getNewCompanyAuthSavePath(false);
                                if (file != null && file.exists()) {
                                    FileUtil.deleteFile(file);
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }, null);
                    mCompanyAccount = null;
                } else {
                    mCompanyAccount = deEncryptAccount;
                }
            }

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // When nothing is stored anywhere, this returns the unchanged memory value, which is null
        // or empty since the check at the top did not return.
        return mCompanyAccount;
    }

    public void saveCompanyAccount(String account) {
        // Memory is updated first, so it holds the new account even if encryption then fails and
        // nothing is persisted.
        mCompanyAccount = account;
        SinkLog.i(TAG, "saveNewCompanyAccount");
        // A null or empty account skips encryption and is written as it stands.
        if (!TextUtils.isEmpty(account)) {

            try {
                account = AesUtils.encryptAESByAppSecret(account);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                //权限文件保存失败
                return;
            }

        }
        final String enString = account;
        Preference.getInstance().putString("company_account", enString);
        // The file write runs off the caller's thread. It falls back to the app cache directory
        // when the new directory is null or FileStore reports a failed write.
        AsyncManager.getInstance().exeRunnable("SCAT", new Runnable() {
            @Override
            public void run() {
                if (mNewCacheFile == null) {
                    SinkLog.i(TAG, "saveNewCompanyAccount,sdcard file is null");
                    writeCompanyAccountToCacheFile(enString);
                    return;
                }
                boolean flag = FileStore.getInstance(mNewCacheFile)
                        .putString("company_account", enString);
                SinkLog.i(TAG, "saveNewCompanyAccount, save sdcard flag=" + flag);
                if (!flag) {
                    writeCompanyAccountToCacheFile(enString);
                }
            }
        }, null);

    }

    /**
     * Writes only to the app cache directory (cacheOnly true) and does nothing if that directory
     * cannot be resolved.
     */
    final void writeCompanyAccountToCacheFile(String enString) {

        File cacheFile = getNewCompanyAuthSavePath(true);
        if (cacheFile != null) {
            FileStore store = FileStore.getInstance(cacheFile);
            boolean flag1 = store.putString("company_account", enString);
            SinkLog.i(TAG, "writeCompanyAccountToCacheFile, flag1=" + flag1);
        }
    }

}
