package com.hpplay.common.ad;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LeLog;
import com.hpplay.common.utils.EncryptUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The cache of downloaded ad files. Each type has its own folder under the app's cache; a file is
 * named "&lt;md5&gt;_&lt;endTime&gt;", so a cached ad is found by its MD5 and dropped once its end time has
 * passed.
 */
public class ADFileManager {
    private static final String TAG = "ADFileManager";
    private static ADFileManager sInstance;
    private final File mRootDir;
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());
    private boolean mDebug;

    private ADFileManager(Context context) {
        mRootDir = new File(context.getApplicationContext().getCacheDir(), "ad");
    }

    public static synchronized ADFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADFileManager(context);
        }
        return sInstance;
    }

    /** In debug mode each cache decision is logged. */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    private File getTypeDir(int type) {
        return new File(mRootDir, String.valueOf(type));
    }

    private File getFile(ADInputBean bean, int type) {
        return new File(getTypeDir(type), bean.fileMd5.toLowerCase() + "_" + bean.endTime);
    }

    private static long toMillis(long time) {
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    private static boolean isExpired(long endTime) {
        return endTime > 0 && toMillis(endTime) < System.currentTimeMillis();
    }

    /** The cached file of this ad when it is complete and still valid, else null. */
    public String getADPath(ADInputBean bean, int type) {
        if (bean == null || TextUtils.isEmpty(bean.fileMd5) || isExpired(bean.endTime)) {
            return null;
        }
        File file = getFile(bean, type);
        if (!file.isFile()) {
            log("getADPath no cache " + bean);
            return null;
        }
        if (!bean.fileMd5.equalsIgnoreCase(EncryptUtil.getMd5ByFile(file.getAbsolutePath()))) {
            log("getADPath wrong md5, delete " + file);
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Fetches the ad into the cache unless it is there, expired, or already being fetched. */
    public void downloadAdVideo(ADInputBean bean, int type) {
        if (bean == null || TextUtils.isEmpty(bean.sourceUrl) || TextUtils.isEmpty(bean.fileMd5)
                || isExpired(bean.endTime) || getADPath(bean, type) != null) {
            return;
        }
        final File file = getFile(bean, type);
        if (!mDownloading.add(file.getAbsolutePath())) {
            return;
        }
        final String md5 = bean.fileMd5;
        AsyncFileParameter parameter = new AsyncFileParameter(bean.sourceUrl, file.getAbsolutePath());
        AsyncManager.getInstance().exeFileTask("adDld", parameter, new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter parameter) {
                mDownloading.remove(file.getAbsolutePath());
                if (parameter.out.resultType != AsyncFileParameter.Out.RESULT_TYPE_FINISH
                        || !md5.equalsIgnoreCase(EncryptUtil.getMd5ByFile(file.getAbsolutePath()))) {
                    log("downloadAdVideo failed " + parameter.out);
                    file.delete();
                }
            }
        });
    }

    /** Deletes the cached ads of this type whose end time has passed. */
    public void removeInvalidVideo(int type) {
        File[] files = getTypeDir(type).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            int index = name.lastIndexOf('_');
            try {
                if (index < 0 || isExpired(Long.parseLong(name.substring(index + 1)))) {
                    log("removeInvalidVideo " + name);
                    file.delete();
                }
            } catch (NumberFormatException e) {
                file.delete();
            }
        }
    }

    /** Deletes a cached ad file; paths outside the cache (e.g. urls) are left alone. */
    public void deleteAD(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith(mRootDir.getAbsolutePath())) {
            return;
        }
        new File(path).delete();
    }

    private void log(String msg) {
        if (mDebug) {
            LeLog.i(TAG, msg);
        }
    }
}
