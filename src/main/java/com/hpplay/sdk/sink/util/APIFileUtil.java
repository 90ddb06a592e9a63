/*
 * Static helpers for on-disk package files and small lookups, with no instance state. Config text
 * is parsed by readConfig from a file, an asset or a stream into a key/value map that is emptied
 * unless it holds api, bu and bu.dex. checkVersion then compares that map's api and bu against
 * local strings. Other helpers list the two version folders, unzip, copy, delete and MD5-hash
 * files, and copy assets out of hpplay/dat. The shared static maps mOptionMap and mActionMap stay
 * empty until initOAMap runs, so option and action only return names after that call.
 */
package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIFileUtil {
    private static final String TAG = "APIFileUtil";
    /**
     * Folder under the "data_update" path, joined by ContextPath.jointPath with 60066;
     * getAllUpdateFolder lists it and creates it when absent.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(
            ContextPath.getPath("data_update"), 60066);
    /**
     * Same join as the data folder, but under the "sdcard_update" path; its listing follows the
     * data folder's in getAllUpdateFolder before sorting.
     */
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(
            ContextPath.getPath("sdcard_update"), 60066);
    /**
     * 8 * 1024 = 8192 bytes, the read buffer used by unzipFileToPath and copyFile; the asset
     * copies use their own 1024-byte buffer.
     */
    public static final int STREAM_READ_WRITE_DEFAULT_SIZE = 8 * 1024; //"缓冲区大小
    /**
     * Public, static and mutable: filled by initOAMap and read by option(); any caller can also
     * change it.
     */
    public static Map<Integer, String> mOptionMap = new HashMap<>();
    public static Map<Integer, String> mActionMap = new HashMap<>();

    /**
     * 判断SD卡是否可用
     */
    public static boolean isExternalStorageAvailable() {
        // Only the exact MEDIA_MOUNTED state counts; read-only mounts and every other state give
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断SD卡容量
     */
    public static long getSDAvailableSize() {
        long blockSize;
        long availableBlocks;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            // The long-returning StatFs getters exist from API 18 on; older devices use the int
            // getters, whose product is still computed in long here.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = statfs.getBlockSizeLong();
                availableBlocks = statfs.getAvailableBlocksLong();
            } else {
                blockSize = statfs.getBlockSize();
                availableBlocks = statfs.getAvailableBlocks();
            }
            // Free bytes are block size times free blocks, e.g. 4096 * 1000 = 4,096,000; an
            // exception anywhere above gives 0 instead.
            return blockSize * availableBlocks;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * 清除本地缓存的数据
     */
    public static void clearCacheUP() {
        // The sdcard tree is removed before the data tree; deleteDir's results are ignored, so a
        // failed delete leaves files behind silently.
        deleteDir(new File(ContextPath.getPath("sdcard_update")));
        deleteDir(new File(ContextPath.getPath("data_update")));
    }

    /**
     * 根据路径删除指定的目录
     */
    public static boolean deleteDir(File dir) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        // Children are deleted depth-first so each directory is empty when its own delete() runs;
        // for a plain file the loop is skipped.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteDir(new File(dir, children[i]));
                }
            }
        }
        // The return value reflects only this entry's deletion; a child that failed to delete
        // makes the parent's delete fail and return false.
        return dir.delete();
    }

    /**
     * 读取assets下的配置文件
     */
    public static HashMap<String, String> readAssetsConfig(Context mContext) {
        HashMap<String, String> resultMap = new HashMap<>();
        InputStream inStream = null;
        try {
            // Asset path is built by ContextPath.jointPath from "hpplay/dat" and "config.dat"; a
            // missing asset is caught and an empty map comes back.
            inStream = mContext.getAssets().open(ContextPath.jointPath("hpplay/dat", "config.dat"));
            // The stream overload does the parsing and validation, so this map is already empty if
            // api, bu or bu.dex was missing.
            resultMap = readConfig(inStream);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return resultMap;
    }

    /**
     * 读取配置文件
     */
    public static HashMap<String, String> readConfig(String path) {
        File file = new File(path);
        HashMap<String, String> resultMap = new HashMap<>();
        // A missing file gives an empty map rather than an exception, the same result callers get
        // for an invalid config.
        if (!file.exists()) {
            return resultMap;
        }
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(path);

            resultMap = readConfig(inStream);
            return resultMap;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }

        return resultMap;
    }

    /**
     * 读取配置文件
     */
    public static HashMap<String, String> readConfig(InputStream inStream) {
        HashMap<String, String> resultMap = new HashMap<>();
        InputStreamReader reader = null;
        try {
            String ln;
            String configInfo = "";
            reader = new InputStreamReader(inStream);
            BufferedReader buffer = new BufferedReader(reader);
            // Each line is read as key:value split on ':'; only the first two pieces are kept, so
            // "api:3:x" stores api → 3.
            while ((ln = buffer.readLine()) != null) {
                // The raw text is gathered only for the log line after the loop; it plays no part
                // in the parsed result.
                configInfo += (ln + "\n");
                String[] arrayStr = ln.split(":");
                // Lines with an empty key or value are skipped, and a later line with the same key
                // overwrites an earlier one.
                if (!TextUtils.isEmpty(arrayStr[0]) && !TextUtils.isEmpty(arrayStr[1])) {
                    if (arrayStr[0].equals("bu.dat")) { // 兼容dex升级时name未更新的包
                        arrayStr[0] = "bu.dex";
                    }
                    resultMap.put(arrayStr[0], arrayStr[1]);
                }
            }
            // The map is valid only with all three keys non-empty; lacking bu.dex, or either api
            // or bu, clears it, so callers just test for an empty map.
            if (TextUtils.isEmpty(resultMap.get("bu.dex"))) {
                resultMap.clear();
            }
            if (TextUtils.isEmpty(resultMap.get("api"))
                    || TextUtils.isEmpty(resultMap.get("bu"))) {
                resultMap.clear();
            }
            SinkLog.i(TAG, configInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != reader) {
                    // Closing the reader also closes the caller's underlying InputStream.
                    reader.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return resultMap;
    }

    /**
     * 根据文件获取MD5
     */
    public static String getMd5ByFile(String path) {
        SinkLog.i(TAG, "getMd5ByFile: " + path);
        String value = "";
        // Empty path or missing file gives null, while a read or digest failure below gives the
        // empty string, so callers see two different "no hash" values.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is memory-mapped read-only and fed to MD5 at once, producing a
            // 16-byte digest.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            byte[] hs = md5.digest();
            for (byte b : hs) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits: -1 → 255
                // → "ff", 10 → "a" padded to "0a", giving 32 characters in all.
                String rs = Integer.toHexString(b & 0xFF);
                if (rs.length() == 1) {
                    rs = "0" + rs;
                }
                value = value + rs;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getMd5ByFile: " + value);
        return value;
    }

    /**
     * 拷贝asset下的文件
     *
     * @param fileName the file placed in asset folder
     */
    public static boolean assetsFile2datadata(Context context, String absolutePathName, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // Copies hpplay/dat/<fileName> from assets to the absolute output path, replacing any
            // existing file; returns true only after the full copy and flush.
            File outFile = new File(absolutePathName);
            is = context.getAssets().open(ContextPath.jointPath("hpplay/dat", fileName));
            // FileOutputStream does not create parent folders, so the output directory must
            // already exist or this throws and false is returned.
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "Core Library Load Failed!", e);
            return false;
        } finally {
            try {
                if (null != fos) {
                    // Output is closed before input; an IOException from the output close skips
                    // closing the input.
                    fos.close();
                }

                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝asset下的文件
     *
     * @param fileName the file placed in asset folder
     */
    public static boolean assetsFile2dataNoPrint(Context context, String absolutePathName, String fileName) {
        // Same asset copy as assetsFile2datadata, returning the same true/false, but failures are
        // not logged.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File outFile = new File(absolutePathName);
            is = context.getAssets().open(ContextPath.jointPath("hpplay/dat", fileName));
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                // close failures are ignored silently
            }
        }
    }

    /**
     * Both strings must exactly equal the map's "api" and "bu" values; api is checked first, so a
     * map wrong in both only logs the api mismatch.
     */
    public static boolean checkVersion(HashMap<String, String> remote_version_info, String api_verison, String bu_verison) {
        String remote_api_verison = remote_version_info.get("api");
        String remote_bu_verison = remote_version_info.get("bu");
        // A missing remote key yields null, and equals(null) is false, so an absent value fails
        // the check instead of throwing.
        if (!api_verison.equals(remote_api_verison)) {
            SinkLog.w(TAG, "invalid update file, wrong api version: " + remote_api_verison);
            return false;
        } else if (!bu_verison.equals(remote_bu_verison)) {
            SinkLog.w(TAG, "invalid update file, wrong bu version: " + remote_bu_verison);
            return false;
        }
        //版本验证通过
        return true;
    }

    /**
     * 获取内部存储和外部存储的版本列表
     */
    public static List<File> getAllUpdateFolder() {

        // Either list stays null when its folder had to be created or had nothing to list; the
        // null checks below then skip it.
        List<File> userList = null;
        List<File> sysList = null;
        //内部存储
        File dir = new File(UPDATE_API_HOME_PATH_IN_DATA);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // Arrays.asList wraps the listFiles() array without copying; entries are copied into
            // fileList below.
            userList = Arrays.asList(dir.listFiles());
        }
        //外部存储
        dir = new File(UPDATE_API_HOME_PATH_IN_SDCARD);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.listFiles() != null) {
            sysList = Arrays.asList(dir.listFiles());
        }

        List<File> fileList = new ArrayList<>();
        if (userList != null && userList.size() > 0) {
            fileList.addAll(userList);
        }
        if (sysList != null && sysList.size() > 0) {
            fileList.addAll(sysList);
        }
        // Data-folder entries come before sdcard ones, but the final order is whatever
        // FileComparable imposes on the combined list.
        Collections.sort(fileList, new FileComparable());
        return fileList;
    }

    /**
     * Returns -1 unless toString() is all digits: "42" → 42, while "-5" or "4.2" → -1 because '-'
     * and '.' are not digits.
     */
    public static int object2int(Object object) {
        int time = -1;
        if (object != null && TextUtils.isDigitsOnly(object.toString())) {
            time = Integer.valueOf(object.toString());
        }
        return time;
    }

    /**
     * Fills the two static code→name maps used by option() and action(); repeated calls just put
     * the same pairs again.
     */
    public static void initOAMap() {
        mOptionMap.put(65536, "OPTION_DEIVCENAME");
        mOptionMap.put(65537, "OPTION_RESOLUTION");
        mOptionMap.put(65538, "OPTION_QUALITY");
        mOptionMap.put(65539, "OPTION_MAXFPS");
        mOptionMap.put(65540, "OPTION_SHOWFPS");
        mOptionMap.put(65541, "OPTION_DEBUG");
        mOptionMap.put(65542, "OPTION_DISPLAYMODE");
        mOptionMap.put(65543, "OPTION_PREEMPTMODE");
        mOptionMap.put(65544, "OPTION_AUTHMODE");
        mOptionMap.put(65545, "OPTION_LANGUAGE");
        mOptionMap.put(65552, "OPTION_USE_LELINKPLAYER");
        mOptionMap.put(65553, "OPTION_RESETPLAYERWHENMIRROR");
        mOptionMap.put(65554, "OPTION_REVERSECONTROL");
        mOptionMap.put(65555, "OPTION_SERVERLISTENER");
        mOptionMap.put(65557, "OPTION_QRLISTENER");
        mOptionMap.put(131073, "OPTION_DMPLISTENER");
        mOptionMap.put(65558, "OPTION_ACTIVECONTROL");
        mOptionMap.put(65559, "OPTION_SERVERINFO");
        mOptionMap.put(65590, "OPTION_MINI_PROGRAM_QRLISTENER");

        mActionMap.put(4097, "ACTION_PUBLISHSERVICE");
        mActionMap.put(4098, "ACTION_STARTSERVER");
        mActionMap.put(4099, "ACTION_STOPSERVER");
        mActionMap.put(4100, "ACTION_CHANGEDEVICENAME");
        mActionMap.put(8193, "ACTION_DMP_START");
        mActionMap.put(8194, "ACTION_DMP_STOP");
        mActionMap.put(8195, "ACTION_DMP_SEARCH");
        mActionMap.put(8196, "ACTION_DMP_BROWSEDEVICE");
        mActionMap.put(8197, "ACTION_DMP_BROWSEFOLDER");
        mActionMap.put(8210, "ACTION_DESTROYSERVER");
    }

    /**
     * Falls back to the decimal code for unknown values or before initOAMap has run, e.g. 70000 →
     * "70000".
     */
    public static String option(int option) {
        if (mOptionMap.containsKey(option)) {
            return mOptionMap.get(option);
        }
        return option + "";
    }

    /**
     * Same fallback as option(): an unmapped code such as 9999 comes back as "9999".
     */
    public static String action(int action) {
        if (mActionMap.containsKey(action)) {
            return mActionMap.get(action);
        }
        return action + "";
    }

    /**
     * Reaches the current Application through ActivityThread by reflection, so no Context is
     * needed; any reflection failure is logged and null is returned.
     */
    public static Application getApplication() {
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Method method = activityThread.getMethod("getApplication");
            application = (Application) method.invoke(thread);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return application;
    }

    /**
     * Extracts every file entry of zipFile straight into targetPath, keeping only each entry's
     * base name. It returns targetPath after at least one file entry is written, the zip's parent
     * folder plus "/" if none is, and "" on any exception.
     */
    public static String unzipFileToPath(String zipFile, String targetPath) {
        java.io.InputStream inStream = null;
        java.io.FileOutputStream outStream = null;
        java.util.zip.ZipFile zFile = null;
        String outPath = "";
        try {
            File file = new File(zipFile);
            zFile = new java.util.zip.ZipFile(zipFile);
            // On the true branch of this check dirName is the zip's own folder; it seeds outPath
            // and is where directory entries are created.
            if (file.exists() || file.length() > 0) {
                String dirName = new File(file.getParent()).getAbsolutePath();
                outPath = dirName + "/";
                for (Enumeration entries = zFile.entries(); entries.hasMoreElements(); ) {
                    java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) entries.nextElement();
                    String path = entry.getName();
                    try {
                        File destinationFilePath = new File(targetPath + File.separator + path);
                        File dir = new File(targetPath);
                        // Entries whose canonical path falls outside targetPath, such as names
                        // with "../", are logged and skipped; an exception in this check is only
                        // logged and extraction continues.
                        if (!destinationFilePath.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                            SinkLog.i(TAG, "unzipFileToPath, Entry is outside of the target dir: " + path);
                            continue;
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    // A directory entry creates dirName again, not a folder under targetPath,
                    // because extracted files are flattened and need no subfolders.
                    if (entry.isDirectory()) {
                        outPath = dirName + "/";
                        File decompressDirFile = new File(outPath);
                        decompressDirFile.mkdirs();
                    } else {
                        inStream = zFile.getInputStream(entry);
                        // only the entry's base name is used, sub folders are flattened
                        String fileName = new File(dirName + "/" + path).getName();
                        SinkLog.i(TAG, "unzipFileToPath zipEntName: " + fileName);
                        File decompressFile = new File(targetPath);
                        if (!decompressFile.exists()) { //如果不存在则创建
                            decompressFile.mkdirs();
                            SinkLog.i(TAG, "unzipFileToPath subdir: " + decompressFile.toString());
                        }
                        // FileOutputStream truncates an existing file with this name.
                        outStream = new java.io.FileOutputStream(targetPath + File.separator + fileName);
                        byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
                        int readLength;
                        while ((readLength = inStream.read(buffer, 0, STREAM_READ_WRITE_DEFAULT_SIZE)) != -1) {
                            outStream.write(buffer, 0, readLength);
                        }
                        outStream.flush();
                        // Streams are closed per entry so only the current ones are open; the
                        // finally block closes whatever is still open if an entry fails midway.
                        outStream.close();
                        inStream.close();
                        outPath = decompressFile.toString();
                    }
                }
            } else {
                zFile.close();
                return "";
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (zFile != null) {
                    zFile.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return outPath;
    }

    /**
     * Recursively mirrors sourceDir into targetDir, creating target folders as needed and
     * overwriting same-named files.
     */
    public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
        // 新建目标目录
        File targetDirFile = new File(targetDir);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        // listFiles() returns null when sourceDir is missing or not a directory.
        File[] sourceFiles = new File(sourceDir).listFiles();
        for (int i = 0; i < sourceFiles.length; i++) {
            // 源文件
            if (sourceFiles[i].isFile()) {
                File sourceFile = sourceFiles[i];
                // 目标文件
                File targetFile = new File(ContextPath.jointPath(new File(targetDir).getAbsolutePath(),
                        sourceFiles[i].getName()));
                // 复制文件
                copyFile(sourceFile, targetFile);
            }
            // 如果是子文件夹
            if (sourceFiles[i].isDirectory()) {
                // 准备复制的源文件夹
                String dir1 = ContextPath.jointPath(sourceDir, sourceFiles[i].getName());
                // 准备复制的目标文件夹
                String dir2 = ContextPath.jointPath(targetDir, sourceFiles[i].getName());
                copyDirectory(dir1, dir2);
            }
        }
    }

    /**
     * Copies in 8192-byte chunks, creating or truncating targetFile; errors are only logged, so
     * the caller cannot tell whether the copy completed.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
            int length;
            // 读取输入流，写入到输出流
            while ((length = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != outStream) {
                    outStream.close();
                }
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Walks and copies exactly as copyDirectory does, recursing into itself for each subfolder.
     */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        // 新建目标目录
        File targetDirFile = new File(targetDir);
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        // As in copyDirectory, a missing or non-directory sourceDir makes listFiles() return null
        // here.
        File[] sourceFiles = new File(sourceDir).listFiles();
        for (int i = 0; i < sourceFiles.length; i++) {
            // 源文件
            if (sourceFiles[i].isFile()) {
                File sourceFile = sourceFiles[i];
                // 目标文件
                File targetFile = new File(ContextPath.jointPath(new File(targetDir).getAbsolutePath(),
                        sourceFiles[i].getName()));
                // 复制文件
                copyFile(sourceFile, targetFile);
            }
            // 如果是子文件夹
            if (sourceFiles[i].isDirectory()) {
                // 准备复制的源文件夹
                String dir1 = ContextPath.jointPath(sourceDir, sourceFiles[i].getName());
                // 准备复制的目标文件夹
                String dir2 = ContextPath.jointPath(targetDir, sourceFiles[i].getName());
                copyDirectiory(dir1, dir2);
            }
        }
    }

}
