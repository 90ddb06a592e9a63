/*
 * Chooses and manages the files that app and system log lines are appended to, with one open
 * stream per kind in the "app" and "sys" subdirectories of the cache directory. The caller runs
 * initLogDir once, then calls logWriteCheck before each batch, writeLog for the batch's bytes, and
 * closeLog after a flush; release closes both streams. logWriteCheck trims old files and then
 * picks a target. It reuses the last file under 8 MB, creates one named from Utils.getDateTime,
 * zips a file that reached 10 MB, or renames the open file on a flush. The File and stream fields
 * of one kind are set together in genOutputStream and cleared together in closeLog.
 */
package com.hpplay.logwriter;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 日志写入规则
 */
public class LogStrategy {
    private static final String TAG = "LogStrategy";
    public static final String DIR_APP = "app";
    public static final String DIR_SYS = "sys";
    public static final String LOG_FILE_SUFFIX = ".txt";
    public static final String ZIP_FILE_SUFFIX = ".zip";
    /**
     * 8388608 bytes; an open file past this size keeps receiving lines until it reaches
     * MAX_FILE_SIZE, but findNotFullFile will not reopen it.
     */
    public static final long NOT_FULL_FILE_SIZE = 1024 * 1024 * 8;//当文件超过8M时，不在使用
    public static final long MAX_FILE_SIZE = 1024 * 1024 * 10;//文件最大为10M
    /**
     * Cap on entries in each of the app and sys directories, zip archives included;
     * deleteOversizeFile trims to one below it.
     */
    public static final int MAX_FILE_COUNT = 6;
    private String mAppLogDir;
    private String mSysLogDir;
    private File mAppLogFile = null;
    private FileOutputStream mAppLogStream = null;
    private File mSysLogFile = null;
    private FileOutputStream mSysLogStream = null;

    /**
     * Returns false as soon as the root, app or sys directory cannot be created; the app and sys
     * paths avoid a doubled slash when the root ends with "/".
     */
    public boolean initLogDir(String logCacheDir) {
        boolean isCreated = false;
        if (logCacheDir.endsWith("/")) {
            mAppLogDir = logCacheDir + DIR_APP;
            mSysLogDir = logCacheDir + DIR_SYS;
        } else {
            mAppLogDir = logCacheDir + "/" + DIR_APP;
            mSysLogDir = logCacheDir + "/" + DIR_SYS;
        }

        // These two paths are always joined with "/", whatever the root's ending.
        deleteOldCache(logCacheDir + "/0");//删除旧目录遗留下来的日志
        deleteOldCache(logCacheDir + "/1");

        if (!createDir(logCacheDir)) {
            return isCreated;
        }

        if (!createDir(mAppLogDir)) {
            return isCreated;
        }

        if (!createDir(mSysLogDir)) {
            return isCreated;
        }
        return true;
    }

