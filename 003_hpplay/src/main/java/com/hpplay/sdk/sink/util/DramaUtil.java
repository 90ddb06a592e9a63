/*
 * Derives new play parameters for moving through a playlist of DramaInfo entries, each holding
 * UrlBean variants. Every lookup starts from a clone of the UISession parameters made by
 * copyPlayInfo. It then uses findDramaIndex to locate the current dramaID as an entry index and a
 * bean index, and rewrites dramaID, limitTime and sometimes position on the clone. chooseDramaId
 * keeps the current category when the target entry offers it. applyPlayInfo then rejects expired
 * links before installing the result on UISession.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;

import org.json.JSONArray;

public class DramaUtil {
    private static final String TAG = "DramaUtil";

    /**
     * uid is a zero-based entry index: with three entries "2" picks the last one and "3" logs a
     * warning and returns null. A non-numeric or negative uid throws inside the try and also gives
     * null.
     */
    public static OutParameters getPlayInfoByIndex(String uid) {
        OutParameters playerInfo = null;
        OutParameters temp = copyPlayInfo(true);
        if (temp != null) {
            try {
                if (temp.urls != null && temp.urls.length - 1 >= Integer.parseInt(uid)) {
                    DramaInfo drama = temp.urls[Integer.parseInt(uid)];
                    temp.limitTime = drama.limitTime;
                    // chooseDramaId throws on an entry without beans; the catch below turns that
                    // into a null result.
                    temp.dramaID = chooseDramaId(drama.urls);
                    playerInfo = temp;
                } else {
                    SinkLog.w(TAG, "getNewPlayInfoByIndex ignore");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return playerInfo;
    }

    /**
     * Returns a clone pointed at the first bean with this id, or null when none matches or the
     * playlist is empty.
     */
    public static OutParameters getPlayInfoByDramaId(String dramaID) {
        OutParameters playParameters = copyPlayInfo(true);
        if (playParameters == null) {
            return null;
        }
        if (playParameters.urls == null || playParameters.urls.length <= 0) {
            SinkLog.w(TAG, "getNewPlayInfoByDrama ignore");
            return null;
        }
        try {
            int currentPlayIndex = -1;
            int[] indexes = findDramaIndex(playParameters);
            if (indexes != null) {
                currentPlayIndex = indexes[0];
            }
            for (int i = 0; i < playParameters.urls.length; i++) {
                DramaInfo drama = playParameters.urls[i];
                if (drama.urls == null || drama.urls.length <= 0) {
                    continue;
                }
                for (DramaInfo.UrlBean bean : drama.urls) {
                    if (TextUtils.equals(dramaID, bean.id)) {
                        playParameters.dramaID = dramaID;
                        playParameters.limitTime = drama.limitTime;
                        // A bean in the entry now playing keeps the live player position, so only
                        // the variant changes. A bean in another entry keeps the position that
                        // copyPlayInfo(true) set.
                        if (currentPlayIndex == i && UISession.getInstance().getPlayController() != null
                                && UISession.getInstance().getPlayController().getPlayer() != null) {
                            playParameters.position = UISession.getInstance().getPlayController().getPlayer().getCurrentPosition();
                            playParameters.positionUnit = 1;
                        }
                        return playParameters;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * With three entries and the current one at index 1 this picks index 2; at index 2 it returns
     * null, as it does for an unknown current id.
     */
    public static OutParameters getNextPlayInfo() {
        try {
            OutParameters temp = copyPlayInfo(true);
            if (temp != null) {
                int[] indexes = findDramaIndex(temp);
                if (indexes != null && indexes[0] < temp.urls.length -1) {
                    DramaInfo drama = temp.urls[indexes[0] + 1];
                    temp.limitTime = drama.limitTime;
                    temp.dramaID = chooseDramaId(drama.urls);
                    return temp;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static OutParameters getPreviousPlayInfo() {
        try {
            OutParameters temp = copyPlayInfo(true);
            if (temp != null) {
                int[] indexes = findDramaIndex(temp);
                if (indexes != null && indexes[0] - 1 >= 0) {
                    DramaInfo drama = temp.urls[indexes[0] - 1];
                    temp.limitTime = drama.limitTime;
                    temp.dramaID = chooseDramaId(drama.urls);
                    return temp;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns {entryIndex, beanIndex} for the first bean whose id equals dramaID. Returns null
     * when dramaID is empty, nothing matches or a null bean throws.
     */
    public static int[] findDramaIndex(OutParameters playParameters) {
        if (playParameters != null && playParameters.urls != null && !TextUtils.isEmpty(playParameters.dramaID)) {
            try {
                for (int i = 0; i < playParameters.urls.length; i++) {
                    DramaInfo drama = playParameters.urls[i];
                    if (drama != null && drama.urls != null) {
                        for (int j = 0; j < drama.urls.length; j++) {
                            if (playParameters.dramaID.equals(drama.urls[j].id)) {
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
     * Uses copyPlayInfo(false) so the stored position is not zeroed, then replaces it with the
     * live player position if a player exists. Returns null for an empty category, an unknown
     * current id or a category the current entry lacks.
     */
    public static OutParameters getPlayInfoByCategory(String category) {
        try {
            OutParameters temp = copyPlayInfo(false);
            if (temp != null) {
                int[] indexes = findDramaIndex(temp);
                if (indexes != null) {
                    if (TextUtils.isEmpty(category)) {
                        return null;
                    }
                    DramaInfo drama = temp.urls[indexes[0]];
                    for (DramaInfo.UrlBean bean : drama.urls) {
                        if (category.equals(bean.category)) {
                            temp.dramaID = bean.id;
                            temp.limitTime = drama.limitTime;
                            if (UISession.getInstance().getPlayController() != null &&
                                    UISession.getInstance().getPlayController().getPlayer() != null) {
                                temp.position = UISession.getInstance().getPlayController().getPlayer().getCurrentPosition();
                                temp.positionUnit = 1;
                            }
                            return temp;
                        }
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static String getCurrentCategory() {
        try {
            OutParameters temp = copyPlayInfo(false);
            if (temp != null) {
                int[] indexes = findDramaIndex(temp);
                if (indexes != null) {
                    try {
                        return temp.urls[indexes[0]].urls[indexes[1]].category;
                    } catch (Exception e) {
                        SinkLog.w(TAG, "getCurrentVideoResolution:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * If the current bean has category A and the target entry has an A bean, that bean's id is
     * returned; otherwise, or when there is no current category, the first bean's id. An empty
     * array throws, which the callers catch.
     */
    private static String chooseDramaId(DramaInfo.UrlBean[] beans) {
        String category = getCurrentCategory();
        if (TextUtils.isEmpty(category)) {
            return beans[0].id;
        }
        for (DramaInfo.UrlBean bean : beans) {
            if (TextUtils.equals(category, bean.category)) {
                return bean.id;
            }
        }
        return beans[0].id;
    }

    /**
     * With result true the position is zeroed first. Either way, a positive PlaySpeedManager
     * position saved for the same urlID then replaces it, with positionUnit 1. Returns null when
     * the session has no parameters.
     */
    private static OutParameters copyPlayInfo(boolean result) {
        OutParameters temp = UISession.getInstance().getPlayParameters();
        if (temp == null) {
            return null;
        }
        if (result) {
            temp.position = 0;
        }
        PlaySpeedManager playSpeedManager = PlaySpeedManager.getInstance();
        if (playSpeedManager.getPosition() > 0 && !TextUtils.isEmpty(playSpeedManager.getUrlID())
                && playSpeedManager.getUrlID().equals(temp.urlID)) {
            temp.position = playSpeedManager.getPosition();
            temp.positionUnit = 1;
        }
        return temp.clone();
    }

    /**
     * limitTime is taken as seconds: a value of 100 expires once the clock passes 100000 ms, and 0
     * or less means no limit. Expiry shows a toast and returns false, and a null argument returns
     * false; parameters without a playlist pass.
     */
    public static boolean isUrlValid(OutParameters playerInfo) {
        if (playerInfo == null) {
            SinkLog.i(TAG, "checkUrlPeriod ignore");
            return false;
        }
        boolean timeLimit = playerInfo.urls != null && playerInfo.urls.length > 0;
        if (timeLimit) {
            SinkLog.i(TAG, "checkUrlPeriod playerInfo.limitTime:" + playerInfo.limitTime);
            if (playerInfo.limitTime > 0 && (playerInfo.limitTime * 1000) < System.currentTimeMillis()) {
                SinkLog.i(TAG, "checkUrlPeriod url timeout");
                ToastHelper.showToast(Session.getInstance().mContext, Resource.getString("play_error_url_timeout"), ToastHelper.flag);
                return false;
            }
            return true;
        }
        SinkLog.i(TAG, "checkUrlPeriod pass 1");
        return true;
    }

    public static boolean applyPlayInfo(OutParameters playerInfo) {
        if (!isUrlValid(playerInfo)) {
            return false;
        }
        UISession.getInstance().setBusinessEntity(playerInfo);
        return true;
    }

    /**
     * Returns null for a null or empty array, otherwise one JSON array string built from each
     * entry's toJson.
     */
    public static String buildUrlsJson(DramaInfo[] dramaInfos) {
        if (dramaInfos == null || dramaInfos.length < 1) {
            return null;
        }
        JSONArray urls = new JSONArray();
        for (DramaInfo info : dramaInfos) {
            urls.put(info.toJson());
        }
        return urls.toString();
    }
}
