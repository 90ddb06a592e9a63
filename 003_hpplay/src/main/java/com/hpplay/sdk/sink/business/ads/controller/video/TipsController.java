/*
 * Turns a JSON array of timed tip entries into tip beans and, as ad playback advances, renders the
 * tip for the current position into a TextView with countdown numbers and per-segment styling.
 * parseTipsArray replaces the bean list. updateTip then stores the elapsed position in a field
 * that getCurrentTipBean and getTipsKey both read, so getTipsKey answers for the position given by
 * the most recent updateTip call (0 ms before the first call). Each text segment has the ad and
 * skip placeholders substituted and is styled from its own "size_color_bold" field.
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

import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.ads.data.AdKeys;
import com.hpplay.sdk.sink.business.ads.data.TipsBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsController {
    private static final String TAG = "TipsController";
    private static final String AD_TIME_PLACEHOLDER = "__ADTIME__";
    private static final String SKIP_TIME_PLACEHOLDER = "__SKIPTIME__";
    /**
     * Beans are kept in JSON order, and lookups return the first one whose range contains the
     * position, so with overlapping ranges the earlier entry wins.
     */
    private final List<TipsBean> tipBeans = new ArrayList<>();
    /**
     * Playback position in milliseconds, written only by updateTip.
     */
    private int elapsedMs = 0;
    /**
     * The tip shown most recently, reused in gaps between ranges; it is reset on every successful
     * parse so a previous ad's tip cannot carry over.
     */
    private TipsBean lastBean = null;

    public static final int KEY_TYPE_0 = 0;
    public static final int KEY_TYPE_1 = 1;
    public static final int KEY_TYPE_2 = 2;
    public static final int KEY_TYPE_3 = 3;

    public void parseTipsArray(ADInfo adInfo) {
        // A null bean or empty JSON leaves both the current beans and lastBean untouched.
        if (adInfo == null) {
            SinkLog.i(TAG, "parseTipsArray ignore, null bean");
        } else if (TextUtils.isEmpty(adInfo.tipsJson)) {
            SinkLog.i(TAG, "parseTipsArray ignore, empty array");
        } else {
            SinkLog.debug(TAG, "parseTipsArray:" + adInfo.tipsJson);
            parseTipsJson(adInfo.tipsJson);
            lastBean = null;
        }
    }

    /**
     * Returns false when there is no tip to show, leaving the view as it was. Returns true once a
     * tip bean with texts is found, even if building the styled text failed and the view was not
     * changed.
     */
    public boolean updateTip(TextView tipView, int duration, int remainingMs, int skipOffsetSeconds) {
        elapsedMs = duration - remainingMs;
        // Rounded to the nearest second and floored at 1 so the countdown never shows 0: 4499 ms
        // gives 4, 500 ms gives 1, and 400 ms rounds to 0 and becomes 1.
        int remainingSeconds = (int) Math.round(remainingMs / 1000.0);
        if (remainingSeconds == 0) {
            remainingSeconds = 1;
        }
        int skipRemainingSeconds = remainingSeconds;
        // With a skip offset, the skip countdown is measured to that offset instead: offset 5 s at
        // 2300 ms elapsed gives round(2.7) = 3, and it never drops below 1 after that. Without an
        // offset it equals the ad countdown.
        if (skipOffsetSeconds > 0) {
            skipRemainingSeconds = Math.max(1, (int) Math.round((skipOffsetSeconds * 1000 - elapsedMs) / 1000.0));
        }
        SinkLog.debug(TAG, "updateTip:" + remainingSeconds + " / " + skipRemainingSeconds + " / " + duration + "-" + remainingMs + "=" + elapsedMs);
        // Keep showing the previous tip while no tip covers the current position
        TipsBean currentTipsBean = getCurrentTipBean();
        if (currentTipsBean == null) {
            currentTipsBean = lastBean;
        } else {
            lastBean = currentTipsBean;
        }
        // Texts come from the optional "pa" array, so an entry without it yields no tip.
        if (currentTipsBean == null || currentTipsBean.texts == null) {
            return false;
        }
        SpannableString tipText = buildTipText(currentTipsBean.texts, remainingSeconds, skipRemainingSeconds);
        if (tipText != null) {
            tipView.setText(tipText);
        }
        return true;
    }

    /**
     * Scans the current bean's keys in order and returns the first whose key field equals the
     * argument. Returns null when no bean covers the position, the bean has no key list, or
     * nothing matches.
     */
    public AdKeys getTipsKey(int keyType) {
        TipsBean currentTipsBean = getCurrentTipBean();
        SinkLog.debug(TAG, "getTipsKey currentTipsBean :" + currentTipsBean);
        if (currentTipsBean == null) {
            return null;
        }
        List<AdKeys> tipKeys = currentTipsBean.keys;
        if (tipKeys == null) return null;
        for (int i = 0; i < tipKeys.size(); i++) {
            AdKeys key = tipKeys.get(i);
            if (key != null && key.key == keyType) {
                return key;
            }
        }
        return null;
    }

    private TipsBean getCurrentTipBean() {
        for (int i = 0; i < tipBeans.size(); i++) {
            TipsBean bean = tipBeans.get(i);
            // Ranges are whole seconds, start inclusive and end exclusive: "3-8" covers 3000 to
            // 7999 ms.
            if (bean != null && elapsedMs >= bean.start * 1000 && elapsedMs < bean.end * 1000) {
                return bean;
            }
        }
        return null;
    }

    private void parseTipsJson(String text) {
        try {
            // The list is cleared before parsing, so a malformed array leaves only the entries
            // parsed before the failure; a non-numeric start or end aborts the rest of the array.
            tipBeans.clear();
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // time range in seconds, formatted as "start-end"
                String timeStr = jsonObject.optString("t");
                String[] timeArr = timeStr.split("-");
                // An entry whose "t" has no dash is skipped.
                if (timeArr.length >= 2) {
                    TipsBean bean = new TipsBean();
                    bean.start = Integer.parseInt(timeArr[0]);
                    bean.end = Integer.parseInt(timeArr[1]);
                    JSONArray jsonArrayKeys = jsonObject.optJSONArray("keys");
                    if (jsonArrayKeys != null) {
                        bean.keys = new ArrayList<>();

                        // each key is formatted as "keyType_key[_url]"
                        for (int j = 0; j < jsonArrayKeys.length(); j++) {
                            AdKeys keys = new AdKeys();
                            String keysStr = jsonArrayKeys.optString(j);
                            // "1_2" gives keyType 1 and key 2. With a third part, the url is
                            // everything after the first two fields, so "1_2_a_b" keeps its
                            // underscore and yields "a_b".
                            String[] keysArray = keysStr.split("_");
                            // The inner try drops only the bad key, so one malformed key does not
                            // lose the rest of the entry.
                            try {
                                if (keysArray.length >= 2) {
                                    keys.keyType = Integer.parseInt(keysArray[0]);
                                    keys.key = Integer.parseInt(keysArray[1]);
                                    if (keysArray.length >= 3) {
                                        String urlPrefix = keysArray[0] + "_" + keysArray[1] + "_";
                                        keys.url = keysStr.substring(urlPrefix.length());
                                    }
                                    bean.keys.add(keys);
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, "transformTipsBean, key error:" + e);
                            }
                        }
                    }
                    bean.texts = jsonObject.optJSONArray("pa");
                    tipBeans.add(bean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private SpannableString buildTipText(JSONArray textArray, int remainingSeconds, int skipRemainingSeconds) {
        SpannableString tipText = null;
        try {
            // The first pass builds the full text. The second pass repeats the same substitutions
            // so each segment's span offsets match its position in that text.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < textArray.length(); i++) {
                JSONArray textTmp = textArray.optJSONArray(i);
                builder.append(textTmp.optString(0)
                        .replace(AD_TIME_PLACEHOLDER, String.valueOf(remainingSeconds))
                        .replace(SKIP_TIME_PLACEHOLDER, String.valueOf(skipRemainingSeconds)));
            }
            // If an exception happens before this line the method returns null; after it, the text
            // is returned with whatever spans were set before the failure.
            tipText = new SpannableString(builder);
            int checkedLenTotal = 0;
            for (int i = 0; i < textArray.length(); i++) {
                JSONArray textTmp = textArray.optJSONArray(i);
                String checkedText = textTmp.optString(0)
                        .replace(AD_TIME_PLACEHOLDER, String.valueOf(remainingSeconds))
                        .replace(SKIP_TIME_PLACEHOLDER, String.valueOf(skipRemainingSeconds));
                // style parameters formatted as "size_color_bold"
                String checkedTextParam = textTmp.optString(1);
                if (!TextUtils.isEmpty(checkedText) && !TextUtils.isEmpty(checkedTextParam)) {
                    // The -1 limit keeps empty trailing fields, so "24__" splits into three parts
                    // (size 24, no colour, not bold) instead of one part that would fail the
                    // length check.
                    String[] params = checkedTextParam.split("_", -1);
                    if (params.length >= 3) {
                        if (!TextUtils.isEmpty(params[0])) {
                            // Size is in pixels for AbsoluteSizeSpan's int constructor. Example:
                            // segments ["Ad ", "24__1"] and ["__ADTIME__s", ""] at 5 s give "Ad
                            // 5s", with size 24 and bold applied to offsets 0 to 3 only.
                            int textSize = Integer.parseInt(params[0]);
                            tipText.setSpan(new AbsoluteSizeSpan(textSize),
                                    checkedLenTotal, checkedText.length() + checkedLenTotal,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (!TextUtils.isEmpty(params[1])) {
                            String textColor = params[1];
                            // Color.parseColor throws on an unrecognised colour string, which ends
                            // styling for the remaining segments through the catch below.
                            tipText.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                                    checkedLenTotal, checkedText.length() + checkedLenTotal,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (!TextUtils.isEmpty(params[2])) {
                            int isBold = Integer.parseInt(params[2]);
                            // Only the value 1 turns on bold; any other number leaves the segment
                            // regular.
                            if (isBold == 1) {
                                tipText.setSpan(new StyleSpan(Typeface.BOLD),
                                        checkedLenTotal, checkedText.length() + checkedLenTotal,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(checkedText)) {
                    checkedLenTotal += checkedText.length();
                }
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "getTipText, error:" + e);
        }
        return tipText;
    }

}
