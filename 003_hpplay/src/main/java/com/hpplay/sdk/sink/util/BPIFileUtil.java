/*
 * Provides static file helpers for the update, log and sound-download flows: free-space checks for
 * external storage and the data partition, three zip extractors that pass every entry name through
 * checkUnzipPathValid before writing, whole-file text read and write, recursive copy and delete,
 * MD5 lookup, and a parser for colon-separated config files whose result checkVersion compares
 * against expected api and bu values. copyDirectory(String) mirrors a versioned update folder
 * between the data and sdcard update roots built in the static fields. Log uploads and the
 * sound-file download are handed to AsyncManager, and isDownLoadingSoundFile is set just before
 * the download task is queued.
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
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class BPIFileUtil {
    private static final String TAG = "BPIFileUtil";
    /**
     * Data-side update root for the running build: the "data_update" path joined with the version
     * code, so each version code gets its own folder; copyDirectory(String) uses this and the
     * sdcard root below to pick the copy direction.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(ContextPath.getPath("data_update"), BuildConfigSupport.getVersionCode());
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), BuildConfigSupport.getVersionCode());
    /**
     * Buffer size in bytes (8192) for the stream copy loops in unzipFile, unzipFileToPath and
     * copyFile.
     */
    public static final int STREAM_READ_WRITE_DEFAULT_SIZE = 8 * 1024;
    /**
     * Key renames applied while parsing config: readConfig(InputStream) swaps a key found here for
     * its mapped value before storing, so a line "bu.dat:x" is stored under "bu.dex", the key the
     * parser later requires.
     */
    private static HashMap<String, String> configTransformMap = new HashMap<>();

    static {
        configTransformMap.put("bu.dat", "bu.dex");
    }

    /**
     * sd卡是否可用
     */
    public static boolean isExternalStorageAvailable() {
        // Starts false, so an exception from the state query reports storage as unavailable.
        boolean result = false;
        try {
            String state = Environment.getExternalStorageState();
            // Only the fully mounted state counts; a read-only mount is a different state constant
            // and yields false.
            result = state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Returns free bytes on external storage as block size times available blocks, or 0 if
     * anything throws, so a failure looks the same as a full card.
     */
    public static long getSDAvailableSize() {
        long result = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            // The long getters exist from API 18; older releases fall back to the int getters,
            // whose results are widened into the long locals.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Example: 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes;
            // both operands are long, so the product does not wrap at the int limit.
            result = blockSize * availableBlocks;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * 获取数据分区的可用空间，失败时返回-1
     *
     * @return long
     */
    public static long getAvailableInternalMemorySize() {
        // -1 marks failure, keeping it apart from a real result of 0 free bytes.
        long result = -1;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The int getter values were stored in longs, so this multiplication is done in long
            // arithmetic.
            result = availableBlocks * blockSize;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Extracts every entry of the zip into the folder that holds the zip, recreating inner
     * folders, and returns that folder with a trailing "/", or "" on any exception. Example:
     * "/a/b/pkg.zip" holding "lib/x.so" writes "/a/b/lib/x.so" and returns "/a/b/".
     */
    public static String unzipFile(String zipFileString) {
        String outPathString = "";
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File zipFilePathFile = new File(zipFileString);
            // The ZipFile is opened before the existence test, so a missing zip throws here and
            // ends in the catch, giving "".
            zipFile = new ZipFile(zipFileString);
            if (!zipFilePathFile.exists() && zipFilePathFile.length() <= 0) {
                return "";
            }
            outPathString = new File(zipFilePathFile.getParent()).getAbsolutePath();
            java.util.Enumeration<?> e = zipFile.entries();
            ZipEntry zipEnt = null;
            while (e.hasMoreElements()) {
                zipEnt = (ZipEntry) e.nextElement();
                String entryName = zipEnt.getName();
                // Entries whose name resolves outside the output folder, such as "../x", are
                // skipped rather than written.
                if (!checkUnzipPathValid(outPathString, entryName)) {
                    continue;
                }
                if (zipEnt.isDirectory()) {
                    File subdir = new File(outPathString + "/");
                    subdir.mkdirs();
                    continue;
                }
                in = zipFile.getInputStream(zipEnt);
                if (!TextUtils.isEmpty(entryName)) {
                    // Creates each parent folder named in the entry: for "a/b/c.txt" the slashes
                    // at index 1 and 3 create "out/a" and "out/a/b" before the file is opened.
                    for (int i = 0; i < entryName.length(); i++) {
                        String zipChar = entryName.substring(i, i + 1);
                        if (zipChar.equalsIgnoreCase("/")) {
                            File subdirFile = new File(outPathString + "/" + entryName.substring(0, i));
                            if (!subdirFile.exists()) {
                                subdirFile.mkdirs();
                            }
                        }
                    }
                }
                out = new FileOutputStream(outPathString + "/" + entryName);

                byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
                int bytesRead;
                // Copies in chunks of up to 8 KB until read returns -1 at the end of the entry.
                while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
                out.close();
                in.close();
            }
            // The trailing slash is added only after all entries are written; any exception
            // replaces the result with "" in the catch.
            outPathString = outPathString + "/";
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            outPathString = "";
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return outPathString;
    }

    /**
     * Writes each file entry into path under its last name segment only, so "lib/arm/x.so" becomes
     * path + "/x.so" and a later entry with the same last segment replaces an earlier one. Returns
     * path once a file is written, the zip's own folder plus "/" if no file entry was written, or
     * "" on exception.
     */
    public static String unzipFileToPath(String zipFileString, String path) {
        String outPathString = "";
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        SinkLog.i(TAG, "unzipFileToPath,start," + "zipFileName: " + zipFileString + " path: " + path);
        try {
            File zipFilePathFile = new File(zipFileString);
            zipFile = new ZipFile(zipFileString);
            if (!zipFilePathFile.exists() && zipFilePathFile.length() <= 0) {
                return "";
            }
            String unzipPath = new File(zipFilePathFile.getParent()).getAbsolutePath();
            outPathString = unzipPath + "/";
            java.util.Enumeration<?> e = zipFile.entries();
            ZipEntry zipEnt = null;
            while (e.hasMoreElements()) {
                zipEnt = (ZipEntry) e.nextElement();
                String entryName = zipEnt.getName();
                // Validity is checked against the target path, not against the zip's own folder as
                // in unzipFile.
                if (!checkUnzipPathValid(path, entryName)) {
                    continue;
                }
                if (zipEnt.isDirectory()) {
                    outPathString = unzipPath + "/";
                    File subdir = new File(outPathString);
                    subdir.mkdirs();
                    continue;
                }
                in = zipFile.getInputStream(zipEnt);

                // This File only supplies the entry's last name segment; nothing is written at
                // this location.
                File file = new File(unzipPath + "/" + entryName);
                String zipEntName = file.getName();
                SinkLog.i(TAG, "unzipFileToPath " + "zipEntName: " + zipEntName);
                // The target folder is created on the first file entry, so a zip with no file
                // entries leaves it untouched.
                File subdir = new File(path);
                if (!subdir.exists()) {
                    subdir.mkdirs();
                    SinkLog.i(TAG, "unzipFileToPath " + "subdir: " + subdir.toString());
                }
                out = new FileOutputStream(path + File.separator + zipEntName);

                byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
                int bytesRead;
                while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
                out.close();
                in.close();
                // From the first written file on, the return value is the target folder rather
                // than the zip's folder.
                outPathString = subdir.toString();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            outPathString = "";
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "unzipFileToPath end");
        return outPathString;
    }

    /**
     * Streams a zip from the app's assets into outPathString, stripping the first entry's folder
     * prefix when that first entry is a directory, and returns true on success or false on any
     * exception. Example: entries "pkg/" and "pkg/a.txt" produce outPathString/a.txt.
     */
    public static boolean unZipAssetsFolder(Context context, String assetsZipFolderName, String outPathString) {
        ZipInputStream in = null;
        FileOutputStream out = null;
        File zipEntName = null;
        try {
            in = new ZipInputStream(context.getAssets().open(assetsZipFolderName));
            ZipEntry zipEnt = null;
            int count = 0;
            String removePath = "";
            while ((zipEnt = in.getNextEntry()) != null) {
                String entryName = zipEnt.getName();
                if (!checkUnzipPathValid(outPathString, entryName)) {
                    continue;
                }
                if (!zipEnt.isDirectory()) {
                    // removePath holds the top folder name with its trailing "/", so the substring
                    // cuts it off: "pkg/sub/f" with removePath "pkg/" becomes "sub/f".
                    if (!TextUtils.isEmpty(removePath)) {
                        zipEntName = new File(outPathString + File.separator + entryName.substring(removePath.length()));
                    } else {
                        zipEntName = new File(outPathString + File.separator + entryName);
                    }
                    // Parents are created first so createNewFile can succeed; an existing file is
                    // truncated by the FileOutputStream that follows.
                    if (!zipEntName.exists()) {
                        (zipEntName.getParentFile()).mkdirs();
                        zipEntName.createNewFile();
                    }
                    out = new FileOutputStream(zipEntName);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // Flushes after every chunk of up to 1 KB.
                        out.flush();
                    }
                    out.close();
                } else {
                    // removePath is set at most once, from a directory entry met before any entry
                    // was counted; the continue skips count++, and that top folder itself is not
                    // created.
                    if (count == 0 && TextUtils.isEmpty(removePath)) {
                        removePath = entryName;
                        continue;
                    } else {
                        // Drops the trailing "/" of the directory name: "pkg/sub/" becomes
                        // "pkg/sub", then "sub" after prefix removal.
                        entryName = entryName.substring(0, entryName.length() - 1);
                        if (!TextUtils.isEmpty(removePath)) {
                            zipEntName = new File(outPathString + File.separator + entryName.substring(removePath.length()));
                        } else {
                            zipEntName = new File(outPathString + File.separator + entryName);
                        }
                        zipEntName.mkdirs();
                    }
                }
                count++;
            }
            in.close();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    /**
     * Resolves both the target folder and the entry joined to it to canonical paths, so ".."
     * segments and symbolic links are resolved before comparing. Example: folder "/data/out" with
     * entry "../etc/x" resolves to "/data/etc/x" and returns false.
     */
    private static boolean checkUnzipPathValid(String path, String zipEntryName) {
        try {
            File file = new File(path + File.separator + zipEntryName);
            File pathFile = new File(path);
            // The target folder path is compared with a trailing separator, so a sibling such as
            // "/data/outX" does not match "/data/out".
            String basePath = pathFile.getCanonicalPath();
            String entryPath = file.getCanonicalPath();
            // An entry resolving to the folder itself, such as an empty name or ".", is accepted;
            // the separator is only appended when the canonical base does not already end with
            // one, as the root "/" does.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                SinkLog.i(TAG, "checkUnzipPathValid fail, " + path + " , " + zipEntryName);
                return false;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    /**
     * Reads the whole file and decodes it as UTF-8, returning "" when the file is missing or
     * reading throws.
     */
    public static String file2String(String filePath) {
        SinkLog.i(TAG, "file2String");
        String resultStr = "";
        InputStream in = null;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                in = new FileInputStream(file);
                // The buffer is sized from available(), and a single read call fills it.
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                resultStr = new String(buffer, "UTF-8");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } else {
            SinkLog.w(TAG, filePath + " is not exist: ");
        }
        return resultStr;
    }

    /**
     * Replaces the file content with the string's bytes in the platform default charset; because
     * the file is deleted and recreated first, the old content is gone even if the write then
     * fails. Errors, including a missing parent folder, are only logged.
     */
    public static void string2File(String string, String filePath) {
        FileOutputStream out = null;
        File file = null;
        try {
            file = new File(filePath);
            file.delete();
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(string.getBytes());
            out.flush();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories; the result reflects
     * only the final delete of dir itself, so a child that could not be removed leaves dir
     * non-empty and returns false. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            // list() gives null when the folder cannot be listed; the null check lets the code go
            // straight to deleting dir.
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * 检查新下载的升级包版本和本地版本是否匹配
     */
    public static boolean checkVersion(HashMap<String, String> config, String api, String bu) {
        // Both config values must equal the expected strings exactly; a missing key yields null,
        // which fails because equals(null) is false. Example: config {api=3, bu=5} passes only for
        // api "3" and bu "5". api and bu themselves must be non-null. The api check runs first, so
        // only one mismatch is logged.
        String codeApi = "";
        String codeBu = "";
        codeApi = config.get("api");
        codeBu = config.get("bu");
        if (!api.equals(codeApi)) {
            SinkLog.w(TAG, "invalid update file, wrong api version: " + codeApi);
            return false;
        }
        if (!bu.equals(codeBu)) {
            SinkLog.w(TAG, "invalid update file, wrong bu version: " + codeBu);
            return false;
        }
        return true;
    }

    /**
     * Recursively copies files and subfolders of sourcePath into newPath, creating newPath when
     * absent; existing destination files are overwritten by copyFile. sourcePath must be an
     * existing, listable directory, otherwise listFiles gives null and the loop throws to the
     * caller.
     */
    public static void copyDirectory(String sourcePath, String newPath) {
        File newfolder = new File(newPath);
        if (!newfolder.exists()) {
            newfolder.mkdirs();
        }
        File srcFile = new File(sourcePath);
        File[] file = srcFile.listFiles();
        File temp;
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                temp = new File(newPath);
                File dest = new File(ContextPath.jointPath(temp.getAbsolutePath(), file[i].getName()));
                copyFile(file[i], dest);
            }
            if (file[i].isDirectory()) {
                copyDirectory(ContextPath.jointPath(sourcePath, file[i].getName()), ContextPath.jointPath(newPath, file[i].getName()));
            }
        }
    }

    /**
     * Streams source into dest in 8 KB chunks, creating or truncating dest; errors are logged
     * rather than thrown, so callers cannot tell whether the copy finished.
     */
    public static void copyFile(File source, File dest) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(source);
            fo = new FileOutputStream(dest);
            byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
            int bytesRead = 0;
            while ((bytesRead = fi.read(buffer, 0, buffer.length)) != -1) {
                fo.write(buffer, 0, bytesRead);
            }
            fo.flush();
            fo.close();
            fi.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (fi != null)
                    fi.close();
                if (fo != null)
                    fo.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

    }

    /**
     * Returns null for an empty path or a missing file, otherwise the digest string from
     * EncryptUtil; downloadHarassSoundFile treats an empty result as a mismatch.
     */
    public static String getMd5ByFile(String filepath) {
        String md5 = null;
        if (TextUtils.isEmpty(filepath)) {
            SinkLog.i(TAG, "getMd5ByFile ignore, invalid filePath");
            return md5;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            SinkLog.i(TAG, "getMd5ByFile ignore file not exist");
            return md5;
        }
        md5 = EncryptUtil.encryptMD5File2String(file);
        SinkLog.i(TAG, "getMd5ByFile: " + md5 + ", filePath:" + filepath);
        return md5;
    }

    /**
     * 在data与sdcard的升级目录之间复制升级文件
     */
    public static void copyDirectory(String sourcePath) {
        String newPath = "";
        try {
            if (sourcePath.contains(UPDATE_API_HOME_PATH_IN_DATA)) {
                newPath = UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (sourcePath.contains(UPDATE_API_HOME_PATH_IN_SDCARD)) {
                newPath = UPDATE_API_HOME_PATH_IN_DATA;
            } else {
                return;
            }
            newPath = ContextPath.jointPath(newPath, new File(sourcePath).getName());
            File newfolderFile = new File(newPath);
            if (!newfolderFile.exists()) {
                copyDirectory(sourcePath, newPath);
            } else {
                File newLibFile = new File(newfolderFile, "liblelink.so");
                if (!newLibFile.exists()) {
                    File oldLibFile = new File(sourcePath, "liblelink.so");
                    copyFile(oldLibFile, newLibFile);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Returns an empty map when the file is absent or reading throws, so callers always get a
     * non-null map.
     */
    public static HashMap<String, String> readConfig(String path) {
        File configFile = new File(path);
        HashMap<String, String> configMap = new HashMap<String, String>();
        if (configFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(path);
                configMap = readConfig(in);
                // readConfig(InputStream) already closes this stream through its reader in its
                // finally block.
                in.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return configMap;
    }

    /**
     * Parses "key:value" lines into a map and discards the whole map unless "bu.dex" (also
     * accepted as "bu.dat"), "api" and "bu" are all present and non-empty. Example: lines "api:3",
     * "bu:5", "bu.dat:abc" give {api=3, bu=5, bu.dex=abc}. A repeated key keeps its last value.
     */
    private static HashMap<String, String> readConfig(InputStream inputStream) {
        HashMap<String, String> configMap = new HashMap<String, String>();
        InputStreamReader inputStreamreader = null;
        BufferedReader reader = null;
        String tmp = "";
        String resultTmp = "";
        try {
            inputStreamreader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamreader);
            while ((tmp = reader.readLine()) != null) {
                // Collects the raw text only for the log line written after parsing.
                resultTmp += tmp + "\n";
                String[] kv = tmp.split(":");
                if (!TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                    if (configTransformMap.containsKey(kv[0])) {
                        kv[0] = configTransformMap.get(kv[0]);
                    }
                    configMap.put(kv[0], kv[1]);
                }
            }
            // 配置中没有bu.dex字段时忽略该配置
            if (TextUtils.isEmpty(configMap.get("bu.dex"))) {
                configMap.clear();
            }
            // 配置中缺少api或bu字段时忽略该配置
            if (TextUtils.isEmpty(configMap.get("api")) || TextUtils.isEmpty(configMap.get("bu"))) {
                configMap.clear();
            }
            SinkLog.i(TAG, resultTmp);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamreader != null) {
                    inputStreamreader.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return configMap;
    }

    /**
     * Queues an upload of the one file to url with the given headers; the task's outcome reaches
     * iUploadLogCallback through UploadLogFileTaskCallback.
     */
    public static void uploadLogFile(String url,String file, Map<String, String> headerMap, IUploadLogCallback iUploadLogCallback) {
        AsyncUploadFileParameter asyncUploadFileParameter = new AsyncUploadFileParameter(url, new String[]{file}, headerMap);
        UploadLogFileTaskCallback callback = new UploadLogFileTaskCallback(iUploadLogCallback);
        AsyncManager.getInstance().exeUploadFileTask("ulodFile", asyncUploadFileParameter, callback);
    }

    /**
     * Set to true by startDownloadHarassSoundFile as the sound download is queued.
     */
    public static boolean isDownLoadingSoundFile = false;

    /**
     * Passes the log bean to iBPI only when log collection has started and iBPI is set; otherwise
     * it returns after one log line. A non-null bean without a callback gets an
     * UploadLogBeanCallback first, so the receiver always has one to call, while a null bean is
     * passed through as is.
     */
    public static void processUploadLogMsg(UploadLogBean log) {
        if (!LogWriter.getInstance().isStartCollectLog()) {
            SinkLog.i(TAG, "parse data report info, not start collect log ");
            return;
        }
        if (LelinkManager.getInstance().iBPI == null) {
            SinkLog.i(TAG, "parse data report info, iBPI is null");
            return;
        }
        if (log != null && log.uploadLogCallback == null) {
            log.uploadLogCallback = new UploadLogBeanCallback();
        }
        LelinkManager.getInstance().iBPI.performAction(8208, new Object[]{log});
    }

    /**
     * Downloads the sound file to the fixed sdcard path unless a file already there has an MD5
     * equal to fileHttpMd5; an empty expected MD5 means nothing is done. On a mismatch the old
     * file is deleted before the new download is queued.
     */
    public static void downloadHarassSoundFile(String url, String fileHttpMd5) {

        if (TextUtils.isEmpty(fileHttpMd5)) {
            SinkLog.i(TAG, "downloadHarassSoundFile,fileHttpMd5 is null ");
            return;
        }
        String filePath = getHarassSoundFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File harassSoundFile = new File(filePath);
            if (harassSoundFile == null || !harassSoundFile.exists()) {
                startDownloadHarassSoundFile(url, filePath);
            } else {
                String md5 = getMd5ByFile(filePath);
                // The comparison ignores case, so a local "ab12" matches an expected "AB12".
                if (TextUtils.isEmpty(md5) || !md5.toUpperCase().equalsIgnoreCase(fileHttpMd5)) {
                    harassSoundFile.delete();
                    startDownloadHarassSoundFile(url, filePath);
                } else {
                    SinkLog.i(TAG, "downloadHarassSoundFile, md5 is the same");
                }
            }
        }
    }

    /**
     * The flag is set before the task is queued, so it already reads true while the request is
     * being submitted.
     */
    private static void startDownloadHarassSoundFile(String url, String filePath) {
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(url, filePath);
        isDownLoadingSoundFile = true;
        AsyncManager.getInstance().exeFileTask("HarasSund", asyncFileParameter, new HarassSoundDownloadCallback());
    }

    /**
     * The path is the "sdcard_file" root joined with "sink/harass.mp3"; downloadHarassSoundFile
     * both checks and writes this location.
     */
    public static String getHarassSoundFilePath() {
        String sdcardPath = ContextPath.getPath("sdcard_file");
        return ContextPath.jointPath(sdcardPath, "sink/harass.mp3");
    }
}
