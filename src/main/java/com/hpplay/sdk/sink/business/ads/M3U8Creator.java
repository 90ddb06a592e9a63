/*
 * Turns a list of video ads into one result for the video patch: once every ad is checked to be a
 * type-2 ad whose surl ends in ".m3u8", each ad's surl and md5 go to M3U8Downloader. When the
 * downloader finishes, the stored ad list is passed to M3U8Concat, and its callback hands the
 * merged ad to the caller's listener; if the download fails, the first ad is reported unchanged.
 * The ad list and listener stay in fields between the call and the asynchronous callbacks, so a
 * second createM3u8 call before the first finishes replaces them.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.IVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Concat;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Downloader;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8EffectiveBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * m3u8文件处理类，包括下载及合并
 */
public class M3U8Creator {
    private static final String TAG = "AD_M3U8Creator";
    private Context mContext;
    private List<AsyncFileJob> mAsyncFileJobs;
    private M3U8Downloader mDownloader;
    /**
     * Set by createM3u8 and read later by both download callbacks; a null or empty call returns
     * before assigning it, so an older list stays in place.
     */
    List<ADBean.DataBean> mAds;
    IVideoPatch.ProcessResultListener mProcessResultListener;
    M3U8Concat mM3U8Concat;

    public M3U8Creator(Context context) {
        mContext = context;
        mAsyncFileJobs = new ArrayList<>();

        mDownloader = new M3U8Downloader();
        // The anonymous listener fields below are initialized before this constructor body runs,
        // so they are non-null when registered here.
        mDownloader.setDownloadListener(mDownloadListener);

        mM3U8Concat = new M3U8Concat();
        mM3U8Concat.setListener(mM3U8ConcatListener);
    }

    /**
     * Downloads the m3u8 files of all ads, then concatenates them; the listener always gets one
     * result: null for an empty list, the first ad when the list is invalid or download fails,
     * otherwise the concat result.
     */
    public void createM3u8(List<ADBean.DataBean> ads, IVideoPatch.ProcessResultListener processResultListener) {
        SinkLog.i(TAG, "createM3u8");
        if (ads == null || ads.isEmpty()) {
            SinkLog.i(TAG, "createM3u8 ads is empty");
            if (processResultListener != null) {
                processResultListener.onResult(null);
            }
            return;
        }
        mAds = ads;
        mProcessResultListener = processResultListener;
        //判断是否合法的视频贴属广告
        boolean isValidAd = checkVideoPatchAd(mAds);
        if (!isValidAd) {
            SinkLog.i(TAG, "createM3u8 isValidAd is false");
            if (processResultListener != null) {
                // An invalid list is not reported as a failure: the first ad becomes the result,
                // just as on download failure.
                processResultListener.onResult(mAds.get(0));
            }
            return;
        }
        //以下是合法的视频贴属广告
        List<M3U8EffectiveBean> m3u8EffectiveBeans = new ArrayList<>();
        for (ADBean.DataBean adInfo : ads) {
            M3U8EffectiveBean m3U8EffectiveBean = createM3U8EffectiveBean(adInfo);
            m3u8EffectiveBeans.add(m3U8EffectiveBean);
        }
        // The result arrives asynchronously through mDownloadListener, which reads mAds, so mAds
        // must stay set until then.
        mDownloader.downloadM3U8Files(m3u8EffectiveBeans);
    }

    /**
     * 校验是否是合法的视频贴属广告信息
     */
    private boolean checkVideoPatchAd(List<ADBean.DataBean> ads) {
        for (ADBean.DataBean ad : ads) {
            // For example, a type-2 ad with surl "a.m3u8" passes, while an empty surl, an ".mp4"
            // url or ".M3U8" (endsWith is case-sensitive) fails and rejects the whole list.
            if (ad.t == ADConstants.AD_TYPE_VIDEO && !TextUtils.isEmpty(ad.surl) && ad.surl.endsWith(".m3u8")) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Cancels queued file jobs; the list is nulled afterwards, so this instance should not be
     * reused.
     */
    public void release() {
        // The null check lets release run more than once, since the first call nulls the list.
        if (mAsyncFileJobs != null && !mAsyncFileJobs.isEmpty()) {
            for (AsyncFileJob job : mAsyncFileJobs) {
                job.cancel(true);
            }
            mAsyncFileJobs.clear();
            mAsyncFileJobs = null;
        }
    }

    /**
     * Copies only surl and md5, the fields the downloader needs.
     */
    private M3U8EffectiveBean createM3U8EffectiveBean(ADBean.DataBean ad) {
        if (ad == null) {
            return null;
        }
        M3U8EffectiveBean m3U8EffectiveBean = new M3U8EffectiveBean();
        m3U8EffectiveBean.surl = ad.surl;
        m3U8EffectiveBean.md5 = ad.md5;
        return m3U8EffectiveBean;
    }

    private M3U8Downloader.OnDownloadListener mDownloadListener = new M3U8Downloader.OnDownloadListener() {
        @Override
        public void onDownloadFinish() {
            SinkLog.i(TAG, "onDownloadFinish");
            if (mM3U8Concat != null) {
                // The full ad list is passed, not the download beans; the merged result comes back
                // through mM3U8ConcatListener.
                mM3U8Concat.concat(mAds);
            }
        }

        @Override
        public void onDownloadFailure() {
            SinkLog.i(TAG, "onDownloadFailure");
            //仍然播放广告，不进行ts视频合并，用m3u8继续播放
            if (mProcessResultListener != null) {
                // mAds cannot be empty here, because downloads only start after a non-empty list
                // passed validation.
                mProcessResultListener.onResult(mAds.get(0));
            }
        }
    };

    private M3U8Concat.M3U8ConcatListener mM3U8ConcatListener = new M3U8Concat.M3U8ConcatListener() {

        @Override
        public void onConcat(ADBean.DataBean adBean) {
            SinkLog.i(TAG, "onConcat");
            if (mProcessResultListener != null) {
                // The concat result is forwarded as given.
                mProcessResultListener.onResult(adBean);
            }
        }
    };
}
