/*
 * Merges several downloaded ad HLS playlists into one local playlist so the ads play back to back.
 * For each ad, concat finds the local copy named after the URL's last path segment. readM3U8File
 * keeps that copy's body lines without header and end tags and records its longest segment
 * duration. The bodies are then joined under a fresh header, with discontinuity markers between
 * them, and written to video.m3u8. The listener receives the first ad's bean, repointed at that
 * file through the local HTTP server, or unchanged if writing fails; setListener must be called
 * before concat for any result to be delivered.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3U8Concat {
    private final String TAG = "AD_M3U8Concat";
    private final String LINE_SEPARATOR = Utils.getLineSeparator();
    /**
     * Matches lines that start with '#' and contain a colon; used only to confirm an EXTINF line
     * before its duration is parsed.
     */
    private final String INFO_REGEX = "^#(.*):.*";
    private M3U8ConcatListener mListener;

    public void setListener(M3U8ConcatListener listener) {
        mListener = listener;
    }

    /**
     * 将m3u8文件 组合成1个
     */
    public void concat(final List<ADBean.DataBean> dataList) {
        SinkLog.i(TAG, "concatM3U8File");
        List<M3U8Entity> m3u8List = new ArrayList<>();
        // Each ad yields one entity in dataList order, even if its file is missing or unreadable;
        // in that case the entity has no content and a target duration of 0.
        for (ADBean.DataBean data : dataList) {
            File file = getM3U8FileByUrl(data.surl);
            m3u8List.add(readM3U8File(file));
        }

        //m3u8集合为空
        if (m3u8List.isEmpty()) {
            SinkLog.i(TAG, "concatM3U8File error,cause: m3u8List is empty");
            if (mListener != null) {
                mListener.onConcat(dataList.get(0));
            }
            return;
        }

        //添加文件头
        StringBuilder content = new StringBuilder();
        content.append("#EXTM3U");
        content.append(LINE_SEPARATOR);
        content.append("#EXT-X-VERSION:3");
        content.append(LINE_SEPARATOR);

        content.append("#EXT-X-TARGETDURATION:");
        // Target duration is the largest rounded segment length across all ads, e.g. ads whose
        // longest segments are 9.6 s and 5.2 s give 10.
        content.append(getTargetDuration(m3u8List));
        content.append(LINE_SEPARATOR);

        // Segments in the merged list are numbered from 0.
        content.append("#EXT-X-MEDIA-SEQUENCE:0");
        content.append(LINE_SEPARATOR);

        int size = m3u8List.size();
        // A discontinuity tag goes before every body except the first, telling the player that
        // timestamps and encoding may change between ads.
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                content.append("#EXT-X-DISCONTINUITY");
                content.append(LINE_SEPARATOR);
            }
            content.append(m3u8List.get(i).content);
        }
        //添加文件尾
        content.append("#EXT-X-ENDLIST");
        // ENDLIST closes the list so players treat it as a finished video rather than a live
        // stream; no separator follows it.
        String text = content.toString();
        File fileUpateM3U8 = createConcatM3U8File();

        FileWriter writer = null;
        try {
            // FileWriter truncates, so each concat replaces the previously merged playlist.
            writer = new FileWriter(fileUpateM3U8);
            writer.write(text);
            writer.flush();
        } catch (Exception e) {
            SinkLog.w(TAG, "createM3u8 write m3u8 error " + e);
            //出现异常 也播放广告
            if (mListener != null) {
                mListener.onConcat(dataList.get(0));
            }
            return;
        } finally {
            try {
                if (null != writer)
                    writer.close();
            } catch (Exception e2) {
                SinkLog.w(TAG, "createM3u8 close FileWriter m3u8 " + e2);
            }
        }


        if (mListener != null) {
            SinkLog.i(TAG, "concatM3U8File finish,play ad");
            // The first ad's bean is reused and changed in place to stand for the whole merged
            // sequence: surl becomes a local server URL for video.m3u8 and lse becomes the summed
            // play time.
            ADBean.DataBean bean = dataList.get(0);
            bean.surl = LelinkHttpServer.buildLocalUrl(fileUpateM3U8.getAbsolutePath());
            SinkLog.i(TAG, "concatM3U8File file url:" + bean.surl);
            bean.pt = 1;
            bean.lse = getMaxPlayTime(dataList);
            mListener.onConcat(bean);
        }
    }

    /**
     * Uses the data_update directory when it exists, otherwise data_file, and always the name
     * video.m3u8; a failed createNewFile is only logged, and the path is still returned for the
     * writer to try.
     */
    private File createConcatM3U8File() {
        File fileUpateM3U8 = new File(ContextPath.getPath("data_update"));
        if (!fileUpateM3U8.exists()) {
            SinkLog.i(TAG, "createConcatM3U8File data m3u8 file");
            fileUpateM3U8 = new File(ContextPath.getPath("data_file"));
        } else {
            SinkLog.i(TAG, "createConcatM3U8File app install dir m3u8 file");
        }
        fileUpateM3U8 = new File(fileUpateM3U8, "video.m3u8");
        SinkLog.i(TAG, "createConcatM3U8File filePath：" + fileUpateM3U8.getAbsolutePath());
        if (!fileUpateM3U8.exists()) {
            try {
                fileUpateM3U8.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return fileUpateM3U8;
    }

    /**
     * Resolves the m3u8 download directory, trying under data_update first and falling back to
     * data_file; returns null when neither exists after mkdirs.
     */
    private String getDownloadM3U8Path() {
        File pathFile = new File(ContextPath.jointPath(ContextPath.getPath("data_update")), "m3u8");
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        if (!pathFile.exists()) {
            pathFile = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
        }
        return pathFile.exists() ? pathFile.getAbsolutePath() : null;
    }

    /**
     * 根据m3u8 url生成本地化文件
     */
    private File getM3U8FileByUrl(String url) {
        String m3U8Path = getDownloadM3U8Path();
        if (!TextUtils.isEmpty(m3U8Path)) {
            try {
                return new File(m3U8Path, url.substring(url.lastIndexOf("/"), url.length()));
            } catch (Exception e) {
                SinkLog.w(TAG, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    /**
     * Sums lse over video ads only; any video without a positive lse makes the total 0, e.g.
     * videos with 15 and 10 give 25, but 15 and 0 give 0.
     */
    private int getMaxPlayTime(List<ADBean.DataBean> dataList) {
        int ret = 0;
        if (dataList == null || dataList.isEmpty())
            return ret;

        for (ADBean.DataBean data : dataList) {
            if (data.t != ADConstants.AD_TYPE_VIDEO) {
                SinkLog.w(TAG, "getMaxPlayTime ignore,not video");
                continue;
            }
            if (data.lse > 0) {
                ret += data.lse;
            } else {
                return 0;
            }
        }

        return ret;
    }

    /**
     * Returns the largest targetPosition as text, or null for a null or empty list.
     */
    private String getTargetDuration(List<M3U8Entity> m3u8List) {
        if (m3u8List == null || m3u8List.isEmpty())
            return null;

        int maxPostion = 0;
        for (M3U8Entity m3u8 : m3u8List) {
            if (maxPostion < m3u8.targetPosition) {
                maxPostion = m3u8.targetPosition;
            }
        }

        return maxPostion + "";
    }

    /**
     * 流式读取m3u8文件
     */
    private M3U8Entity readM3U8File(File m3u8) {
        M3U8Entity m3u8Entity = new M3U8Entity();
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(m3u8);
            reader = new BufferedReader(fileReader);

            // Tracks the longest EXTINF duration; lines that fail the regex return -1 and so never
            // raise it.
            float targetPostion = 0;
            String tempString;
            StringBuilder mContent = new StringBuilder();
            while ((tempString = reader.readLine()) != null) {
                // Header, version, target duration, sequence and end tags are dropped so the
                // merged header is not duplicated; segment lines and any other tags pass through.
                if (filterM3U8(tempString)) {
                    mContent.append(tempString).append(LINE_SEPARATOR);
                    if (tempString.contains("#EXTINF")) {
                        float position = filerTargetPosition(tempString);
                        if (targetPostion < position) {
                            targetPostion = position;
                        }
                    }
                }
            }
            m3u8Entity.content = mContent.toString();
            // Adding 0.5 and then truncating rounds to the nearest second, e.g. 9.6 becomes 10 and
            // 9.4 becomes 9.
            double temp = (double) targetPostion + 0.5;
            m3u8Entity.targetPosition = (int) temp;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return m3u8Entity;
    }

    private boolean filterM3U8(String m3u8) {
        return !m3u8.contains("EXTM3U") && !m3u8.contains("EXT-X-VERSION") && !m3u8.contains("EXT-X-TARGETDURATION")
                && !m3u8.contains("EXT-X-MEDIA-SEQUENCE") && !m3u8.contains("EXT-X-ENDLIST");
    }

    private float filerTargetPosition(String tempString) {
        if (tempString.contains("#EXTINF")) {
            Pattern p = Pattern.compile(INFO_REGEX);
            Matcher m = p.matcher(tempString);
            if (m.find()) {
                // Strips the tag and colon and keeps the text before the comma, e.g. "#EXTINF:9.6,"
                // gives 9.6; a title after the comma is ignored.
                String value = tempString.replace("#EXTINF", "").replace(":", "");
                int comma = value.indexOf(",");
                value = (comma >= 0 ? value.substring(0, comma) : value).trim();
                return Float.parseFloat(value);
            }
        }
        return -1;
    }

    /**
     * Receives the bean to play, whether or not merging succeeded.
     */
    public interface M3U8ConcatListener {
        void onConcat(ADBean.DataBean adData);
    }

}
