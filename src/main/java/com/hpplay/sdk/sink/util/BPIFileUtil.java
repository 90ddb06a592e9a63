/*
 * Static helpers for the update and log code: storage checks, zip extraction, small file reads and
 * writes, copying and deleting directory trees, reading a colon-separated config file, and two
 * network tasks run through AsyncManager. Update packages move through the unzip methods,
 * readConfig and checkVersion, and copyDirectory(String) mirrors an unpacked update directory
 * between the data and sdcard update homes. All three extractors pass each entry name through
 * checkUnzipPathValid before writing. Most methods catch exceptions, log them and return an empty
 * string, false, 0, -1 or an empty map instead of throwing. The one piece of mutable shared state
 * is isDownLoadingSoundFile, set when a sound download starts and cleared in its completion
 * callback.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncUploadFileListener;
import com.hpplay.common.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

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

public class BPIFileUtil {

    /**
     * 8 << 10 is 8 * 1024 = 8192 bytes; unzipFile, unzipFileToPath and copyFile use it as their
     * buffer size.
     */
    public static final int STREAM_READ_WRITE_DEFAULT_SIZE = 8 << 10; // 8K
    /**
     * Evaluated once when the class is first loaded, from the data_update base path joined with
     * the update directory name; copyDirectory(String) matches source paths against this and the
     * sdcard variant.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(ContextPath.getPath("data_update"), AppIdHelper.getUpdateDirName());
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), AppIdHelper.getUpdateDirName());
    private static final String TAG = "BPIFileUtil";
    /**
     * Maps a key as it appears in a config file to the key stored in the parsed map; only
     * readConfig(InputStream) consults it.
     */
    private static HashMap<String, String> configTransformMap = new HashMap<>();
    /**
     * Set true by startDownloadHarassSoundFile before the task is queued, and set back to false in
     * its finish callback whether or not the download succeeded.
     */
    public static boolean isDownLoadingSoundFile = false;

    static {
        configTransformMap.put("bu.dat", "bu.dex");
    }

    /**
     * Returns true only when the state is exactly MEDIA_MOUNTED, so a read-only mount or an
     * unmounted card gives false, as does any exception while querying.
     */
    public static boolean isExternalStorageAvailable() {
        boolean result = true;
        String state;
        try {
            state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Free bytes on external storage, computed as block size times available blocks, or 0 when the
     * query fails.
     */
    public static long getSDAvailableSize() {
        long result = 0;
        StatFs stat;
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            stat = new StatFs(sdcardDir.getPath());
            // The long getters exist from API 18; older devices use the int getters, which are
            // widened before multiplying, so 4096-byte blocks times 1,000,000 free blocks give
            // 4,096,000,000 instead of overflowing int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                result = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return result;
    }

    /**
     * Free bytes on the data partition; returns -1 on failure, unlike getSDAvailableSize which
     * returns 0, so a caller can tell an error from a full disk.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat;
        int blockSize;
        int availableBlocks;

        try {
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return -1;
        }
        // Both factors are widened to long first, because an int product overflows once free space
        // passes about 2 GB.
        return (long) availableBlocks * (long) blockSize;
    }


    /**
     * Extracts every accepted entry into the directory that holds the zip, keeping each entry's
     * relative path, and returns that directory with a trailing "/", or "" if any step throws.
     */
    public static String unzipFile(String zipFileName) {
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        String pName = "";
        try {

            File zipFileCheck = new File(zipFileName);
            zipFile = new ZipFile(zipFileName);

            if (!zipFileCheck.exists() && zipFileCheck.length() <= 0) {
                zipFile.close();
                return pName;
            }

            // pName ends with "/" and the joins below add another; java.io.File collapses repeated
            // separators, so the paths resolve normally.
            pName = new File(zipFileCheck.getParent()).getAbsolutePath();
            pName += "/";

            int amount;
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String entryName = entry.getName();

                // Entries that would land outside pName are skipped without error, and extraction
                // continues with the next entry.
                if (checkUnzipPathValid(pName, entryName)) {

                    if (!entry.isDirectory()) {
                        in = zipFile.getInputStream(entry);
                        if (!TextUtils.isEmpty(entryName)) {
                            // Creates each parent directory named by a prefix ending in "/": for
                            // entry "a/b/c.txt" the loop makes pName/a at index 1 and pName/a/b at
                            // index 3, so the FileOutputStream below can open the file.
                            for (int i = 0; i < entryName.length(); i++) {
                                String singleString = entryName.substring(i, i + 1);
                                if (singleString.equalsIgnoreCase("/")) {
                                    String subdir = pName + "/" + entryName.substring(0, i);
                                    File subFile = new File(
                                            subdir);
                                    if (!subFile.exists()) {
                                        subFile.mkdirs();
                                    }
                                }
                            }
                        }
                        // An existing file at the same path is overwritten.
                        out = new FileOutputStream(pName + "/" + entryName);
                        byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
                        // Copies in 8 KB chunks until read returns -1 at the end of this entry.
                        while (true) {
                            amount = in.read(buffer, 0, STREAM_READ_WRITE_DEFAULT_SIZE);
                            if (amount == -1) {
                                break;
                            }
                            out.write(buffer, 0, amount);
                        }
                        // The streams are closed after each entry so the next entry can reuse in
                        // and out; the finally block only closes whatever an exception left open.
                        out.flush();
                        out.close();
                        in.close();
                    } else {
                        // A directory entry only makes sure pName itself exists; nested
                        // directories are created by the prefix loop when files inside them are
                        // written.
                        File dirFile = new File(pName + "/");
                        dirFile.mkdirs();
                    }
                }
            }

            zipFile.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";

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
        return pName;
    }

    /**
     * Extracts file entries flat into path: only the last name component of each entry is kept, so
     * "x/y/z.so" is written as path/z.so, and entries sharing a file name overwrite each other.
     */
    public static String unzipFileToPath(String zipFileName, String path) {
        SinkLog.i(TAG, "unzipFileToPath,start,zipFileName: " + zipFileName + " path: " + path);
        // Return value: after a file is written it is path; after a directory entry, or when no
        // entry is accepted, it is the zip's parent directory with a trailing "/"; it is "" if
        // anything throws.
        String subDirName = "";
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File zipFileCheck = new File(zipFileName);
            zipFile = new ZipFile(zipFileName);

            if (!zipFileCheck.exists() && zipFileCheck.length() <= 0) {
                zipFile.close();
                return subDirName;
            }

            String pName = new File(zipFileCheck.getParent()).getAbsolutePath();
            pName += "/";
            subDirName = pName;
            int amount;
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String entryName = entry.getName();
                // Entries are checked against the destination path rather than the zip's
                // directory, because path is where the files are written.
                if (checkUnzipPathValid(path, entryName)) {
                    if (!entry.isDirectory()) {
                        in = zipFile.getInputStream(entry);
                        // The name is built under pName only so that File.getName can strip the
                        // entry's directories; nothing is written at this location.
                        String filename = pName + "/" + entryName;
                        File file = new File(filename);
                        String zipEntName = file.getName();
                        SinkLog.i(TAG, "unzipFileToPath zipEntName: " + zipEntName);

                        // mkdirs runs before the first file is written and is skipped for later
                        // entries once path exists.
                        File subFile = new File(path);
                        if (!subFile.exists()) {
                            subFile.mkdirs();
                            SinkLog.i(TAG, "unzipFileToPath subdir: " + subFile.toString());
                        }
                        out = new FileOutputStream(path + File.separator + zipEntName);
                        byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
                        while (true) {
                            amount = in.read(buffer, 0, STREAM_READ_WRITE_DEFAULT_SIZE);
                            if (amount == -1) {
                                break;
                            }
                            out.write(buffer, 0, amount);
                        }
                        out.flush();
                        out.close();
                        in.close();

                        subDirName = subFile.toString();
                    } else {
                        File dirFile = new File(pName + "/");
                        subDirName = pName;
                        dirFile.mkdirs();
                    }

                }

            }
            zipFile.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Any exception turns the result into "", so a partial extraction is reported the same
            // way as a total failure.
            subDirName = "";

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
        return subDirName;
    }

    /**
     * Streams a zip from the app's assets into destPath and returns false if anything throws, true
     * otherwise, including when entries were skipped by the path check.
     */
    public static boolean unZipAssetsFolder(Context context, String assetsPath, String destPath) {
        ZipInputStream inZip = null;
        FileOutputStream fos = null;
        File tempFile = null;
        boolean compleFile = true;
        try {
            inZip = new ZipInputStream(context.getAssets().open(assetsPath));
            ZipEntry zipEntry = null;
            String szName = "";
            // leading directory that is stripped from the extracted paths
            String rootDirName = "";
            // ii counts the processed entries; the leading directory is recognised only when it is
            // the very first entry.
            int ii = 0;
            while (true) {
                zipEntry = inZip.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                szName = zipEntry.getName();
                if (!checkUnzipPathValid(destPath, szName)) {
                    continue;
                }
                if (!zipEntry.isDirectory()) {
                    // Example: with rootDirName "root/", entry "root/a/b.txt" becomes
                    // destPath/a/b.txt.
                    if (!TextUtils.isEmpty(rootDirName)) {
                        tempFile = new File(destPath + File.separator + szName.substring(rootDirName.length()));
                    } else {
                        tempFile = new File(destPath + File.separator + szName);
                    }

                    // Parent directories are created here because a file entry can arrive before
                    // its directory entry, or without one.
                    if (!tempFile.exists()) {
                        tempFile.getParentFile().mkdirs();
                        tempFile.createNewFile();
                    }
                    // 读取压缩文件并把它们写入新建文件
                    fos = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the end
                    // of the archive, so this loop copies exactly one entry.
                    while ((len = inZip.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                } else {
                    // Drops the trailing "/" that marks a directory entry name.
                    String temp = szName.substring(0, szName.length() - 1);
                    // If the first entry is a directory it becomes the root to strip and nothing
                    // is created for it; continue skips ii++, but rootDirName is then non-empty,
                    // so this branch never runs again. If the first entry is a file, ii becomes 1
                    // and no prefix is stripped from later names.
                    if (ii == 0 && TextUtils.isEmpty(rootDirName)) {
                        rootDirName = szName;
                        continue;
                    } else {
                        File f = null;
                        if (!TextUtils.isEmpty(rootDirName)) {
                            // Example: "root/a/" gives temp "root/a", substring(5) gives "a", and
                            // destPath/a is created.
                            f = new File(destPath + File.separator + temp.substring(rootDirName.length()));
                        } else {
                            f = new File(destPath + File.separator + temp);
                        }
                        f.mkdirs();
                    }
                }
                ii++;
            }

            inZip.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            compleFile = false;
        } finally {
            try {
                if (inZip != null) {
                    inZip.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }

        return compleFile;
    }

    /**
     * Builds the entry's path under pName and resolves it with getCanonicalPath, which collapses
     * ".." and follows links. An entry is refused when its canonical path is neither the canonical
     * form of pName nor inside it. Example: pName "/a/b" with entry "../../x" resolves to "/x" and
     * returns false.
     */
    private static boolean checkUnzipPathValid(String pName, String entryName) {
        // reject entries such as ../../ that would resolve outside pName
        File file = new File(pName + File.separator + entryName);
        try {
            File fileParant = new File(pName);
            String absPath = file.getCanonicalPath();
            String parentPath = fileParant.getCanonicalPath();
            // The appended separator keeps a sibling from passing: with parent "/a/b", the path
            // "/a/bc/x" fails because it does not start with "/a/b/".
            if (!absPath.equals(parentPath) && !absPath.startsWith(parentPath.endsWith(File.separator)
                    ? parentPath : parentPath + File.separator)) {
                SinkLog.i(TAG, "checkUnzipPathValid fail, " + pName + " , " + entryName);
                return false;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    /**
     * Reads the whole file as UTF-8 text; returns "" when the file is missing or reading fails.
     */
    public static String file2String(String path) {
        SinkLog.i(TAG, "file2String");
        File file = new File(path);
        if (!file.exists()) {
            SinkLog.w(TAG, path + " is not exist: ");
            return "";
        }

        FileInputStream inputStream = null;
        String result = "";
        try {
            inputStream = new FileInputStream(file);
            // For a local file, available() reports the bytes remaining, so the buffer is sized to
            // the whole file and filled by a single read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            result = new String(buffer, "UTF-8");
            inputStream.close();

        } catch (Exception e) {
            SinkLog.w(TAG, e);

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

            }
        }

        return result;
    }

    /**
     * Replaces the file at path with text; deleting and recreating it first means no old content
     * survives, and errors such as a missing parent directory are only logged.
     */
    public static void string2File(String text, String path) {
        FileOutputStream foutStream = null;
        try {
            File file = new File(path);
            file.delete();
            file.createNewFile();
            foutStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // decoding in file2String.
            foutStream.write(text.getBytes());
            foutStream.flush();
            foutStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (foutStream != null) {
                try {
                    foutStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * Recursively deletes dir and everything below it, children first, because File.delete removes
     * only empty directories; it also works on a plain file, and the result is that of the final
     * delete of dir itself.
     */
    public static boolean deleteDir(File dir) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteDir(new File(dir, children[i]));
                }
            }
        }
        return dir.delete();
    }

    /**
     * Deletes only the direct children of dir whose name contains filterName; it does not recurse
     * and keeps dir itself, and File.delete leaves a matching non-empty subdirectory in place.
     */
    public static void deleteDir(File dir, String filterName) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File file = children[i];
                    if (file != null && file.getName().contains(filterName)) {
                        boolean delSuccess = file.delete();
                        SinkLog.i(TAG, "delete " + file.getName() + ", delsuccess:" + delSuccess);
                    }
                }
            }
        }
    }

    /**
     * Accepts an update only when config's "api" and "bu" values equal the expected versions
     * exactly; a missing key gives null, which equals no string, so the check fails. Both version
     * arguments must be non-null.
     */
    public static boolean checkVersion(HashMap<String, String> config, String apiVersion, String bpiVersion) {
        String compareApVersion = config.get("api");
        String compareBpiVersion = config.get("bu");
        if (!apiVersion.equals(compareApVersion)) {
            SinkLog.w(TAG, "invalid update file, wrong api version: " + compareApVersion);
            return false;
        }
        if (!bpiVersion.equals(compareBpiVersion)) {
            SinkLog.w(TAG, "invalid update file, wrong bu version: " + compareBpiVersion);
            return false;
        }
        return true;
    }

    /**
     * Recursively copies regular files and subdirectories from sourceDir into destDir, creating
     * destDir when needed and overwriting same-named files; sourceDir must be an existing readable
     * directory, because listFiles returns null otherwise.
     */
    public static void copyDirectory(String sourceDir, String destDir) throws IOException {
        File destFile = new File(destDir);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        File[] fileArray = new File(sourceDir).listFiles();

        for (int i = 0; i < fileArray.length; i++) {
            if (fileArray[i].isFile()) {
                File destSubFile = new File(destDir);
                File destSubSubFile = new File(ContextPath.jointPath(destSubFile.getAbsolutePath(), fileArray[i].getName()));
                copyFile(fileArray[i], destSubSubFile);
            }
            if (fileArray[i].isDirectory()) {
                String srcSubDir = ContextPath.jointPath(sourceDir, fileArray[i].getName());
                String destSubDir = ContextPath.jointPath(destDir, fileArray[i].getName());
                copyDirectory(srcSubDir, destSubDir);
            }
        }
    }

    /**
     * Byte-for-byte copy in 8 KB chunks; failures are logged rather than thrown and can leave a
     * partial target file.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            int bytesRead = -1;
            byte[] buffer = new byte[STREAM_READ_WRITE_DEFAULT_SIZE];
            while (true) {
                bytesRead = inputStream.read(buffer, 0, STREAM_READ_WRITE_DEFAULT_SIZE);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);


            }
        }
    }

    /**
     * Returns null for an empty path or a missing file, otherwise the MD5 string from EncryptUtil,
     * which downloadHarassSoundFile compares without regard to case.
     */
    public static String getMd5ByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            SinkLog.i(TAG, "getMd5ByFile ignore, invalid filePath");
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            SinkLog.i(TAG, "getMd5ByFile ignore file not exist");
            return null;
        }

        String value = EncryptUtil.encryptMD5File2String(file);
        SinkLog.i(TAG, "getMd5ByFile: " + value + ", filePath:" + filePath);
        return value;
    }

    /**
     * Mirrors one update directory into the other home: a source under the data home is copied to
     * the sdcard home and the reverse, keeping its last path component, so DATA + "/x" is copied
     * to SDCARD + "/x". Paths under neither home are ignored.
     */
    public static void copyDirectory(String srcDir) {
        try {
            String destRootDir = null;
            // contains, not startsWith, so the home may appear anywhere in srcDir; the data home
            // is tested first when both match.
            if (srcDir.contains(UPDATE_API_HOME_PATH_IN_DATA)) {
                destRootDir = UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (srcDir.contains(UPDATE_API_HOME_PATH_IN_SDCARD)) {
                destRootDir = UPDATE_API_HOME_PATH_IN_DATA;
            } else { // invalid input
                return;
            }

            File srcFile = new File(srcDir);
            String name = srcFile.getName();
            String destDir = ContextPath.jointPath(destRootDir, name);
            File destFile = new File(destDir);
            if (!destFile.exists()) {
                copyDirectory(srcDir, destDir);
            } else {
                File destSoFile = new File(destFile, "liblelink.so");
                if (!destSoFile.exists()) {
                    copyFile(new File(srcDir, "liblelink.so"), destSoFile);
                }

            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        }
    }

    /**
     * Parses the config at filePath; returns an empty map when the file is missing, when reading
     * fails, or when readConfig(InputStream) rejects the content.
     */
    public static HashMap<String, String> readConfig(String filePath) {
        File file = new File(filePath);
        HashMap<String, String> data = new HashMap<>();
        if (!file.exists()) {
            return data;
        }

        try {
            FileInputStream in = new FileInputStream(filePath);
            data = readConfig(in);
            in.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return data;
    }

    /**
     * Parses lines of the form key:value into a map, with a later duplicate key replacing an
     * earlier one. Example: "api:3", "bu:7", "bu.dat:f9" give {api=3, bu=7, bu.dex=f9}; without
     * the bu.dat line the map is cleared and returned empty.
     */
    private static HashMap<String, String> readConfig(InputStream in) {

        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        String line;
        HashMap<String, String> data = new HashMap<>();
        String outPutValue = "";
        try {
            inputreader = new InputStreamReader(in);
            buffreader = new BufferedReader(inputreader);
            while ((line = buffreader.readLine()) != null) {
                outPutValue += line + "\n";
                // split(":") keeps only the text up to a second colon as the value, so "k:a:b"
                // stores "a".
                String[] keyValue = line.split(":");
                if (TextUtils.isEmpty(keyValue[0]) || TextUtils.isEmpty(keyValue[1])) {
                    continue;
                }


                // A "bu.dat" key is stored as "bu.dex", which the completeness check below
                // requires.
                if (configTransformMap.containsKey(keyValue[0])) {
                    keyValue[0] = configTransformMap.get(keyValue[0]);
                }

                data.put(keyValue[0], keyValue[1]);
            }

            // The result is all or nothing: if bu.dex, api or bu is missing or empty, the caller
            // receives an empty map.
            if (TextUtils.isEmpty(data.get("bu.dex"))) {
                data.clear();
            }

            if (TextUtils.isEmpty(data.get("api")) || TextUtils.isEmpty(data.get("bu"))) {
                data.clear();
            }

            // Logs the full file text as read, including the lines that were skipped.
            SinkLog.i(TAG, outPutValue);
        } catch (Exception e) {
            SinkLog.w(TAG, e);

        } finally {
            try {
                if (buffreader != null) {
                    buffreader.close();
                }
                if (inputreader != null) {
                    inputreader.close();
                }

            } catch (Exception e) {
                SinkLog.w(TAG, e);


            }
        }
        return data;
    }


    /**
     * Uploads one file with params through AsyncManager, and the result arrives asynchronously in
     * onRequestResult. The callback, if given, receives null when the result is missing or its
     * resultType is not 0, otherwise the response string parsed by UploadLogResult.formJson.
     */
    public static void uploadLogFile(String httpUrl, String filePath, Map<String, String> params, final IUploadLogCallback callback) {
        AsyncUploadFileParameter para = new AsyncUploadFileParameter(httpUrl, new String[]{filePath}, params);
        AsyncManager.getInstance().exeUploadFileTask("ulodFile",
                para, new AsyncUploadFileListener() {

                    @Override
                    public void onRequestResult(AsyncUploadFileParameter para) {
                        if (para == null || para.out == null || para.out.resultType != 0) {
                            if (callback != null) callback.uploadLogStatus(null);
                            SinkLog.i(TAG, "uploadLogFile, upload  fail");
                            return;
                        } else {
                            String result = (String) para.out.getResult();
                            SinkLog.i(TAG, "uploadLogFile,onRequestResult result: " + result);
                            UploadLogResult uploadLogResult = UploadLogResult.formJson(result);
                            if (callback != null) callback.uploadLogStatus(uploadLogResult);
                        }
                    }
                });
    }

    /**
     * Forwards bean to the manager's iBPI with action code 8208, but only while LogWriter is
     * collecting logs and iBPI is set; otherwise it logs a message and returns.
     */
    public static void processUploadLogMsg(UploadLogBean bean) {
        if (!LogWriter.getInstance().isStartCollectLog()) {
            SinkLog.i(TAG, "parse data report info, not start collect log ");
            return;
        }
        if (LelinkManager.getInstance().iBPI == null) {
            SinkLog.i(TAG, "parse data report info, iBPI is null");

            return;
        }

        // A bean without a callback gets one that only logs the result message; a null bean is
        // still forwarded.
        if (bean != null && null == bean.uploadLogCallback) {
            bean.uploadLogCallback = new IUploadLogCallback() {

                @Override
                public void uploadLogStatus(UploadLogResult uploadLogResult) {
                    SinkLog.i(TAG,
                            "uploadLogStatus,uploadLogResult: "
                                    + (uploadLogResult == null ? "" : uploadLogResult.msg));

                }
            };
        }
        LelinkManager.getInstance().iBPI.performAction(8208, bean);

    }


    /**
     * Downloads the sound file only when fileHttpMd5 is given and the local copy is missing or its
     * MD5 differs, ignoring case; a file that does not match is deleted first, so the download
     * writes a fresh file.
     */
    public static void downloadHarassSoundFile(String url, String fileHttpMd5) {
        if (TextUtils.isEmpty(fileHttpMd5)) {
            SinkLog.i(TAG, "downloadHarassSoundFile,fileHttpMd5 is null ");
            return;
        }
        String path = getHarassSoundFilePath();
        if (!TextUtils.isEmpty(path)) {
            final File soundFile = new File(path);
            if (soundFile.exists()) {
                String oldMd5 = BPIFileUtil.getMd5ByFile(path);
                if (!TextUtils.isEmpty(oldMd5) && oldMd5.toUpperCase().equalsIgnoreCase(fileHttpMd5)) {
                    SinkLog.i(TAG, "downloadHarassSoundFile, md5 is the same");
                    return;
                } else {
                    soundFile.delete();
                    startDownloadHarassSoundFile(url, path);
                }

            } else {
                startDownloadHarassSoundFile(url, path);
            }
        }

    }

    /**
     * Queues the download to path and flags isDownLoadingSoundFile until the finish callback runs;
     * a resultType of 8 is the only case logged as success.
     */
    private static void startDownloadHarassSoundFile(String url, String path) {
        AsyncFileParameter para = new AsyncFileParameter(url, path);
        isDownLoadingSoundFile = true;
        AsyncManager.getInstance().exeFileTask("HarasSund",
                para, new AsyncFileRequestListener() {
                    @Override
                    public void onDownloadFinish(AsyncFileParameter parameter) {
                        if (parameter != null && parameter.out != null && parameter.out.resultType == 8) {
                            SinkLog.i(TAG, "startDownloadHarassSoundFile,download sound file success");
                        }
                        isDownLoadingSoundFile = false;
                    }
                });
    }

    /**
     * Fixed location: sink/harass.mp3 under the sdcard_file base path from ContextPath.
     */
    public static String getHarassSoundFilePath() {
        String path = ContextPath.getPath("sdcard_file");
        path = ContextPath.jointPath(path, "sink/harass.mp3");
        return path;
    }

}
