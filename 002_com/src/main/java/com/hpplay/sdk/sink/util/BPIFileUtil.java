/*
 * Static file helpers for an update and log subsystem: storage-space queries, three zip extractors
 * that each filter entries through checkUnzipPathValid, text read/write, copy and delete helpers,
 * and a key:value config parser whose result checkVersion compares against expected versions.
 * Asynchronous work goes through AsyncManager: log upload with caller callbacks, and a sound-file
 * download that sets isDownLoadingSoundFile before queuing and clears it in its result listener.
 * copyDirectory(String) mirrors an update folder between the data and sdcard homes defined below.
 * Most failures are logged and turned into "", false, null, an empty map or a silent return rather
 * than thrown.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.common.asyncmanager.FileRequestResultListener;
import com.hpplay.common.asyncmanager.FileUploadResultListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.upgrade.support.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Every member is static, so the public constructor creates no state.
 */
public class BPIFileUtil {
    private static final String TAG = "BPIFileUtil";
    /**
     * Update home inside the app data area, the "data_update" base joined with a.d();
     * copyDirectory(String) uses it and the sdcard home to choose the copy direction.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(ContextPath.getPath("data_update"), a.d());
    /**
     * Sdcard counterpart of the data home, built from the "sdcard_update" base and the same a.d()
     * segment.
     */
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), a.d());
    /**
     * Key renames applied while parsing a config: a line keyed "bu.dat" is stored under "bu.dex",
     * the key that readConfig later requires to be non-empty.
     */
    private static HashMap<String, String> configTransformMap = new HashMap<>();
    public static final int STREAM_READ_WRITE_DEFAULT_SIZE = 8192;
    public static boolean isDownLoadingSoundFile;

    static {
        // Filled once at class load, so the rename is in place before any readConfig call can run.
        configTransformMap.put("bu.dat", "bu.dex");
        isDownLoadingSoundFile = false;
    }

    public BPIFileUtil() {
    }

    /**
     * True only when the external storage state equals "mounted"; any other state, including a
     * read-only mount, or an exception gives false.
     */
    public static boolean isExternalStorageAvailable() {
        boolean available = false;

        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                available = true;
            }
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        }

        return available;
    }

    /**
     * Free bytes on external storage as block size times available blocks; returns 0 when StatFs
     * or the path lookup throws.
     */
    public static long getSDAvailableSize() {
        long availableSize = 0L;

        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            int sdkInt = Build.VERSION.SDK_INT;
            // API 18 added the long getters; before it the int results are cast to long before
            // multiplying, since for example 4096 * 1,000,000 blocks = 4,096,000,000 exceeds
            // Integer.MAX_VALUE.
            if (sdkInt >= 18) {
                availableSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                availableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        }

        return availableSize;
    }

    /**
     * Free bytes on the data partition; -1 signals that StatFs threw, so it cannot be confused
     * with a full disk, which gives 0.
     */
    public static long getAvailableInternalMemorySize() {
        long availableSize = -1L;

        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Both int getters are widened to long first so their product cannot overflow int.
            long blockSize = (long) statFs.getBlockSize();
            long availableBlocks = (long) statFs.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        }

        return availableSize;
    }

    /**
     * Extracts each entry whose path stays inside the zip's own parent directory into that
     * directory, keeping the entries' relative folders, and returns that directory with a trailing
     * "/", or "" on any failure. For example /x/up.zip with entry lib/a.so writes /x/lib/a.so and
     * returns "/x/".
     */
    public static String unzipFile(String zipFilePath) {
        File zipFileHandle = null;
        String unzipPath = "";
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            zipFileHandle = new File(zipFilePath);
            // The ZipFile is opened before the existence check, so a missing or non-zip file
            // throws here and ends in the catch with "".
            zipFile = new ZipFile(zipFilePath);
            if (!zipFileHandle.exists() && zipFileHandle.length() <= 0L) {
                return "";
            }

            File parentDir = new File(zipFileHandle.getParent());
            String parentPath = parentDir.getAbsolutePath();
            unzipPath = parentPath + "/";
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Entries that would resolve outside parentPath, such as ones climbing up with
                // "..", are skipped one by one instead of failing the whole extraction.
                if (!checkUnzipPathValid(parentPath, entryName)) {
                    continue;
                }

                // A directory entry only ensures parentPath exists; its own subfolders are created
                // by the loop below when a file inside them is written.
                if (entry.isDirectory()) {
                    unzipPath = parentPath + "/";
                    new File(unzipPath).mkdirs();
                    continue;
                }

                inputStream = zipFile.getInputStream(entry);
                if (!TextUtils.isEmpty(entryName)) {
                    // create every parent directory of the entry
                    for (int index = 0; index < entryName.length(); ++index) {
                        // Each "/" position yields a prefix, so "a/b/c.txt" creates parentPath/a
                        // and then parentPath/a/b before the file is opened.
                        if (entryName.substring(index, index + 1).equalsIgnoreCase("/")) {
                            String subDirName = entryName.substring(0, index);
                            File subDir = new File(parentPath + "/" + subDirName);
                            if (!subDir.exists()) {
                                subDir.mkdirs();
                            }
                        }
                    }
                }

                // A file already at this path is truncated and overwritten.
                outputStream = new FileOutputStream(parentPath + "/" + entryName);
                byte[] buffer = new byte[8192];

                int length;
                // Copies in 8192-byte chunks until read returns -1 at the end of this entry.
                while ((length = inputStream.read(buffer, 0, 8192)) != -1) {
                    outputStream.write(buffer, 0, length);
                }

                // Streams are closed per entry, so the finally block only matters when an
                // exception leaves the last ones open.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }

            zipFile.close();
            return unzipPath;
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
            return "";
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

        }
    }

    /**
     * Flattens the archive into path: each file entry is written as path/<last name component>
     * with its folders dropped, so entries with the same file name in different folders overwrite
     * each other. Returns path after the last file written, the zip's parent directory plus "/" if
     * no file entry was written, or "" on failure.
     */
    public static String unzipFileToPath(String zipFileName, String path) {
        SinkLog.i("BPIFileUtil", "unzipFileToPath,start,zipFileName: " + zipFileName + " path: " + path);
        File zipFileHandle = null;
        String resultPath = "";
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            zipFileHandle = new File(zipFileName);
            zipFile = new ZipFile(zipFileName);
            if (!zipFileHandle.exists() && zipFileHandle.length() <= 0L) {
                return "";
            }

            File parentDir = new File(zipFileHandle.getParent());
            String parentPath = parentDir.getAbsolutePath();
            resultPath = parentPath + "/";
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Entries are checked against the target path, so one whose relative path climbs
                // out of path is skipped even though only its final name would be used.
                if (!checkUnzipPathValid(path, entryName)) {
                    continue;
                }

                // Directory entries create only the zip's parent directory; the target directory
                // is made below on the first file entry.
                if (entry.isDirectory()) {
                    resultPath = parentPath + "/";
                    new File(resultPath).mkdirs();
                    continue;
                }

                inputStream = zipFile.getInputStream(entry);
                // entries are written directly into the target directory, by file name only
                String fileName = new File(parentPath + "/" + entryName).getName();
                SinkLog.i("BPIFileUtil", "unzipFileToPath zipEntName: " + fileName);
                // Created on demand, so an archive with no extractable file leaves path untouched.
                File targetDir = new File(path);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                    SinkLog.i("BPIFileUtil", "unzipFileToPath subdir: " + targetDir.toString());
                }

                outputStream = new FileOutputStream(path + File.separator + fileName);
                byte[] buffer = new byte[8192];

                int length;
                while ((length = inputStream.read(buffer, 0, 8192)) != -1) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                resultPath = targetDir.toString();
            }

            zipFile.close();
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
            resultPath = "";
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

        }

        SinkLog.i("BPIFileUtil", "unzipFileToPath end");
        return resultPath;
    }

    /**
     * Streams a zip stored in the app assets into outputPath, returning true once every entry has
     * been handled and false if opening, reading or writing throws. If the first entry that passes
     * the path check is a directory, its name becomes rootName and is cut from every later path,
     * so entries "pkg/" and "pkg/a.txt" put a.txt directly into outputPath.
     */
    public static boolean unZipAssetsFolder(Context context, String assetName, String outputPath) {
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        FileOutputStream outputStream = null;
        String rootName = "";
        // Counts handled entries; the root rule applies only while it is still 0, that is, to the
        // first entry that passed the path check.
        int count = 0;

        try {
            zipInputStream = new ZipInputStream(context.getAssets().open(assetName));

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!checkUnzipPathValid(outputPath, entryName)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    if (count == 0 && TextUtils.isEmpty(rootName)) {
                        // a leading directory entry is treated as the root folder and stripped from paths
                        rootName = entryName;
                        continue;
                    }

                    // Drops the trailing "/" of a directory name; with rootName "pkg/", "pkg/img/"
                    // becomes "pkg/img", then "img", created as outputPath/img.
                    String dirName = entryName.substring(0, entryName.length() - 1);
                    File dir;
                    if (!TextUtils.isEmpty(rootName)) {
                        dir = new File(outputPath + File.separator + dirName.substring(rootName.length()));
                    } else {
                        dir = new File(outputPath + File.separator + dirName);
                    }

                    dir.mkdirs();
                    ++count;
                    continue;
                }

                File file;
                if (!TextUtils.isEmpty(rootName)) {
                    file = new File(outputPath + File.separator + entryName.substring(rootName.length()));
                } else {
                    file = new File(outputPath + File.separator + entryName);
                }

                // Parent folders are made here because a file entry may come without a preceding
                // directory entry.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // Opening the stream truncates any existing file, so an earlier extraction is
                // overwritten.
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];

                int length;
                // ZipInputStream.read returns -1 at the end of the current entry, not of the
                // archive, so the outer loop then moves on to the next entry.
                while ((length = zipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                    outputStream.flush();
                }

                outputStream.close();
                ++count;
            }

            zipInputStream.close();
            return true;
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
            return false;
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

        }
    }

    /**
     * True when dirPath/entryName, after canonical resolution of ".", ".." and symbolic links,
     * equals dirPath or lies under it. For example dir /d with entry "../e" resolves to /e, which
     * lacks the prefix "/d/", so false; "sub/f" gives /d/sub/f and true.
     */
    private static boolean checkUnzipPathValid(String dirPath, String entryName) {
        File entryFile = null;
        File dir = null;

        boolean valid;
        // The labelled block sends the matching case to the true result after it; only the
        // mismatch path returns false from inside.
        label39:
        {
            try {
                entryFile = new File(dirPath + File.separator + entryName);
                dir = new File(dirPath);
                String entryCanonicalPath = entryFile.getCanonicalPath();
                String dirCanonicalPath = dir.getCanonicalPath();
                // Appending the separator keeps a sibling such as /data2 from matching the prefix
                // of /data.
                String dirPrefix = dirCanonicalPath.endsWith(File.separator) ? dirCanonicalPath : dirCanonicalPath + File.separator;
                if (entryCanonicalPath.equals(dirCanonicalPath) || entryCanonicalPath.startsWith(dirPrefix)) {
                    break label39;
                }

                SinkLog.i("BPIFileUtil", "checkUnzipPathValid fail, " + dirPath + " , " + entryName);
                valid = false;
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
                break label39;
            }

            return valid;
        }

        valid = true;
        return valid;
    }

    /**
     * Reads the whole file as UTF-8; a missing file returns "" and a read error returns content as
     * it stood, still "". The buffer is sized from available() and filled by one read call, so an
     * empty file gives "".
     */
    public static String file2String(String filePath) {
        SinkLog.i("BPIFileUtil", "file2String");
        FileInputStream inputStream = null;
        File file = new File(filePath);
        boolean exists = file.exists();
        String content = "";
        if (!exists) {
            SinkLog.w("BPIFileUtil", filePath + " is not exist: ");
            return "";
        } else {
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                content = new String(buffer, "UTF-8");
                inputStream.close();
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        SinkLog.w("BPIFileUtil", e);
                    }
                }

            }

            return content;
        }
    }

    /**
     * Replaces the file at filePath with content encoded in the platform default charset; if the
     * parent directory is missing, createNewFile throws and the failure is only logged.
     */
    public static void string2File(String content, String filePath) {
        File file = null;
        FileOutputStream outputStream = null;

        try {
            file = new File(filePath);
            // The result of delete is not checked, so a file that does not exist yet is fine here.
            file.delete();
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    SinkLog.w("BPIFileUtil", e);
                }
            }

        }

    }

    /**
     * Deletes depth-first, since File.delete fails on a non-empty directory. Returns only the
     * result for dir itself; a child that could not be removed leaves dir non-empty and makes this
     * return false.
     */
    public static boolean deleteDir(File dir) {
        SinkLog.i("BPIFileUtil", "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; ++i) {
                    deleteDir(new File(dir, children[i]));
                }
            }
        }

        return dir.delete();
    }

    /**
     * Non-recursive: deletes only direct children whose name contains nameFilter and keeps dir
     * itself; a matching non-empty subdirectory stays because delete fails on it.
     */
    public static void deleteDir(File dir, String nameFilter) {
        SinkLog.i("BPIFileUtil", "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i] != null && files[i].getName().contains(nameFilter)) {
                        boolean deleted = files[i].delete();
                        SinkLog.i("BPIFileUtil", "delete " + files[i].getName() + ", delsuccess:" + deleted);
                    }
                }
            }
        }

    }

    /**
     * True only when the config's "api" and "bu" values equal the expected versions exactly; api
     * is checked first, so only the first mismatch is logged. A missing key fails the comparison,
     * so the empty map readConfig returns for an incomplete file gives false.
     */
    public static boolean checkVersion(HashMap<String, String> config, String apiVersion, String buVersion) {
        String configApiVersion = config.get("api");
        String configBuVersion = config.get("bu");
        if (!apiVersion.equals(configApiVersion)) {
            SinkLog.w("BPIFileUtil", "invalid update file, wrong api version: " + configApiVersion);
            return false;
        } else if (!buVersion.equals(configBuVersion)) {
            SinkLog.w("BPIFileUtil", "invalid update file, wrong bu version: " + configBuVersion);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Recursively mirrors sourcePath under targetPath, creating target folders as needed and
     * overwriting same-named files through copyFile, which logs its own errors so the walk goes on
     * after a failed file.
     */
    public static void copyDirectory(String sourcePath, String targetPath) throws IOException {
        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File sourceDir = new File(sourcePath);
        File[] files = sourceDir.listFiles();

        for (int i = 0; i < files.length; ++i) {
            if (files[i].isFile()) {
                File targetParent = new File(targetPath);
                File targetFile = new File(ContextPath.jointPath(targetParent.getAbsolutePath(), files[i].getName()));
                copyFile(files[i], targetFile);
            }

            if (files[i].isDirectory()) {
                String sourceSubPath = ContextPath.jointPath(sourcePath, files[i].getName());
                String targetSubPath = ContextPath.jointPath(targetPath, files[i].getName());
                copyDirectory(sourceSubPath, targetSubPath);
            }
        }

    }

    /**
     * Byte copy in 8192-byte chunks into a target that is created or truncated; errors are logged,
     * not thrown, so the caller gets no result.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];

            int length;
            while ((length = inputStream.read(buffer, 0, 8192)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

        }

    }

    /**
     * Null for an empty path or a missing file, otherwise the string from
     * EncryptUtil.encryptMD5File2String; downloadHarassSoundFile compares it with a server
     * checksum ignoring case.
     */
    public static String getMd5ByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            SinkLog.i("BPIFileUtil", "getMd5ByFile ignore, invalid filePath");
            return null;
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                SinkLog.i("BPIFileUtil", "getMd5ByFile ignore file not exist");
                return null;
            } else {
                String md5 = EncryptUtil.encryptMD5File2String(file);
                SinkLog.i("BPIFileUtil", "getMd5ByFile: " + md5 + ", filePath:" + filePath);
                return md5;
            }
        }
    }

    /**
     * Mirrors one update folder to the other storage home, keeping the folder's last name: "<data
     * home>/v5" is copied to "<sdcard home>/v5" and the reverse. A source under neither home
     * returns without action. If the target folder already exists, only the single shared library
     * file named below is copied, and only when it is missing there.
     */
    public static void copyDirectory(String sourcePath) {
        try {
            String targetHome;
            // contains, not startsWith, so the home may appear anywhere in sourcePath; the data
            // home is tested first.
            if (sourcePath.contains(UPDATE_API_HOME_PATH_IN_DATA)) {
                targetHome = UPDATE_API_HOME_PATH_IN_SDCARD;
            } else {
                if (!sourcePath.contains(UPDATE_API_HOME_PATH_IN_SDCARD)) {
                    return;
                }

                targetHome = UPDATE_API_HOME_PATH_IN_DATA;
            }

            File dir = new File(sourcePath);
            String dirName = dir.getName();
            String targetPath = ContextPath.jointPath(targetHome, dirName);
            dir = new File(targetPath);
            if (!dir.exists()) {
                copyDirectory(sourcePath, targetPath);
            } else {
                File targetLib = new File(dir, "liblelink.so");
                if (!targetLib.exists()) {
                    File sourceLib = new File(sourcePath, "liblelink.so");
                    copyFile(sourceLib, targetLib);
                }
            }
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        }

    }

    /**
     * Parses the file through the stream overload; a missing file or an open error yields an empty
     * map, never null.
     */
    public static HashMap<String, String> readConfig(String configPath) {
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            return new HashMap<>();
        } else {
            HashMap<String, String> config = new HashMap<>();

            try {
                FileInputStream inputStream = new FileInputStream(configPath);
                config = readConfig((InputStream) inputStream);
                inputStream.close();
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

            return config;
        }
    }

    /**
     * Builds a map from lines split on ":"; lines missing a key or value are ignored, later
     * duplicates overwrite earlier ones, and text after a second ":" is dropped, so "a:b:c" stores
     * a -> b. The map is then cleared unless "bu.dex" (possibly renamed from "bu.dat"), "api" and
     * "bu" are all non-empty, so callers get either a complete config or an empty one.
     */
    private static HashMap<String, String> readConfig(InputStream inputStream) {
        HashMap<String, String> config = new HashMap<>();
        String content = "";
        String line;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;

        try {
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);

            while ((line = bufferedReader.readLine()) != null) {
                // The raw text is kept only for the single log line written after parsing.
                content = content + line + "\n";
                String[] pair = line.split(":");
                if (pair.length > 1 && !TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
                    if (configTransformMap.containsKey(pair[0])) {
                        pair[0] = configTransformMap.get(pair[0]);
                    }

                    config.put(pair[0], pair[1]);
                }
            }

            if (TextUtils.isEmpty(config.get("bu.dex"))) {
                config.clear();
            }

            if (TextUtils.isEmpty(config.get("api")) || TextUtils.isEmpty(config.get("bu"))) {
                config.clear();
            }

            SinkLog.i("BPIFileUtil", content);
        } catch (Exception e) {
            SinkLog.w("BPIFileUtil", e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (Exception e) {
                SinkLog.w("BPIFileUtil", e);
            }

        }

        return config;
    }

    /**
     * Queues an asynchronous upload of one file plus params through AsyncManager and returns at
     * once; the listener logs each stage and forwards onPrepare and onResult to callback when it
     * is non-null.
     */
    public static void uploadLogFile(String uploadUrl, String filePath, Map<String, String> params, final IUploadLogCallback callback) {
        AsyncUploadFileParameter parameter = new AsyncUploadFileParameter(uploadUrl, new String[]{filePath}, params);
        FileUploadResultListener listener = new FileUploadResultListener() {
            public void onPrepare() {
                SinkLog.i("BPIFileUtil", "----onPrepare: ");
                if (callback != null) {
                    callback.onPrepare();
                }

            }

            public void onResult(boolean success, String response) {
                SinkLog.i("BPIFileUtil", "----uploadLog-onResult: success: " + success);
                SinkLog.i("BPIFileUtil", "----uploadLog-onResult: response: " + response);
                if (callback != null) {
                    callback.onResult(success, response);
                }

            }
        };
        AsyncManager.getInstance().exeUploadFileTask("ulodFile", parameter, listener);
    }

    /**
     * Passes bean to iBPI.performAction(8208, bean) only when log collection has started and the
     * manager singleton's iBPI is set; otherwise it just logs which condition failed.
     */
    public static void processUploadLogMsg(UploadLogBean bean) {
        if (!LogWriter.getInstance().isStartCollectLog()) {
            SinkLog.i("BPIFileUtil", "parse data report info, not start collect log ");
        } else if (LelinkManager.getInstance().iBPI == null) {
            SinkLog.i("BPIFileUtil", "parse data report info, iBPI is null");
        } else {
            // A non-null bean without a callback gets one that only logs; a null bean is forwarded
            // as is.
            if (bean != null && bean.uploadLogCallback == null) {
                bean.uploadLogCallback = new IUploadLogCallback() {
                    public void onPrepare() {
                        SinkLog.i("BPIFileUtil", "----onPrepare: ");
                    }

                    public void onResult(boolean success, Object result) {
                        SinkLog.i("BPIFileUtil", "----uploadLogCallback-onResult: success: " + success);
                    }
                };
            }

            LelinkManager.getInstance().iBPI.performAction(8208, bean);
        }
    }

    /**
     * Downloads the sound file to getHarassSoundFilePath() unless a copy there already matches
     * fileHttpMd5 ignoring case, deleting a stale copy first. With an empty fileHttpMd5 nothing is
     * done, so no download starts without a checksum to compare.
     */
    public static void downloadHarassSoundFile(String url, String fileHttpMd5) {
        if (TextUtils.isEmpty(fileHttpMd5)) {
            SinkLog.i("BPIFileUtil", "downloadHarassSoundFile,fileHttpMd5 is null ");
        } else {
            String soundFilePath = getHarassSoundFilePath();
            // An empty path from the path helpers ends the call without downloading.
            if (!TextUtils.isEmpty(soundFilePath)) {
                File soundFile = new File(soundFilePath);
                if (soundFile.exists()) {
                    String md5 = getMd5ByFile(soundFilePath);
                    if (!TextUtils.isEmpty(md5) && md5.toUpperCase().equalsIgnoreCase(fileHttpMd5)) {
                        SinkLog.i("BPIFileUtil", "downloadHarassSoundFile, md5 is the same");
                        return;
                    }

                    soundFile.delete();
                    startDownloadHarassSoundFile(url, soundFilePath);
                } else {
                    startDownloadHarassSoundFile(url, soundFilePath);
                }
            }

        }
    }

    /**
     * Sets isDownLoadingSoundFile before queuing the task, so the flag is already true when the
     * listener clears it after success or failure.
     */
    private static void startDownloadHarassSoundFile(String url, String savePath) {
        AsyncFileParameter parameter = new AsyncFileParameter(url, savePath);
        FileRequestResultListener listener = new FileRequestResultListener() {
            public void onResult(boolean success) {
                BPIFileUtil.isDownLoadingSoundFile = false;
                SinkLog.i("BPIFileUtil", "downloadHarassSoundFile done: #" + success);
            }
        };
        isDownLoadingSoundFile = true;
        AsyncManager.getInstance().exeFileTask("HarasSund", parameter, listener);
    }

    /**
     * Joins the "sdcard_file" base path with "sink/harass.mp3"; the file may not exist yet.
     */
    public static String getHarassSoundFilePath() {
        String fileDir = ContextPath.getPath("sdcard_file");
        return ContextPath.jointPath(fileDir, "sink/harass.mp3");
    }
}
