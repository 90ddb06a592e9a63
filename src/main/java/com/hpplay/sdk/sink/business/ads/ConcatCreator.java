/*
 * Turns a list of video ad entries into an ffmpeg concat script, writes it to a file named
 * video.concat, and returns that file's absolute path. createConcat rejects a null or empty list
 * and any list holding a non-video entry. It then builds the text, gets the target file from
 * getConcatFile and writes the text there. Every call reuses the same file name, so each call
 * replaces the previous script; null comes back whenever validation or writing fails.
 */
package com.hpplay.sdk.sink.business.ads;

import android.os.Build;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * ffmpeg concat 文件的创建类
 */
public class ConcatCreator {
    private static final String TAG = "AD_ConcatCreator";

    public static String createConcat(List<ADBean.DataBean> ads) {
        if (ads == null || ads.isEmpty()) {
            SinkLog.i(TAG, "createConcat ads is empty");
            return null;
        }
        boolean isValidAd = checkVideoPatchAd(ads);
        SinkLog.i(TAG, "createConcat isValidAd:" + isValidAd);
        if (!isValidAd) {
            return null;
        }
        //以下是合法的视频贴属广告
        StringBuilder builder = new StringBuilder();
        // The header line must come first, since ffmpeg's concat demuxer reads it to recognise the
        // script format.
        builder.append("ffconcat version 1.0").append(getLineSeparator());
        // Locale.US keeps a period as the decimal mark whatever the device locale, so the
        // durations stay parseable.
        DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        String style = "0.000";
        df.applyPattern(style);
        for (ADBean.DataBean adInfo : ads) {
            String filePath = adInfo.surl;
            builder.append("file ").append(filePath).append(getLineSeparator());
            // vmill is treated as milliseconds and turned into seconds; 15000 becomes 15.000 and
            // 2500 becomes 2.500.
            double duration = adInfo.vmill / 1000.0d;
            builder.append("duration ").append(df.format(duration)).append(getLineSeparator());
            builder.append(getLineSeparator());
        }
        String concatContent = builder.toString();
        File concatFile = getConcatFile();
        FileWriter fileWriter = null;
        try {
            // A FileWriter opened without append truncates the file first, so no content from an
            // earlier call survives.
            fileWriter = new FileWriter(concatFile);
            fileWriter.write(concatContent);
            fileWriter.flush();
        } catch (Exception e) {
            SinkLog.w(TAG, "createConcat write concat error " + e);
            return null;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, "createConcat close FileWriter concat " + e);
                }
            }
        }
        return concatFile.getAbsolutePath();
    }

    private static File getConcatFile() {
        // The sdcard directory is used only when it already exists; otherwise the data directory
        // is taken without checking it.
        File dirFile = new File(ContextPath.getPath("sdcard_file"));
        if (dirFile.exists()) {
            SinkLog.i(TAG, "getConcatFile sdcard concat file");
        } else {
            SinkLog.i(TAG, "getConcatFile data concat file");
            dirFile = new File(ContextPath.getPath("data_file"));
        }
        File concatFile = new File(dirFile, "video.concat");
        SinkLog.i(TAG, "getConcatFile filePath：" + concatFile.getAbsolutePath());
        if (!concatFile.exists()) {
            try {
                concatFile.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return concatFile;
    }

    /**
     * 校验是否是合法的视频贴属广告信息
     */
    private static boolean checkVideoPatchAd(List<ADBean.DataBean> ads) {
        for (ADBean.DataBean ad : ads) {
            // A single entry of any other type rejects the whole list.
            if (ad.t != ADConstants.AD_TYPE_VIDEO) {
                return false;
            }
        }
        return true;
    }

    private static String getLineSeparator() {
        // System.lineSeparator exists on Android only from API 19; older releases read the same
        // value from the system property.
        if (Build.VERSION.SDK_INT >= 19) {
            return System.lineSeparator();
        } else {
            return System.getProperty("line.separator");
        }
    }
}
