/*
 * Shows a focusable hint button near the bottom of this layout saying a device tried to connect,
 * with the device name and the enter segment highlighted. show() rebuilds the content on each call
 * and fills the text from PreemptManager's connecting user. The name comes from the saved user
 * record if PreemptSaver finds one, or else from the bean itself, using the first non-empty value
 * of displayName, userName, deviceName and userId. Key handling works only while deviceManagerView
 * is set and visible.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.UserIdentity;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class PreemptBlackUserView extends RelativeLayout {
    private final String TAG = "PT_BlackUserLayout";

    Context context;
    PreemptDeviceManagerView deviceManagerView;
    Button button;
    InputPreemptBean selectedDevice;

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

    private void init() {
        this.context = getContext();
        button = new Button(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        button.setTextColor(Color.WHITE);
        button.setPadding(Utils.getRelativeWidth(41),
                Utils.getRelativeWidth(28),
                Utils.getRelativeWidth(41),
                Utils.getRelativeWidth(30));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Stays hidden until show() is called.
        setVisibility(GONE);
    }

    public void showDevice(InputPreemptBean bean) {
        this.selectedDevice = bean;
        UserIdentity item = PreemptSaver.getInstance(context).findUserBean(bean);
        if (item == null) {
            item = bean;
        }
        // This is false only when both the bean and the saved lookup are null; the button then
        // keeps its previous text.
        if (item != null) {
            String str = item.displayName;
            if (TextUtils.isEmpty(str)) {
                str = item.userName;
            }
            if (TextUtils.isEmpty(str)) {
                str = item.deviceName;
            }
            if (TextUtils.isEmpty(str)) {
                str = item.userId;
            }
            setHintText(str);
        }
    }

    private void setHintText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Wraps the name once, so "TV" becomes "(TV)" while "(TV)" is left as it is.
        if (!text.startsWith("(")) {
            text = "(" + text + ")";
        }
        if (button != null) {
            String part1 = Resource.getString("has_device");
            String nameHint = text;
            String part2 = Resource.getString("black_try_connect");
            String part3 = Resource.getString("black_enter");
            String part4 = Resource.getString("checkdetail");
            SpannableString spannableString = new SpannableString(part1 + nameHint + part2 + part3 + part4);
            int deviceNameStart = part1.length();
            int deviceNameLength = nameHint.length();
            CustomVerticalCenterSpan verticalCenterSpan = new CustomVerticalCenterSpan(Utils.getRelativeWidth(20), 0xfff6a623);
            // Span offsets follow the concatenation order. For example, if part1 has length 5 and
            // the name "(TV)" has length 4, the name span covers characters 5 to 9.
            spannableString.setSpan(verticalCenterSpan, deviceNameStart, deviceNameStart + deviceNameLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The enter segment starts after the name and part2. With part2 of length 6 in the
            // example above, it starts at 15 and gets the same highlight colour.
            int enterStart = deviceNameStart + deviceNameLength + part2.length();
            int enterLength = part3.length();
            spannableString.setSpan(new ForegroundColorSpan(0xfff6a623), enterStart, enterStart + enterLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            button.setText(spannableString);
        }
    }

    /**
     * Consumes only a back key-up while the manager view's switch state is 1, and turns that
     * switch back. Every other key is left to the caller.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (deviceManagerView == null || deviceManagerView.getVisibility() != VISIBLE) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (deviceManagerView.getSwitchState() == 1) {
                        deviceManagerView.toggleSwitch();
                        return true;
                    }
                }
        }
        return false;
    }

    public void show() {
        SinkLog.i(TAG, "show");
        // Clearing the children first lets show() run again without adding the button twice.
        removeAllViews();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = Utils.getRelativeWidth(61);
        addView(button, layoutParams);
        Utils.setBackgroundDrawable(button, Resource.getImagePath("black_user_bg"));
        button.requestFocus();
        button.setOnClickListener(new BlackUserViewClickListener(this));
        showDevice(PreemptManager.getInstance(context).getConnectingUser());
        setVisibility(VISIBLE);
    }

    /**
     * Only hides the layout; the button and its text remain until the next show().
     */
    public void dismiss() {
        setVisibility(GONE);
    }
}
