/*
 * Static helpers that read text from files, external-storage paths and zip entries, and copy a
 * stream into a file. Every readFile overload resolves to a File and ends in readFile(File). That
 * method hands an opened stream to streamReader, which decodes and closes it. readZipFile also
 * routes its matching entry through streamReader. Failures are logged through SinkLog and turned
 * into an empty-string result or a skipped copy rather than thrown to the caller.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Environment;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileReader {
    private static final String TAG = "FileReader";

    // 读取sd卡文件内容
    public static String readSdCardFile(String filePath) {
        String result;
        // Only the MEDIA_MOUNTED state reads from disk; any other state, including a read-only
        // mount, returns an empty string.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            // filePath is resolved under the storage root, so "a/b.txt" is read from the root's
            // a/b.txt.
            result = readFile(sdDir, filePath);
        } else {
            result = "";
        }
        return result;
    }

    // 读取文件内容
    public static String readFile(String dstFolder, String filename) {
        return readFile(new File(dstFolder), filename);
    }

    public static String readFile(File dstFolder, String filename) {
        File file = new File(dstFolder, filename);
        return readFile(file);
    }

    public static String readFile(String pathFile) {
        return readFile(new File(pathFile));
    }

    /**
     * A missing file or any exception yields "", so callers cannot tell an empty file from a
     * failed read.
     */
    public static String readFile(File file) {
        String result = "";
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // streamReader takes over fis and closes it, so it is not closed here.
                result = streamReader(fis);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Decodes the whole stream with the platform default charset, copying chunks of up to 1024
     * chars into a StringWriter until read returns -1. result is only assigned after the loop, so
     * text read before an exception is dropped and "" is returned. The stream is closed in finally
     * on every path.
     */
    public static String streamReader(InputStream inputStream) {
        String result = "";
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputStream);
            StringWriter sw = new StringWriter();
            char[] buffer = new char[1024];
            int n1;
            while ((n1 = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, n1);
            }
            result = sw.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    SinkLog.w(TAG, e1);
                }
            }
            // Closing inputStream here as well covers the case where the reader was never created,
            // so the stream is released on every path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return result;
    }

    // 复制文件
    private static void copyFile(String sourceFile, String targetFile) {
        // 创建FileInputStream对象
        SinkLog.i(TAG, "copyFile: " + sourceFile + "\n" + targetFile);
        FileInputStream inStream;
        try {
            inStream = new FileInputStream(sourceFile);
            copyFile(inStream, targetFile);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Creates missing parent directories, then writes inStream into targetFile, replacing any
     * existing content because FileOutputStream truncates. Both streams are closed in finally
     * whatever happens, so the caller must not reuse inStream afterwards.
     */
    public static void copyFile(InputStream inStream, String targetFile) {
        SinkLog.i(TAG, "copyFile : " + inStream + "\n" + targetFile);
        File dstFile = new File(targetFile);
        File dstParent = dstFile.getParentFile();
        if (!dstParent.exists()) dstParent.mkdirs();
        OutputStream outStream = null;
        try {
            // 如果已经存在则什么都不做
            dstFile.createNewFile();
            // 创建FileOutputStream对象
            outStream = new FileOutputStream(dstFile);
            // 读取FileInputStream对象中的数据并且写入FileOutputStream对象中
            byte buf[] = new byte[1024];
            int len;
            // Each chunk of up to 1024 bytes is written as soon as it is read, so large files are
            // copied without being held in memory.
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
            SinkLog.i(TAG, "copyFile success: " + inStream + "\n" + targetFile);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            // 关闭文件流
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * Scans entries in archive order with a ZipInputStream for the first non-directory entry whose
     * name equals file exactly, e.g. "conf/a.json", then reads that entry through the ZipFile and
     * decodes it with streamReader. An entry whose size is zero or unknown (getSize returns -1)
     * does not stop the scan, so a later entry with the same name can still match, otherwise "" is
     * returned.
     */
    public static String readZipFile(String zipFile, String file) {
        String result = "";
        ZipFile zf = null;
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            zf = new ZipFile(zipFile);
            in = new BufferedInputStream(new FileInputStream(zipFile));
            zin = new ZipInputStream(in);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                } else {
                    if (file.equals(ze.getName())) {
                        long size = ze.getSize();
                        if (size > 0) {
                            // streamReader closes this entry stream before zf is closed in
                            // finally.
                            InputStream inputStream = zf.getInputStream(ze);
                            result = streamReader(inputStream);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            // Each of the three handles is closed in its own try, so one failing close does not
            // leave the others open.
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return result;
    }
}
