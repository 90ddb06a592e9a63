/*
 * Builds the play request for switching between episodes (the DramaInfo entries in
 * OutParameters.urls) or between the variants of one episode, each variant being a UrlBean with an
 * id and a category. Every switch starts from getPlayInfo, which reads the current player info
 * from UILife and returns its clone(). getCurrentPlayIndex then locates the playing variant by
 * dramaID, and the caller writes the target dramaID and limitTime into that result. play() refuses
 * a request whose limitTime has passed before handing it to UILife.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import org.json.JSONArray;

public class DramaUtil {
    private static final String TAG = "DramaUtil";

    /**
     * Picks an episode by a decimal index string and keeps the current resolution when that
     * episode offers it. A non-numeric index throws NumberFormatException and a negative one
     * indexes out of bounds; both are caught below and give null.
     */
    public static OutParameters getNewPlayInfoByIndex(String index) {
        OutParameters playerInfo = getPlayInfo(true);
        if (playerInfo == null) {
            return null;
        }
        try {
            //检查数据是否合法
            if (null == playerInfo.urls || playerInfo.urls.length - 1 < Integer.parseInt(index)) {
                SinkLog.w(TAG, "getNewPlayInfoByIndex ignore");
                return null;
            }
            // For 3 episodes, index "2" passes the check above while "3" is rejected because 2 <
            // 3.
            DramaInfo info = playerInfo.urls[Integer.parseInt(index)];
            playerInfo.limitTime = info.limitTime;
            playerInfo.dramaID = getDramaIDByCurrentResolution(info.urls);
            return playerInfo;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static OutParameters getNewPlayInfoByDramaID(String dramaId) {
        OutParameters playerInfo = getPlayInfo(true);
        if (playerInfo == null) {
            return null;
        }
        try {
            if (null == playerInfo.urls || playerInfo.urls.length <= 0) {
                SinkLog.w(TAG, "getNewPlayInfoByDrama ignore");
                return null;
            }
            int index = -1;
            // The playing episode is found before the loop, while playerInfo.dramaID still names
            // the current variant; once it is overwritten below, the lookup would find the target
            // instead.
            int[] nowPlayIndex = getCurrentPlayIndex(playerInfo);
            if (null != nowPlayIndex) {
                index = nowPlayIndex[0];
            }
            int length = playerInfo.urls.length;
            for (int i = 0; i < length; i++) {
                DramaInfo info = playerInfo.urls[i];
                if (null != info.urls
                        && info.urls.length > 0) {
                    DramaInfo.UrlBean[] urlBeans = info.urls;
                    int len = urlBeans.length;
                    for (int j = 0; j < len; j++) {
                        //检查是否存在dramaId
                        if (TextUtils.equals(dramaId, urlBeans[j].id)) {
                            //找到了要播放的剧集修改播放信息  修改dramaID 两个参数
                            playerInfo.dramaID = dramaId;
                            playerInfo.limitTime = info.limitTime;
                            // Same episode means only the variant changes, so playback resumes at
                            // the player's current position instead of the 0 set by
                            // getPlayInfo(true).
                            if (index == i) {
                                // 当前播放的是同集就取下当前的点位凭证播放
                                if (null != UILife.getInstance().getPlayController() && null != UILife.getInstance().getPlayController().getVideoMediaPlayer()) {
                                    playerInfo.position = UILife.getInstance().getPlayController().getVideoMediaPlayer().getCurrentPosition();
                                    playerInfo.positionUnit = 1;
                                }
                            }
                            return playerInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns null when the current episode is the last one, cannot be located, or the lookup
     * throws.
     */
    public static OutParameters getNextPlayInfo() {
        try {
            OutParameters playerInfo = getPlayInfo(true);
            if (playerInfo == null) {
                return null;
            }
            int[] index = getCurrentPlayIndex(playerInfo);
            if (null == index) {
                return null;
            }
            // With 4 episodes and index[0] = 2 the target is entry 3; with index[0] = 3 there is
            // no next episode.
            if (index[0] < playerInfo.urls.length - 1) {
                DramaInfo info = playerInfo.urls[index[0] + 1];
                playerInfo.limitTime = info.limitTime;
                playerInfo.dramaID = getDramaIDByCurrentResolution(info.urls);
                return playerInfo;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Mirror of getNextPlayInfo: gives null on the first episode, where index[0] is 0.
     */
    public static OutParameters getPrePlayInfo() {
        try {
            OutParameters playerInfo = getPlayInfo(true);
            if (playerInfo == null) {
                return null;
            }
            int[] index = getCurrentPlayIndex(playerInfo);
            if (null == index) {
                return null;
            }
            if (index[0] - 1 >= 0) {
                DramaInfo info = playerInfo.urls[index[0] - 1];
                playerInfo.limitTime = info.limitTime;
                playerInfo.dramaID = getDramaIDByCurrentResolution(info.urls);
                return playerInfo;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns {episode index, variant index} for the first UrlBean whose id equals dramaID,
     * scanning episodes in order. Gives null when dramaID is empty, nothing matches, or the scan
     * throws; null entries and null variant arrays are skipped.
     */
    public static int[] getCurrentPlayIndex(OutParameters playInfo) {
        if (playInfo != null && playInfo.urls != null
                && !TextUtils.isEmpty(playInfo.dramaID)) {
            try {
                int len = playInfo.urls.length;
                for (int i = 0; i < len; i++) {
                    DramaInfo info = playInfo.urls[i];
                    if (info != null && info.urls != null) {
                        int length = info.urls.length;
                        for (int j = 0; j < length; j++) {
                            if (playInfo.dramaID.equals(info.urls[j].id)) {
                                return new int[]{i, j};
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return null;
    }

    /**
     * getPlayInfo(false) keeps the stored position, which is then replaced by the player's current
     * position so the new resolution continues where playback is.
     */
    public static OutParameters getNewResolutionPlayInfo(String resolution) {
        try {
            OutParameters playerInfo = getPlayInfo(false);
            if (playerInfo == null) {
                return null;
            }
            int[] index = getCurrentPlayIndex(playerInfo);
            if (null == index || TextUtils.isEmpty(resolution)) {
                return null;
            }
            DramaInfo info = playerInfo.urls[index[0]];
            DramaInfo.UrlBean[] beans = info.urls;
            // Returns null when no variant offers the requested category.
            for (DramaInfo.UrlBean bean : beans) {
                if (resolution.equals(bean.category)) {
                    playerInfo.dramaID = bean.id;
                    playerInfo.limitTime = info.limitTime;
                    if (null != UILife.getInstance().getPlayController() && null != UILife.getInstance().getPlayController().getVideoMediaPlayer()) {
                        playerInfo.position = UILife.getInstance().getPlayController().getVideoMediaPlayer().getCurrentPosition();
                        playerInfo.positionUnit = 1;
                    }
                    return playerInfo;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static String getCurrentVideoResolution() {
        String resolution = null;
        try {
            OutParameters playerInfo = getPlayInfo(false);
            if (playerInfo == null) {
                return null;
            }
            int[] index = getCurrentPlayIndex(playerInfo);
            if (null == index) {
                return null;
            }
            try {
                resolution = playerInfo.urls[index[0]].urls[index[1]].category;
            } catch (Exception e) {
                SinkLog.w(TAG, "getCurrentVideoResolution:" + e.getMessage());
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return resolution;
    }

    /**
     * The resolution is read from the live player info through getCurrentVideoResolution, not from
     * the caller's modified clone, so it matches what is playing now. Falls back to the first
     * variant when there is no current resolution or the target lacks it; an empty array throws,
     * which every caller catches.
     */
    private static String getDramaIDByCurrentResolution(DramaInfo.UrlBean[] urls) {
        String resolution = getCurrentVideoResolution();
        if (TextUtils.isEmpty(resolution)) {
            return urls[0].id;
        } else {
            for (DramaInfo.UrlBean bean : urls) {
                if (TextUtils.equals(resolution, bean.category)) {
                    return bean.id;
                }
            }
        }
        return urls[0].id;
    }

    /**
     * The reset and the PlayerSetting begin offset are written onto the object UILife returns,
     * before clone() is called.
     */
    private static OutParameters getPlayInfo(boolean isResetTime) {
        OutParameters playerInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (playerInfo == null) {
            return null;
        }
        if (isResetTime) {
            playerInfo.position = 0.0;
        }
        PlayerSetting setting = PlayerSetting.getInstance();
        // A begin time set in PlayerSetting for this same urlID wins over the reset, so the
        // request still starts at that offset.
        if (setting.getVideoBegin() > 0 && !TextUtils.isEmpty(setting.getUrlID()) && setting.getUrlID().equals(playerInfo.urlID)) {
            playerInfo.position = setting.getVideoBegin();
            playerInfo.positionUnit = 1;
        }
        return playerInfo.clone();
    }

    /**
     * 投屏时，根据cp传过来的limitTime字段来判断当前的url是不是已经过期
     * limitTime字段为一个秒级的时间戳，表示的是url的过期时间
     */
    public static boolean checkUrlPeriod(OutParameters parameters) {

        if (parameters == null) {
            SinkLog.i(TAG, "checkUrlPeriod ignore");
            return false;
        }
        // 不使用的场景无需检查
        if (null == parameters.urls || parameters.urls.length <= 0) {
            SinkLog.i(TAG, "checkUrlPeriod pass 1");
            return true;
        }
        // 检查数据合法性
        SinkLog.i(TAG, "checkUrlPeriod playerInfo.limitTime:" + parameters.limitTime);
        // 当前时间戳
        if (parameters.limitTime > 0 && parameters.limitTime * 1000 < System.currentTimeMillis()) {
            // limitTime is in seconds and is compared in milliseconds; 0 or below means no expiry.
            // For limitTime 5, the url counts as expired once the clock passes 5000 ms.
            SinkLog.i(TAG, "checkUrlPeriod url timeout");
            LeboToast.show(Session.getInstance().mContext, Resource.getString("play_error_url_timeout"), LeboToast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * An expired url has already shown its toast in checkUrlPeriod, and UILife is never called for
     * it.
     */
    public static boolean play(OutParameters parameters) {
        if (checkUrlPeriod(parameters)) {
            UILife.getInstance().play(parameters);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Null or empty input gives null rather than an empty JSON array.
     */
    public static String DramaArrayToString(DramaInfo[] infos) {
        if (null == infos || infos.length < 1)
            return null;
        JSONArray array = new JSONArray();
        for (DramaInfo info : infos) {
            array.put(info.toJson());
        }
        return array.toString();
    }
}
