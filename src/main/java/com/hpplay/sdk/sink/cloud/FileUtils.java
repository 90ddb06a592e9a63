/*
 * File and stream helpers that read text and copy bytes without throwing. Failures are logged, and
 * reads give "" instead. The read methods all end in readStream, which drains a stream into a
 * string and closes it. copyStream writes a stream to a path, creating parent folders first.
 * readZipEntry finds a named entry by scanning the archive as a stream and then reads that entry's
 * contents through a random-access view of the same file.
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

public class FileUtils {
    private final static String TAG = "FileReader";

    /**
     * Returns "" when external storage is not mounted or the file is missing or unreadable.
     */
    public static String readExternalFile(String filename) {
        String data = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            data = readFileFromDir(Environment.getExternalStorageDirectory(), filename);
        }
        return data;
    }


    public static String readFileFromDir(String filePath, String filename) {
        return readFileFromDir(new File(filePath), filename);
    }

    public static String readFileFromDir(File filePath, String filename) {
        File file = new File(filePath, filename);
        return readFile(file);
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * A missing file gives "" without an attempt to open it. Open or read errors are logged and
     * also give "".
     */
    public static String readFile(File file) {
        String data = "";
        if (file.exists()) {
            try {
                data = readStream(new FileInputStream(file));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return data;
    }


    /**
     * Decodes with the platform default charset, in 1024-char chunks. It closes both the reader
     * and the caller's stream, so the stream cannot be reused afterwards. On a read error,
     * whatever was read is discarded and "" is returned.
     */
    public static String readStream(InputStream inputStream) {
        String data = "";
        Reader in = null;
        try {
            in = new InputStreamReader(inputStream);
            StringWriter writer = new StringWriter();
            int n;
            char[] buffer = new char[1024];
            while ((n = in.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            data = writer.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return data;
    }

    /**
     * Opens the source as a file stream. copyStream then closes it.
     */
    private static void copyFileWithLog(String source, String target) {
        SinkLog.i(TAG, "copyFile: " + source + "\n" + target);
        try {
            copyStream(new FileInputStream(source), target);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Copies byte by byte into targetPath, creating missing parent directories and replacing any
     * existing contents. The input stream is closed afterwards, whether the copy succeeds or
     * fails.
     */
    public static void copyStream(InputStream inputStream, String targetPath) {
        SinkLog.i(TAG, "copyFile : " + inputStream + "\n" + targetPath);
        File targetFile = new File(targetPath);
        File parentFile = targetFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        OutputStream fos = null;
        try {
            targetFile.createNewFile();
            fos = new FileOutputStream(targetFile);
            byte[] bufferArray = new byte[1024];
            int length;
            while ((length = inputStream.read(bufferArray)) > 0) {
                fos.write(bufferArray, 0, length);
            }
            SinkLog.i(TAG, "copyFile success: " + inputStream + "\n" + targetPath);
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
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }


    /**
     * Returns the text of the named entry, or "" when no non-empty file entry has that name or the
     * archive cannot be read. The archive is opened twice: the ZipInputStream only walks the entry
     * headers, while the ZipFile supplies the stream that readStream consumes and closes.
     */
    public static String readZipEntry(String zipPath, String entryName) {
        String data = "";
        ZipFile zipFile = null;
        InputStream bis = null;
        ZipInputStream zis = null;
        try {
            zipFile = new ZipFile(zipPath);
            bis = new BufferedInputStream(new FileInputStream(zipPath));
            zis = new ZipInputStream(bis);
            ZipEntry ze;
            // Scan the entries and read the first non-empty file with the requested name
            while ((ze = zis.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    // An entry of zero size is skipped; an entry whose size is unknown (-1 in
                    // streamed headers) is still read.
                    if (entryName.equals(ze.getName()) && ze.getSize() != 0) {
                        InputStream inputStream = zipFile.getInputStream(ze);
                        data = readStream(inputStream);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            // All three handles are closed separately so one failing close does not stop the
            // others.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }

            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return data;
    }
}
