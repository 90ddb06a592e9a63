package com.hpplay.logwriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zipping and deleting of log files; failures are printed and leave what was made so far.
 */
class FileUtils {
    private static final String TAG = "LogFileUtils";

    /** Zips one file into zipPath, the entry named as the file. */
    static void zipFile(String filePath, String zipPath) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            addEntry(zos, new File(filePath), "");
        } catch (Exception e) {
            Print.print(TAG, e);
        } finally {
            close(zos);
        }
    }

    /** Zips every file of the folder, sub folders kept as paths, into zipPath. */
    static void zipFolder(String folderPath, String zipPath) {
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            for (File file : files) {
                // The archive may be written into the folder it packs; it must not pack itself.
                if (!file.getAbsolutePath().equals(new File(zipPath).getAbsolutePath())) {
                    addEntry(zos, file, "");
                }
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        } finally {
            close(zos);
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String parent) throws IOException {
        String name = parent + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(zos, child, name + "/");
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        } finally {
            fis.close();
        }
        zos.closeEntry();
    }

    static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    private static void close(ZipOutputStream zos) {
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException e) {
                Print.print(TAG, e);
            }
        }
    }
}
