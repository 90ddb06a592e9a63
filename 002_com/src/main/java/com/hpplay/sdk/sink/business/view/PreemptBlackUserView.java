/*
 * Shows a layout, hidden at first, holding a focused button whose text names a device, built from
 * resource strings with the name and one phrase colored. Clicking the button swaps it for a
 * full-size PreemptDeviceManagerView. show() rebuilds the children, attaches the click handler and
 * fills the text from PreemptManager, while dismiss() only hides the layout. The bean given to
 * setDeviceName(c) is kept and read later by the click handler.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.a.c;
import com.hpplay.sdk.sink.preempt.a.d;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class PreemptBlackUserView extends RelativeLayout {

    private final String TAG = "PT_BlackUserLayout";
    Button mTipBtn;
    /**
     * Null until the button is first clicked, and each click builds a new instance, so
     * handleKeyEvent checks for null first.
     */
    PreemptDeviceManagerView mMirrorUserListsView;
    Context mContext;
    /**
     * Set by setDeviceName(c) and read in the click handler, where null selects the fallback init
     * value.
     */
    c mPreemptBean;

    public PreemptBlackUserView(Context context) {
        this(context, null);
    }

    public PreemptBlackUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptBlackUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Styles the button but does not add it, and the layout starts GONE, so nothing appears before
     * show().
     */
    private void init() {
        mContext = getContext();
        mTipBtn = new Button(mContext);
        mTipBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setPadding(Utils.getRelativeWidth(41), Utils.getRelativeWidth(28), Utils.getRelativeWidth(41), Utils.getRelativeWidth(30));
        mTipBtn.setBackgroundColor(Color.TRANSPARENT);
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /**
     * Uses the result of PreemptSaver when it is non-null, otherwise the given bean. The name is
     * the first non-empty of h, f, g and e, in that order.
     */
    public void setDeviceName(c bean) {
        d newBean = bean;
        mPreemptBean = bean;
        d savedBean = PreemptSaver.a(mContext).a((d) bean);
        if (savedBean != null) {
            newBean = savedBean;
        }
        if (newBean != null) {
            String name = newBean.h;
            if (TextUtils.isEmpty(name)) {
                name = newBean.f;
            }
            if (TextUtils.isEmpty(name)) {
                name = newBean.g;
            }
            if (TextUtils.isEmpty(name)) {
                name = newBean.e;
            }
            setDeviceName(name);
        }
    }

    /**
     * Wraps the name in parentheses unless it already starts with "(", so "TV" becomes "(TV)". An
     * empty name or a null button leaves the text unchanged.
     */
    private void setDeviceName(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            if (!deviceName.startsWith("(")) {
                deviceName = "(" + deviceName + ")";
            }
            if (mTipBtn != null) {
                String firstStr = Resource.getString("has_device");
                String midStr = Resource.getString("black_try_connect");
                String lastStr = Resource.getString("black_enter");
                String enterDetail = Resource.getString("checkdetail");
                SpannableString tipText = new SpannableString(firstStr + deviceName + midStr + lastStr + enterDetail);
                // highlight the device name and the "enter" hint
                tipText.setSpan(new CustomVerticalCenterSpan(Utils.getRelativeWidth(20), Color.parseColor("#f6a623")),
                        firstStr.length(), firstStr.length() + deviceName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Covers lastStr only. With a 5-char firstStr, "(TV)" and a 6-char midStr, it
                // starts at index 15, and the trailing enterDetail stays uncolored.
                tipText.setSpan(new ForegroundColorSpan(Color.parseColor("#f6a623")),
                        firstStr.length() + deviceName.length() + midStr.length(), firstStr.length() + deviceName.length() + midStr.length() + lastStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mTipBtn.setText(tipText);
            }
        }
    }

    /**
     * Consumes BACK only on release, while the list is visible and in mode 1, by calling
     * changeMode(). Every other event returns false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mMirrorUserListsView != null && mMirrorUserListsView.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mMirrorUserListsView.getMode() == 1) {
                mMirrorUserListsView.changeMode();
                return true;
            }
        }
        return false;
    }

    public void show() {
        SinkLog.i(TAG, "show");
        // Clearing children first lets show() run again: re-adding mTipBtn while it still had a
        // parent would throw, and an open list is discarded.
        removeAllViews();
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.getRelativeWidth(61);
        addView(mTipBtn, params);
        Utils.setBackgroundDrawable(mTipBtn, Resource.getImagePath("black_user_bg"));
        mTipBtn.requestFocus();
        mTipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace the tip with the device manager list
                removeView(mTipBtn);
                // Without a bean the list is initialised with 100 instead of the bean's j value.
                mMirrorUserListsView = new PreemptDeviceManagerView(mContext);
                if (mPreemptBean != null) {
                    mMirrorUserListsView.init(mPreemptBean.j);
                } else {
                    mMirrorUserListsView.init(100);
                }
                mMirrorUserListsView.setType(2);
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(mMirrorUserListsView, params);
            }
        });
        // Goes through the bean overload, so mPreemptBean is replaced before the button can be
        // clicked.
        setDeviceName(PreemptManager.a(mContext).c());
        setVisibility(View.VISIBLE);
    }

    /**
     * Children, including any open list, stay attached until the next show() clears them.
     */
    public void dismiss() {
        setVisibility(View.GONE);
    }

}
