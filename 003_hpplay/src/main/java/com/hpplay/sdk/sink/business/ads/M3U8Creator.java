/*
 * Checks that every ad in a list is a video ad whose source URL ends in .m3u8, then passes each
 * ad's URL and md5 to an M3U8Downloader. The caller's list and ADResultCallback are kept in fields
 * so that two listeners, one registered on the M3U8Downloader and one on the M3U8Concat, can
 * answer later. A null or empty list answers null. A rejected list, or an error from either
 * helper, answers with the first ad of the list.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.ADResultCallback;
import com.hpplay.sdk.sink.business.ads.m3u8.AdFileInfo;
import com.hpplay.sdk.sink.business.ads.m3u8.CreatorListener;
import com.hpplay.sdk.sink.business.ads.m3u8.DownloadListener;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Concat;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Downloader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 为m3u8视频广告下载文件并生成用于播放的m3u8
 */
public class M3U8Creator {
    private static final String TAG = "AD_M3U8Creator";
    /**
     * Jobs cancelled by cancelJobs; after that call the field is null for good, since nothing
     * shown creates a new list.
     */
    private List<AsyncFileJob> jobs;
    ADResultCallback callback;
    List<ADBean.DataBean> ads;
    private Context context;

    private M3U8Downloader playlistWriter;
    M3U8Concat fileDownloader;

    public M3U8Creator(Context context) {
        this.context = context;
        jobs = new ArrayList<>();
        playlistWriter = new M3U8Downloader();
        // The listener fields are set by their initializers before the constructor body runs, so
        // non-null listeners are registered here even though they are declared further down.
        playlistWriter.setListener(creatorListener);
        fileDownloader = new M3U8Concat();
        fileDownloader.setCallback(downloadListener);
    }

    public void createM3u8(List<ADBean.DataBean> ads, ADResultCallback callback) {
        SinkLog.i(TAG, "createM3u8");
        // An empty request answers null and returns before the fields are touched.
        if (ads == null || ads.isEmpty()) {
            SinkLog.i(TAG, "createM3u8 ads is empty");
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // Stored before validation because the listeners read ads and callback when a helper
        // reports an error later.
        this.ads = ads;
        this.callback = callback;
        // One bad entry rejects the whole list, and the caller then receives the first ad instead.
        if (!isValidAd(ads)) {
            SinkLog.i(TAG, "createM3u8 isValidAd is false");
            if (callback != null) {
                callback.onResult(ads.get(0));
            }
            return;
        }
        List<AdFileInfo> list = new ArrayList<>();
        AdFileInfo fileInfo;
        // Entries keep the list's order; a null ad entry would add a null AdFileInfo.
        for (ADBean.DataBean ad : ads) {
            fileInfo = createFileInfo(ad);
            list.add(fileInfo);
        }
        playlistWriter.downloadFiles(list);
    }

    /**
     * For example, t 2 with surl "a/b.m3u8" passes, but t 2 with ".mp4", or any other t, makes the
     * whole list invalid.
     */
    private boolean isValidAd(List<ADBean.DataBean> list) {
        for (ADBean.DataBean ad : list) {
            //广告类型为视频，且广告文件以.m3u8结尾
            if (ad.t != 2 || TextUtils.isEmpty(ad.surl) || !ad.surl.endsWith(".m3u8")) {
                return false;
            }
        }
        return true;
    }

    private CreatorListener creatorListener = new CreatorListener() {
        @Override
        public void onSuccess(M3U8 m3u8) {
            SinkLog.i(TAG, "board video onSuccess");
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Answers with the first ad of the stored list, the same fallback that the validation
            // reject uses.
            if (callback != null) {
                callback.onResult(ads.get(0));
            }
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onSuccess(M3U8 m3u8) {
            SinkLog.i(TAG, "download video onSuccess");
        }

        @Override
        public void onError(int errCode, String errMsg) {
            SinkLog.w(TAG, "download sub onError.errCode: " + errCode + ", errMsg: " + errMsg);
            if (callback != null) {
                callback.onResult(ads.get(0));
            }
        }
    };


    /**
     * Cancels each job with cancel(true), then drops the list, so a second call finds null and
     * does nothing.
     */
    public void cancelJobs() {
        if (!(jobs == null || jobs.isEmpty())) {
            for (AsyncFileJob job : jobs) {
                job.cancel(true);
            }
            jobs.clear();
            jobs = null;
        }
    }

    /**
     * Copies only the source URL and md5; all other ad fields are not needed for the download
     * step.
     */
    private AdFileInfo createFileInfo(ADBean.DataBean ad) {
        if (ad == null) {
            return null;
        }
        AdFileInfo fileInfo = new AdFileInfo();
        fileInfo.url = ad.surl;
        fileInfo.md5 = ad.md5;
        return fileInfo;
    }
}
