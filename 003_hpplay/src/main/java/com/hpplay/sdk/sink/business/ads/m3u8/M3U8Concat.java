/*
 * Merges the cached playlists of several video ads into one local HLS playlist, so they play as a
 * single stream. For each ad it reads the cached copy named after surl's last path segment, keeps
 * every line except the header and end tags, and tracks the longest #EXTINF. The bodies are joined
 * under one new header, with a discontinuity tag between sources, and written to video.m3u8. The
 * first bean is then pointed at that file through the local HTTP server and passed to the
 * DownloadListener; on a write failure, the unchanged first bean is passed instead.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.service.LelinkHttpServer;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class M3U8Concat {
    private final String tag = "AD_M3U8Concat";
    private final String lineSeparator;
    /**
     * Needs a line that starts with # and contains a colon; checked before a duration is parsed.
     */
    private final String extinfRegex;
    private DownloadListener callback;

    public M3U8Concat() {
        lineSeparator = Utils.getLineSeparator();
        extinfRegex = "^#(.*):.*";
    }

    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    /**
     * dataList must be non-empty, since the fallback and success paths both read its first
     * element. Results arrive only through the callback set earlier with setCallback.
     */
    public void concatM3U8Files(List<ADBean.DataBean> dataList) {
        SinkLog.i(tag, "concatM3U8File");
        List<M3U8Content> m3u8List = new ArrayList<>();
        for (ADBean.DataBean bean : dataList) {
            File m3u8File = getM3U8FileByUrl(bean.surl);
            M3U8Content content = parseM3U8File(m3u8File);
            m3u8List.add(content);
        }
        if (m3u8List.isEmpty()) {
            SinkLog.i(tag, "concatM3U8File error,cause: m3u8List is empty");
            if (callback != null) {
                callback.onConcat(dataList.get(0));
            }
        } else {
            StringBuilder content = new StringBuilder();
            // Target duration is the largest rounded segment length across all sources; segments
            // of 9.6 and 10.2 both round to 10, so the header says 10.
            content.append("#EXTM3U").append(lineSeparator)
                    .append("#EXT-X-VERSION:3").append(lineSeparator)
                    .append("#EXT-X-TARGETDURATION:").append(getTargetDuration(m3u8List)).append(lineSeparator)
                    .append("#EXT-X-MEDIA-SEQUENCE:0").append(lineSeparator);

            int size = m3u8List.size();
            for (int i = 0; i < size; i++) {
                // A discontinuity before each source after the first tells the player that
                // timestamps and encoding may change between ads.
                if (i != 0) {
                    content.append("#EXT-X-DISCONTINUITY").append(lineSeparator);
                }
                content.append(m3u8List.get(i).content);
            }
            content.append("#EXT-X-ENDLIST");

            // The same video.m3u8 is reused and overwritten on every merge.
            File file = getConcatFile();
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(content.toString());
                writer.flush();
            } catch (Exception e) {
                SinkLog.w(tag, "createM3u8 write m3u8 error " + e);
                if (callback != null) {
                    callback.onConcat(dataList.get(0));
                }
                return;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        SinkLog.w(tag, "createM3u8 close FileWriter m3u8 " + e);
                    }
                }
            }

            if (callback != null) {
                SinkLog.i(tag, "concatM3U8File finish,play ad");
                ADBean.DataBean dataBean = dataList.get(0);
                // Mutates the first bean in place: surl becomes a local server URL for the merged
                // file, pt becomes 1, and lse becomes the summed play limit.
                dataBean.surl = LelinkHttpServer.buildLocalUrl(file.getAbsolutePath());
                SinkLog.i(tag, "concatM3U8File file url:" + dataBean.surl);
                dataBean.pt = 1;
                dataBean.lse = getMaxPlayTime(dataList);
                callback.onConcat(dataBean);
            }
        }
    }

    /**
     * Uses the sdcard_file directory when it already exists, else data_file. A failed create is
     * only logged, and the write step then reports any error.
     */
    private File getConcatFile() {
        File dir = new File(ContextPath.getPath("sdcard_file"));
        if (dir.exists()) {
            SinkLog.i(tag, "createConcatM3U8File sdcard m3u8 file");
        } else {
            SinkLog.i(tag, "createConcatM3U8File data m3u8 file");
            dir = new File(ContextPath.getPath("data_file"));
        }
        File mM3u8File = new File(dir, "video.m3u8");
        SinkLog.i(tag, "createConcatM3U8File filePath：" + mM3u8File.getAbsolutePath());
        if (!mM3u8File.exists()) {
            try {
                mM3u8File.createNewFile();
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        return mM3u8File;
    }

    /**
     * Tries an m3u8 folder under sdcard_file, creating it if needed, then one under data_file;
     * returns null when neither exists. It matches M3U8Downloader's folder choice, so reads find
     * the files that class saved.
     */
    private String getM3U8Dir() {
        File dir = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            dir = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (dir.exists()) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    private File getM3U8FileByUrl(String url) {
        String m3U8Dir = getM3U8Dir();
        if (!TextUtils.isEmpty(m3U8Dir)) {
            try {
                // The name keeps its leading slash, so a/b/ad1.m3u8 gives /ad1.m3u8, which
                // File(parent, child) places inside the folder. A null url, or one with no slash,
                // ends in the catch and returns null.
                String name = url.substring(url.lastIndexOf("/"), url.length());
                return new File(m3U8Dir, name);
            } catch (Exception e) {
                SinkLog.w(tag, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    /**
     * Sums lse over video ads and ignores the others. Any video ad with lse <= 0 gives 0, and so
     * does a list with no video ads; lse 15 and 15 give 30.
     */
    private int getMaxPlayTime(List<ADBean.DataBean> ads) {
        if (ads == null || ads.isEmpty()) {
            return 0;
        }

        int maxTime = 0;
        boolean find = false;
        for (ADBean.DataBean bean : ads) {
            if (bean.t != 2) {
                SinkLog.w(tag, "getMaxPlayTime ignore,not video");
                continue;
            }

            if (bean.lse > 0) {
                maxTime = maxTime + bean.lse;
                find = true;
            } else {
                return 0;
            }
        }

        if (find) {
            return maxTime;
        }

        return 0;
    }


    /**
     * Returns the largest per-file duration as text, or null for a null or empty list.
     */
    private String getTargetDuration(List<M3U8Content> m3U8FileList) {
        if (m3U8FileList != null && !m3U8FileList.isEmpty()) {
            int maxDuration = 0;
            for (M3U8Content content : m3U8FileList) {
                if (maxDuration < content.duration) {
                    maxDuration = content.duration;
                }
            }
            return maxDuration + "";
        }
        return null;
    }


    /**
     * Any exception, a missing file included, is logged. The M3U8Content made at the start is
     * still returned, with content and duration at whatever values they held when the failure
     * happened.
     */
    private M3U8Content parseM3U8File(File m3u8File) {
        M3U8Content content = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            content = new M3U8Content();
            fileReader = new FileReader(m3u8File);
            bufferedReader = new BufferedReader(fileReader);
            float maxDuration = 0;
            StringBuilder contentBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Segment URIs and every other tag pass through unchanged.
                if (isSegmentLine(line)) {
                    contentBuilder.append(line).append(lineSeparator);
                    if (line.contains("#EXTINF")) {
                        float duration = parseExtinfDuration(line);
                        if (maxDuration < duration) {
                            maxDuration = duration;
                        }
                    }
                }
            }
            content.content = contentBuilder.toString();
            // Adding 0.5 before truncating rounds half up: 9.6 becomes 10 and 9.4 becomes 9.
            content.duration = (int) (maxDuration + 0.5);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }
            }
        }
        return content;
    }

    /**
     * 判断是否是需要拼接的行
     */
    private boolean isSegmentLine(String line) {
        // This is a substring match, so any line that contains one of these names is dropped.
        if (line.contains("EXTM3U") ||
                line.contains("EXT-X-VERSION") ||
                line.contains("EXT-X-TARGETDURATION") ||
                line.contains("EXT-X-MEDIA-SEQUENCE") ||
                line.contains("EXT-X-ENDLIST")) {
            return false;
        }
        return true;
    }

    /**
     * 获取#EXTINF之后的时间
     */
    private float parseExtinfDuration(String line) {
        // Takes the text after #EXTINF with colons removed, up to the comma, so "#EXTINF:9.6," gives
        // 9.6; a title after the comma is ignored.
        if (line.contains("#EXTINF") && Pattern.compile(extinfRegex).matcher(line).find()) {
            String value = line.replace("#EXTINF", "")
                    .replace(":", "");
            int comma = value.indexOf(",");
            return Float.parseFloat((comma >= 0 ? value.substring(0, comma) : value).trim());
        }
        return -1;
    }
}
