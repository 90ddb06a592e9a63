/*
 * Builds the styled tip text and key bindings for an ad from the JSON tips array in an
 * EffectiveBean. parseTipsArray fills tipsBeanList once, in either the pause-ad or the timed
 * layout. updateTip then derives the playback position from duration and countdown, picks the tip
 * whose window covers it, and renders its segments with the placeholders filled. getTipsKey reads
 * keys from the same current tip, so it depends on the position last set by updateTip.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bean.TipsBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsController {
    private static final String TAG = "TipsController";
    public final static int KEY_TYPE_SKIP_AD = 0;
    public final static int KEY_TYPE_BACK = 1;
    public final static int KEY_TYPE_ENTER_VIP = 2;
    public final static int KEY_TYPE_CREATIVE = 3;

    /**
     * Assigned as keyType to the first and second keys of a pause ad.
     */
    public final static int KEY_TYPE_COTINUE_VIDEO = 100;
    public final static int KEY_TYPE_BACK_PAUSE_AD = 101;

    /**
     * Placeholders in text segments, replaced by the rounded remaining ad seconds and the seconds
     * left until skip.
     */
    private static final String ADTIME = "__ADTIME__";
    private static final String SKIPTIME = "__SKIPTIME__";

    private final List<TipsBean> tipsBeanList = new ArrayList<>();
    /**
     * Milliseconds played (duration minus countdown); set by updateTip and read by
     * getCurrentTipsBean.
     */
    private int currentPosition = 0;
    /**
     * Last tip that matched; updateTip keeps showing it when the position falls in a gap between
     * windows or past the last one.
     */
    private TipsBean lastTipsBean = null;
    protected EffectiveBean mEffectiveBean = null;

    /**
     * A null bean or empty tipsArr returns early and keeps the previous list and bean.
     */
    public void parseTipsArray(EffectiveBean effectiveBean) {
        if (effectiveBean == null) {
            SinkLog.i(TAG, "parseTipsArray ignore, null bean");
            return;
        }
        if (TextUtils.isEmpty(effectiveBean.tipsArr)) {
            SinkLog.i(TAG, "parseTipsArray ignore, empty array");
            return;
        }
        mEffectiveBean = effectiveBean;
        SinkLog.debug(TAG, "parseTipsArray:" + effectiveBean.tipsArr);
        // position 17 is the pause ad
        if (effectiveBean.adPosition == ADConstants.AD_PLAYER_PAUSE) {
            transformPauseADTipsBean(effectiveBean.tipsArr);
        } else {
            transformTipsBean(effectiveBean.tipsArr);
        }
        // Resetting lastTipsBean stops a tip from the previous list being shown as the fallback.
        lastTipsBean = null;
    }

    public boolean updateTip(TextView tips, int duration, int countdown, int maxPlayTime) {
        // E.g. duration 15000 and countdown 9600 give position 5400 and adTime round(9.6) = 10.
        currentPosition = duration - countdown;
        int adTime = (int) Math.round(countdown / 1000d);
        if (adTime == 0) {
            adTime = 1;
        }
        int skipTime;
        if (maxPlayTime > 0) {
            // With a limit, skip time counts to maxPlayTime rather than the ad end, e.g. limit 8
            // at 5400 ms gives round(2.6) = 3. max(1, …) stops it reaching 0 or going negative
            // past the limit.
            skipTime = (int) Math.round((maxPlayTime * 1000 - currentPosition) / 1000d);
            skipTime = Math.max(1, skipTime);
        } else {
            skipTime = adTime;
        }
        SinkLog.debug(TAG, "updateTip:" + adTime + " / " + skipTime + " / " + duration + "-" + countdown + "=" + currentPosition);
        TipsBean currentTips = getCurrentTipsBean();
        if (currentTips == null) {
            currentTips = lastTipsBean;
        } else {
            lastTipsBean = currentTips;
        }
        // Returning false leaves the TextView unchanged.
        if (currentTips == null || currentTips.textArray == null) {
            return false;
        }
        SpannableString tipStr = getTipText(currentTips.textArray, adTime, skipTime);
        // A null result leaves the old text but still returns true.
        if (tipStr != null) {
            tips.setText(tipStr);
        }
        return true;
    }

    /**
     * Returns the first entry of the current tip whose key field equals the argument, or null;
     * there is no lastTipsBean fallback here.
     */
    public TipsBean.Keys getTipsKey(int keyType) {
        TipsBean currentTipsBean = getCurrentTipsBean();
        SinkLog.debug(TAG, "getTipsKey currentTipsBean :" + currentTipsBean);
        if (currentTipsBean == null) {
            return null;
        }
        List<TipsBean.Keys> keysList = currentTipsBean.keyList;
        if (keysList == null) {
            return null;
        }

        for (int i = 0; i < keysList.size(); i++) {
            TipsBean.Keys keyBean = keysList.get(i);
            if (keyBean != null) {
                if (keyBean.key == keyType) {
                    return keyBean;
                }
            }
        }
        return null;
    }

    private TipsBean getCurrentTipsBean() {
        for (int i = 0; i < tipsBeanList.size(); i++) {
            TipsBean bean = tipsBeanList.get(i);
            if (bean != null) {
                // For pause ads, any non-negative position returns the first non-null bean and
                // ignores windows.
                if (mEffectiveBean != null && mEffectiveBean.adPosition == ADConstants.AD_PLAYER_PAUSE && currentPosition >= 0) {
                    return bean;
                }
                // Windows are in seconds and half-open, so "0-5" covers 0 to 4999 ms; on overlap,
                // the first match in list order wins.
                if (currentPosition >= bean.startTime * 1000 && currentPosition < bean.endTime * 1000) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Pause layout: each element adds its "pa" text, and a "keys" array of exactly two entries
     * gives two keys typed continue-video and back.
     */
    private void transformPauseADTipsBean(String tipsArr) {
        SinkLog.i(TAG, "transformPauseADTipsBean, tipsArr:" + tipsArr);
        try {
            // Clearing first means a malformed array leaves only the elements parsed before the
            // error.
            tipsBeanList.clear();
            JSONArray jsonArray = new JSONArray(tipsArr);
            TipsBean tipsBean = new TipsBean();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                JSONArray keysArr = jsonObject.optJSONArray("keys");
                if (keysArr != null) {
                    tipsBean.keyList = new ArrayList<>();
                    if (keysArr.length() == 2) {
                        try {
                            TipsBean.Keys keys0 = new TipsBean.Keys();
                            keys0.keyType = KEY_TYPE_COTINUE_VIDEO;
                            keys0.key = keysArr.optInt(0);
                            tipsBean.keyList.add(keys0);

                            TipsBean.Keys keys1 = new TipsBean.Keys();
                            keys1.keyType = KEY_TYPE_BACK_PAUSE_AD;
                            keys1.key = keysArr.optInt(1);
                            tipsBean.keyList.add(keys1);
                        } catch (Exception e) {
                            SinkLog.w(TAG, "transformTipsBean, pauseAd error:" + e);
                        }
                    }

                }
                tipsBean.textArray = jsonObject.optJSONArray("pa");
                tipsBeanList.add(tipsBean);
                SinkLog.i(TAG, "transformTipsBean tipsBean:" + tipsBean);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Timed layout: "t" holds "start-end" in seconds, e.g. "0-5". Elements with fewer parts are
     * skipped, and a non-numeric part ends parsing through the outer catch.
     */
    private void transformTipsBean(String tipsArr) {
        try {
            tipsBeanList.clear();
            JSONArray jsonArray = new JSONArray(tipsArr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String timeStr = jsonObject.optString("t");
                String[] timeArray = timeStr.split("-");
                if (timeArray.length >= 2) {
                    TipsBean tipsBean = new TipsBean();
                    tipsBean.startTime = Integer.parseInt(timeArray[0]);
                    tipsBean.endTime = Integer.parseInt(timeArray[1]);
                    JSONArray keysArr = jsonObject.optJSONArray("keys");
                    if (keysArr != null) {
                        tipsBean.keyList = new ArrayList<>();
                        for (int j = 0; j < keysArr.length(); j++) {
                            TipsBean.Keys keys = new TipsBean.Keys();
                            String keysStr = keysArr.optString(j);
                            // Keys are "type_key" or "type_key_url". The URL is everything after
                            // the second underscore, e.g. "3_21_a_b" gives "a_b". A bad number
                            // skips only that key.
                            String[] keyArr = keysStr.split("_");
                            try{
                                if (keyArr.length >= 2) {
                                    keys.keyType = Integer.parseInt(keyArr[0]);
                                    keys.key = Integer.parseInt(keyArr[1]);
                                    if (keyArr.length >= 3) {
                                        String keyLength = keyArr[0] + "_" + keyArr[1] + "_";
                                        keys.url = keysStr.substring(keyLength.length());
                                    }
                                    tipsBean.keyList.add(keys);
                                }
                            }catch(Exception e){
                                SinkLog.w(TAG, "transformTipsBean, key error:" + e);
                            }

                        }
                    }
                    tipsBean.textArray = jsonObject.optJSONArray("pa");
                    tipsBeanList.add(tipsBean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Each entry is a [text, style] pair: the first pass joins the filled texts, and the second
     * applies spans over each text's range.
     */
    private SpannableString getTipText(JSONArray arr, int adTime, int skipTime) {
        SpannableString content = null;
        try {
            int startIndex = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (int j = 0; j < arr.length(); j++) {
                JSONArray jsonArray = arr.optJSONArray(j);
                String tip = jsonArray.optString(0);
                tip = tip.replace(ADTIME, String.valueOf(adTime));
                tip = tip.replace(SKIPTIME, String.valueOf(skipTime));
                stringBuilder.append(tip);
            }

            // The second pass repeats the same replacements so segment lengths, and therefore span
            // offsets, match the joined string.
            content = new SpannableString(stringBuilder);
            for (int i = 0; i < arr.length(); i++) {
                JSONArray jsonArray = arr.optJSONArray(i);
                String tip = jsonArray.optString(0);
                tip = tip.replace(ADTIME, String.valueOf(adTime));
                tip = tip.replace(SKIPTIME, String.valueOf(skipTime));
                String cssStr = jsonArray.optString(1);
                if (!TextUtils.isEmpty(tip) && !TextUtils.isEmpty(cssStr)) {
                    // Style is "size_color_bold"; the -1 limit keeps empty fields, e.g. "24__1"
                    // means size 24, no color, bold.
                    String[] cssArr = cssStr.split("_", -1);
                    if (cssArr.length >= 3) {
                        // text size
                        if (!TextUtils.isEmpty(cssArr[0])) {
                            int textSize = Integer.parseInt(cssArr[0]);
                            content.setSpan(new AbsoluteSizeSpan(textSize), startIndex, startIndex + tip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        //text color
                        if (!TextUtils.isEmpty(cssArr[1])) {
                            String color = cssArr[1];
                            // An unparsable color throws, and the catch returns the spans applied
                            // so far.
                            content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, startIndex + tip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        //bold
                        if (!TextUtils.isEmpty(cssArr[2])) {
                            int bold = Integer.parseInt(cssArr[2]);
                            if (bold == 1) {
                                content.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + tip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
                // Every segment advances startIndex, styled or not, keeping later spans aligned.
                if (!TextUtils.isEmpty(tip)) {
                    startIndex = startIndex + tip.length();
                }
            }
        } catch (Exception e) {
            // Content is returned even after an error, so it may be partly styled, or null if the
            // failure came before it was created.
            SinkLog.i(TAG, "getTipText, error:" + e);
        }
        return content;
    }
}