    private void deleteOldCache(String logCacheDir) {
        try {
            File file = new File(logCacheDir);
            if (file.exists()) {
                File[] cacheList = file.listFiles();
                if (cacheList != null) {
                    for (int i = 0; i < cacheList.length; i++) {
                        cacheList[i].delete();
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    /**
     * An existing path counts as success, even when it is not a directory.
     */
    private boolean createDir(String logCacheDir) {
        File file = new File(logCacheDir);
        if (!file.exists())
            return file.mkdirs();
        return true;
    }

    /**
     * Returns the last file after sorting with FileComparator when it is below NOT_FULL_FILE_SIZE,
     * and null otherwise, including for an empty or unlistable directory; a null makes checkFile
     * create a new file.
     */
    private File findNotFullFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            List<File> fileList = Arrays.asList(files);
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                if (file.getName().equalsIgnoreCase("zip")) {
                    fileList.remove(i);
                    i = 0;
                }
            }
            Collections.sort(fileList, new FileComparator());
            if (fileList.get(fileList.size() - 1).length() < NOT_FULL_FILE_SIZE) {
                return fileList.get(fileList.size() - 1);
            }
        }
        return null;
    }

    /**
     * Opens in append mode so existing content is kept; if the open fails, the fields keep their
     * previous values.
     */
    private void genOutputStream(File file, boolean isSysLog) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file, true);
            if (isSysLog) {
                mSysLogFile = file;
                mSysLogStream = outputStream;
            } else {
                mAppLogFile = file;
                mAppLogStream = outputStream;
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    /**
     * isrRename is true while a flush is pending in LogWriteTask.
     */
    public void logWriteCheck(boolean isSysLog, boolean isrRename) {
        String logCacheDir = isSysLog ? mSysLogDir : mAppLogDir;
        File file = isSysLog ? mSysLogFile : mAppLogFile;
        FileOutputStream stream = isSysLog ? mSysLogStream : mAppLogStream;
        //先判断当前目录下的文件是否超过了5个，如果超过 5个，则删除多余的
        checkCache(logCacheDir);
        //检查当前文件的大小，看是否要重新打开一个文件来写
        checkFile(logCacheDir, file, stream, isSysLog, isrRename);
    }

    /**
     * When no stream is open, a file is picked or made, renamed on a flush, and opened. With an
     * open stream, a file of 10 MB or more is zipped and replaced, a flush closes and renames it,
     * and otherwise the current stream stays in use.
     */
    private void checkFile(String logCacheDir, File file, FileOutputStream stream, boolean isSysLog, boolean isrRename) {
        if (file == null || stream == null) {
            File notFullFile = findNotFullFile(new File(logCacheDir));
            if (notFullFile == null) {
                notFullFile = createNewFile(logCacheDir, stream, isSysLog);
            }
            if (isrRename) {
                Log.i(TAG, "before path : " + notFullFile.getAbsolutePath());
                notFullFile = renameToCurDate(notFullFile, getNewFilePath(logCacheDir));
                Log.i(TAG, "after path : " + notFullFile.getAbsolutePath());
            }
            //直接写入文件
            genOutputStream(notFullFile, isSysLog);
            return;
        }
        long fileSize = file.length();
        //如果文件已经超过10M,则压缩文件，删除原文件，并重新生成一个文件
        if (fileSize >= MAX_FILE_SIZE) {
            String zipFileName;
            if (!TextUtils.isEmpty(file.getName())) {
                // A file named X.txt gives the archive X.zip in the same directory.
                zipFileName = file.getName().replace(LOG_FILE_SUFFIX, ZIP_FILE_SUFFIX);
            } else {
                zipFileName = Utils.getDateTime();
            }
            if (!logCacheDir.endsWith("/")) {
                logCacheDir = logCacheDir + "/";
            }
            // The stream is closed before zipping and deleting, so the archive is taken from a
            // file no longer being written.
            closeStream(stream);
            FileUtils.zipFile(file.getAbsolutePath(), logCacheDir + zipFileName);
            FileUtils.deleteFile(file.getAbsolutePath());
            File newFile = createNewFile(logCacheDir, stream, isSysLog);
            genOutputStream(newFile, isSysLog);
        } else if (isrRename) {
            closeStream(stream);
            Log.i(TAG, "before path : " + file.getAbsolutePath());
            File rename = renameToCurDate(file, getNewFilePath(logCacheDir));
            Log.i(TAG, "after path : " + rename.getAbsolutePath());
            genOutputStream(rename, isSysLog);
        }
    }

    /**
     * Returns the renamed File only when renameTo succeeds and the old File otherwise, so the
     * caller always has a File to open.
     */
    public File renameToCurDate(File oldFile, String newFilePath) {
        if (!oldFile.exists()) {
            try {
                new File(newFilePath).createNewFile();
            } catch (IOException e) {
                Print.print(TAG, e);
            }
        }

        File file = new File(newFilePath);
        boolean rename = oldFile.renameTo(new File(newFilePath));
        Log.i(TAG, "renameToCurDate : " + rename);
        if (rename)
            return file;
        else
            return oldFile;
    }

    /**
     * Closes the stream it is given, then creates an empty file at a new dated path; if creation
     * fails, the File is still returned.
     */
    private File createNewFile(String logCacheDir, FileOutputStream stream, boolean isSysLog) {
        closeStream(stream);
        String filePath = getNewFilePath(logCacheDir);
        File file = new File(filePath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Print.print(TAG, e);
        }
        return file;
    }

    /**
     * Adds "/" only when the directory does not already end with one.
     */
    private String getNewFilePath(String logCacheDir) {
        String dateTime = Utils.getDateTime();
        String fileName = dateTime + LOG_FILE_SUFFIX;
        String filePath;
        if (logCacheDir.endsWith("/")) {
            filePath = logCacheDir + fileName;
        } else {
            filePath = logCacheDir + "/" + fileName;
        }
        return filePath;
    }

    private void checkCache(String logCacheDir) {
        File mLogCacheDir = new File(logCacheDir);
        if (!mLogCacheDir.exists() || !mLogCacheDir.isDirectory()) {
            return;
        }
        deleteOversizeFile(mLogCacheDir);
    }

    private void deleteOversizeFile(File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files == null || files.length < MAX_FILE_COUNT) {
            return;
        }

        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileComparator());
        // Deletes the first entries in FileComparator order: with 8 files, 8 - 6 + 1 = 3 are
        // deleted, leaving 5 before a new file is added.
        int delSize = fileList.size() - MAX_FILE_COUNT + 1;

        for (int i = 0; i < delSize; i++) {
            File file = fileList.get(i);
            try {
                file.delete();
            } catch (Exception e) {
                Print.print(TAG, e);
            }
        }

    }

    private void closeStream(FileOutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    /**
     * A failed write closes that kind's stream and clears its fields, so later writes are skipped
     * until logWriteCheck opens a file again.
     */
    public void writeLog(byte[] content, boolean isSysLog) {
        if (isSysLog) {
            if (mSysLogStream != null) {
                try {
                    mSysLogStream.write(content);
                } catch (Exception e) {
                    Print.print(TAG, e);
                    closeLog(true);
                }
            }
        } else {
            if (mAppLogStream != null) {
                try {
                    mAppLogStream.write(content);
                } catch (Exception e) {
                    Print.print(TAG, e);
                    closeLog(false);
                }
            }
        }
    }

    /**
     * Clearing both fields makes the next checkFile take its no-stream branch and open a file
     * afresh.
     */
    public void closeLog(boolean isSysLog) {
        if (isSysLog) {
            closeStream(mSysLogStream);
            mSysLogStream = null;
            mSysLogFile = null;
        } else {
            closeStream(mAppLogStream);
            mAppLogStream = null;
            mAppLogFile = null;
        }
    }

    public void release() {
        closeLog(true);
        closeLog(false);
    }
}
