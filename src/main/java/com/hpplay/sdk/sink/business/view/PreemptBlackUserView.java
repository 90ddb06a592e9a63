/*
 * Shows a bottom-centred tip button naming a device that tried to connect, and swaps it for a
 * full-size PreemptDeviceManagerView when clicked. The view starts hidden; show() rebuilds its
 * children, fills the tip text from the manager's connecting user and makes it visible, while
 * dismiss() only hides it. setDeviceName resolves a label from the bean or its cached copy and
 * builds a highlighted message. handleKeyEvent lets the list view step back out of mode 1 on a
 * back-key release.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class PreemptBlackUserView extends RelativeLayout {
    private final String TAG = "PT_BlackUserLayout";

    Context mContext;
    Button mTipBtn;
    PreemptDeviceManagerView mMirrorUserListsView;
    /**
     * Kept by setDeviceName so the list view opened on click can be initialised with its netType;
     * when it is null, 100 is passed instead.
     */
    InputPreemptBean mPreemptBean;

    public PreemptBlackUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptBlackUserView(Context context) {
        this(context, null);
    }

    public PreemptBlackUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only styles the button; it is not attached until show() adds it, and the layout stays hidden
     * until then.
     */
    private void init() {
        mContext = getContext();
        mTipBtn = new Button(mContext);
        mTipBtn.setTextSize(0, Utils.getRelativeWidth(30));
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setPadding(Utils.getRelativeWidth(41), Utils.getRelativeWidth(28), Utils.getRelativeWidth(41), Utils.getRelativeWidth(30));
        mTipBtn.setBackgroundColor(Color.TRANSPARENT);
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * A cached bean from PreemptSaver replaces the passed one when present. The label falls back
     * from name to mac to ip to uids, taking the first non-empty value; if all are empty, the
     * private overload ignores the empty string and the text stays as it was.
     */
    public void setDeviceName(InputPreemptBean string) {
        PreemptBean aString = string;
        mPreemptBean = string;
        PreemptBean aString1 = PreemptSaver.getInstance(mContext).getCachedBean(string);
        if (aString1 != null) {
            aString = aString1;
        }
        if (null != aString) {
            String str = aString.name;
            if (TextUtils.isEmpty(str)) {
                str = aString.mac;
            }
            if (TextUtils.isEmpty(str)) {
                str = aString.ip;
            }
            if (TextUtils.isEmpty(str)) {
                str = aString.uids;
            }
            setDeviceName(str);
        }

    }

    private void setDeviceName(String string) {
        if (!TextUtils.isEmpty(string)) {
            // Wraps the label in parentheses unless it already starts with one, so the span
            // offsets below use the wrapped length.
            if (!string.startsWith("(")) {
                string = "(" + string + ")";
            }
            if (null != mTipBtn) {
                String s1 = Resource.getString("has_device");
                String s2 = Resource.getString("black_try_connect");
                String s3 = Resource.getString("black_enter");
                String s4 = Resource.getString("checkdetail");
                SpannableString spannableString = new SpannableString(s1 + string + s2 + s3 + s4);
                // Span offsets are running lengths: with s1 of 5 chars, label "(TV)" of 4, s2 of 6
                // and s3 of 2, the label span covers 5–9 and the s3 colour span covers 15–17,
                // while s4 stays uncoloured.
                spannableString.setSpan(new CustomVerticalCenterSpan(Utils.getRelativeWidth(20), Color.parseColor("#f6a623")), s1.length(), s1.length() + string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f6a623")), s1.length() + string.length() + s2.length(), s1.length() + string.length() + s2.length() + s3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTipBtn.setText(spannableString);
            }
        }
    }

    /**
     * Consumes only a back-key release while the list view is visible and in mode 1, switching its
     * mode; every other event, including the back-key press, returns false for the caller to
     * handle.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (null != mMirrorUserListsView && mMirrorUserListsView.getVisibility() == VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mMirrorUserListsView.getMode() == 1) {
                        mMirrorUserListsView.changeMode();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void show() {
        SinkLog.i(TAG, "show");
        // Clearing children first drops any list view opened by an earlier click, so each show
        // starts again from the tip button.
        removeAllViews();
        LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipLayoutParams.bottomMargin = Utils.getRelativeWidth(61);
        addView(mTipBtn, tipLayoutParams);
        Utils.setBackgroundDrawable(mTipBtn, Resource.getImagePath("black_user_bg"));
        mTipBtn.requestFocus();
        mTipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView(mTipBtn);
                mMirrorUserListsView = new PreemptDeviceManagerView(mContext);
                if (null != mPreemptBean) {
                    mMirrorUserListsView.init(mPreemptBean.netType);
                } else {
                    mMirrorUserListsView.init(100);
                }
                mMirrorUserListsView.setType(2);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(mMirrorUserListsView, layoutParams);
            }
        });
        setDeviceName(PreemptManager.getInstance(mContext).getConnectingUser());
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
