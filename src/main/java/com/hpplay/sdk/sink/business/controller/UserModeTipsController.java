/*
 * Shows one rounded, semi-transparent tip box on the right edge, vertically centred, with text
 * built from a template containing a countdown placeholder and a key placeholder. updateTip fills
 * both placeholders and draws the rest of the text in a dimmer white, with the inserted countdown
 * and key in full white.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

public class UserModeTipsController extends RelativeLayout {
    private static final String TAG = "TipsController";
    /**
     * __TIPTIME__ takes the countdown number and __TIPKEY__ takes the key label.
     */
    private String mTipsTxt = "投屏限时体验 __TIPTIME__ 分钟，按__TIPKEY__解锁限制";
    private static final String TIPTIME = "__TIPTIME__";
    private static final String TIPKEY = "__TIPKEY__";
    private TextView mBaseTipView;

    public UserModeTipsController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Protected so that a subclass can restyle the box. init still applies its own padding and
     * layout afterwards.
     */
    protected TextView createBaseTipView(Context context) {
        TextView tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        tipView.setTextColor(Color.WHITE);
        Utils.setBackgroundDrawable(tipView, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(100), Color.parseColor("#4C000000")));
        return tipView;
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mBaseTipView = createBaseTipView(context);
        int paddingH = Utils.getRelativeWidth(20);
        int paddingV = Utils.getRelativeWidth(17);
        mBaseTipView.setPadding(paddingH, paddingV, paddingH, paddingV);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.topMargin = Utils.getRelativeWidth(35);
        layoutParams.rightMargin = Utils.getRelativeWidth(35);
        // Keeps the tip within the right two-thirds of the screen. For example, a 1920 px wide
        // screen gives a 640 px left margin.
        layoutParams.leftMargin = Utils.getScreenWidth(context) / 3;
        addView(mBaseTipView, layoutParams);
    }

    public void updateTip(int countdownTimes, String keyStr) {
        SinkLog.i(TAG, "updateTip countdown " + countdownTimes + ", keyStr:" + keyStr);
        // Any failure is only logged, so the view keeps its previous text.
        try {
            SpannableString sb = getTipText(String.valueOf(countdownTimes), keyStr);
            if (null != mBaseTipView) mBaseTipView.setText(sb);
        } catch (Exception ex) {
            SinkLog.i(TAG, "updateTip " + ex);
        }
    }

    private SpannableString getTipText(String secondsStr, String keyStr) {
        String txt = mTipsTxt.replace(TIPTIME, secondsStr);
        // A null or empty key label falls back to a default label so the placeholder is never left
        // empty.
        if (TextUtils.isEmpty(keyStr)) keyStr = "【OK键】";
        String txt2 = txt.replace(TIPKEY, keyStr);
        // The first occurrence is highlighted. For example, countdown "5" highlights the first "5"
        // in the filled text, covering the range [index, index+1).
        int index = txt2.indexOf(secondsStr);
        int insertStart = index;
        int insertEnd = index + secondsStr.length();
        int index_key = txt2.indexOf(keyStr);
        int insertStart_key = index_key;
        int insertEnd_key = index_key + keyStr.length();

        SpannableString s = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(txt2);
            s = new SpannableString(sb);
            // The two white spans are set after this base span so they override its colour on the
            // countdown and key ranges. If span setup throws, null is returned.
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#B2FFFFFF")), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.WHITE), insertStart, insertEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.WHITE), insertStart_key, insertEnd_key, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            SinkLog.i(TAG, "getTipText, error:" + e);
        }
        return s;
    }

}
