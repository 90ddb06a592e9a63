/*
 * Builds a bottom-anchored prompt, drawn entirely in code, that asks the user to allow or reject a
 * connecting device and reports the answer through a ChooseListener. setCallback fills in the
 * device name and records whether the request carries an id. setEntryType fills in the question
 * and countdown line. Two helper listeners share its package-private buttons and state: the click
 * listener turns presses into choice codes and may open a small reject panel, and the focus
 * listener repaints buttons through setButtonState. onKeyEvent moves focus itself between the
 * three main buttons and the two panel buttons.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedUser;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.UserIdentity;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class PreemptCloudConnectDialog extends RelativeLayout implements ViewController {
    private final String TAG = "PT_PreemptCloudConnectDialog";

    /**
     * Button looks used by setButtonState; the focus listener passes the same values as the
     * literals 1, 2 and 3.
     */
    private final int stateFocused = 1;
    private final int stateNormal = 2;
    private final int statePressed = 3;

    /**
     * Normal buttons get dark text on the gray background; focused and pressed buttons get white
     * text on blue or grey.
     */
    private final int textColorNormal = Color.parseColor("#3e3e3e");
    private final int textColorFocused = Color.WHITE;
    private final int textColorPressed = Color.WHITE;

    /**
     * Rounded backgrounds built once in initViews and shared by all buttons; whiteBackground is
     * used only as the reject panel's own background.
     */
    private Drawable whiteBackground;
    private Drawable blueBackground;
    private Drawable grayBackground;
    private Drawable greyBackground;

    /**
     * Container for rejectOnceButton and blackRejectButton, hidden at first and positioned under
     * the reject button's X by showRejectPanel.
     */
    private View rejectPanel;
    /**
     * Package-private so the click and focus listeners can compare clicked views against them and
     * repaint them.
     */
    Button allowOnceButton;
    Button allowWhiteButton;
    Button rejectButton;
    Button rejectOnceButton;
    Button blackRejectButton;
    private TextView deviceNameText;
    private TextView askText;
    private TextView countdownText;
    /**
     * Returned by getViewName; the constructor sets it to an empty string.
     */
    private String deviceId;
    /**
     * Receives the choice codes; the click listener checks it for null, so clicks before
     * setViewListener do nothing.
     */
    ChooseListener choiceListener;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Starts true and is recomputed by setCallback; when false, the reject button rejects at once
     * instead of opening the reject panel.
     */
    boolean hasValidId;

    /**
     * netType is only logged. Both listeners must exist before initViews, which attaches them to
     * every button; creating them afterwards would leave the buttons with null listeners.
     */
    public PreemptCloudConnectDialog(Context context,int netType) {
        super(context);
        deviceId = "";
        hasValidId = true;
        clickListener = new PreemptCloudConnectClickListener(this);
        focusListener = new PreemptCloudConnectFocusListener(this);
        SinkLog.i(TAG, "netType " + netType);
        this.context = context;
        initViews();
    }

    /**
     * Builds the whole view tree: a 960 by 360 rounded root panel, centered 120 units above the
     * bottom edge, holding the name and question row, the countdown row and the button row. The
     * hidden reject panel is added as a separate child of this layout. Every size goes through
     * Utils.getRelativeWidth.
     */
    public void initViews() {

        // Alpha is zero, so only the panels themselves are visible.
        setBackgroundColor(Color.parseColor("#00000000"));

        // All four share a 16-unit corner radius and differ only in fill color.
        whiteBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(16), Color.parseColor("#FFFFFF"));
        blueBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(16), Color.parseColor("#2C83FE"));
        grayBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(16), Color.parseColor("#F0F2F5"));
        greyBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(16), Color.parseColor("#9B9B9B"));

        LinearLayout mRootPanel = new LinearLayout(context);

        Utils.setBackgroundDrawable(mRootPanel, DrawableUtils.createDrawable(Utils.getRelativeWidth(32),
                Color.parseColor("#FFFFFF"), 2, Color.parseColor("#1a000000")));
        mRootPanel.setOrientation(LinearLayout.VERTICAL);
        mRootPanel.setGravity(Gravity.CENTER_HORIZONTAL);

        SinkLog.i(TAG, "init rootPanel w/h: " + Utils.getRelativeWidth(960) + "/" + Utils.getRelativeWidth(360));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(960), Utils.getRelativeWidth(360));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.getRelativeWidth(120);
        addView(mRootPanel, layoutParams);

        // First row: the device name followed directly by the question text, filled in later by
        // setCallback and setEntryType.
        LinearLayout firstLine = new LinearLayout(context);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);
        firstLine.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstParam.topMargin = Utils.getRelativeWidth(62);
        firstParam.gravity = Gravity.CENTER_HORIZONTAL;
        mRootPanel.addView(firstLine, firstParam);

        deviceNameText = new TextView(context);
        deviceNameText.setTextColor(Color.parseColor("#17181A"));
        deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams diviceTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstLine.addView(deviceNameText, diviceTextParam);

        askText = new TextView(context);
        askText.setTextColor(Color.parseColor("#17181A"));
        askText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams askTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstLine.addView(askText, askTextParam);

        // Second row holds only the countdown text written by setEntryType.
        LinearLayout secondLine = new LinearLayout(context);
        secondLine.setOrientation(LinearLayout.HORIZONTAL);
        secondLine.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams secondLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLineParam.gravity = Gravity.CENTER_HORIZONTAL;
        secondLineParam.topMargin = Utils.getRelativeWidth(16);
        mRootPanel.addView(secondLine, secondLineParam);

        countdownText = new TextView(context);
        countdownText.setTextColor(Color.parseColor("#17181A"));
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams countdownTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLine.addView(countdownText, countdownTextParam);

        //button line
        LinearLayout thirdLine = new LinearLayout(context);
        thirdLine.setOrientation(LinearLayout.HORIZONTAL);
        thirdLine.setGravity(12);
        LinearLayout.LayoutParams thirdLineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thirdLineParam.topMargin = Utils.getRelativeWidth(50);
        mRootPanel.addView(thirdLine, thirdLineParam);

        // Buttons are added left to right as reject, allow-white, allow-once; the key handlers
        // follow this order when moving focus with left and right.
        rejectButton = new Button(context);
        rejectButton.setId(Utils.generateViewId());
        rejectButton.setText(Resource.getString("refuse"));
        // This text color, like those of the other two buttons, is overwritten by setButtonState
        // at the end of initViews.
        rejectButton.setTextColor(Color.parseColor("#F0F2F5"));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        rejectButton.setIncludeFontPadding(false);
        rejectButton.setPadding(0, 0, 0, 0);
        rejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240),
                Utils.getRelativeWidth(96));
        buttonParam.rightMargin = Utils.getRelativeWidth(22);
        buttonParam.weight = 20;
        thirdLine.addView(rejectButton, buttonParam);

        allowWhiteButton = new Button(context);
        allowWhiteButton.setId(Utils.generateViewId());
        allowWhiteButton.setText(Resource.getString("allow_white"));
        allowWhiteButton.setTextColor(Color.parseColor("#F0F2F5"));
        allowWhiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        allowWhiteButton.setIncludeFontPadding(false);
        allowWhiteButton.setPadding(0, 0, 0, 0);
        allowWhiteButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams buttonParam1 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240),
                Utils.getRelativeWidth(96));
        buttonParam.leftMargin = Utils.getRelativeWidth(22);
        buttonParam.rightMargin = Utils.getRelativeWidth(22);
        buttonParam1.weight = 20;
        thirdLine.addView(allowWhiteButton, buttonParam1);

        allowOnceButton = new Button(context);
        allowOnceButton.setId(Utils.generateViewId());
        // setCallback later replaces this label with the all_interim string.
        allowOnceButton.setText(Resource.getString("allow_once"));
        allowOnceButton.setTextColor(Color.parseColor("#F0F2F5"));
        allowOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        allowOnceButton.setIncludeFontPadding(false);
        allowOnceButton.setPadding(0, 0, 0, 0);
        allowOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams buttonParam2 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240),
                Utils.getRelativeWidth(96));
        buttonParam2.leftMargin = Utils.getRelativeWidth(22);
        buttonParam2.weight = 20;
        thirdLine.addView(allowOnceButton, buttonParam2);

        // createRejectPanel assigns rejectOnceButton and blackRejectButton, so it must run before
        // the listener calls below, which would throw on a null button.
        createRejectPanel();
        rejectPanel.setVisibility(View.GONE);

        // The panel is a direct child of this layout rather than of the root panel, so
        // showRejectPanel computes its X from the reject button's summed offsets; vertically it
        // sits 270 units above the bottom.
        RelativeLayout.LayoutParams rejectPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rejectPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rejectPanelParams.bottomMargin = Utils.getRelativeWidth(270);
        addView(rejectPanel, rejectPanelParams);

        // Every button starts in the normal look; focus changes repaint them afterwards.
        setButtonState(allowOnceButton, stateNormal);
        setButtonState(allowWhiteButton, stateNormal);
        setButtonState(rejectButton, stateNormal);
        setButtonState(rejectOnceButton, stateNormal);
        setButtonState(blackRejectButton, stateNormal);
        allowOnceButton.setOnFocusChangeListener(focusListener);
        allowWhiteButton.setOnFocusChangeListener(focusListener);
        rejectButton.setOnFocusChangeListener(focusListener);
        rejectOnceButton.setOnFocusChangeListener(focusListener);
        blackRejectButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Returns deviceId, which the constructor sets to an empty string.
     */
    @Override
    public String getViewName() {
        return deviceId;
    }

    /**
     * Builds a vertical white panel with reject-once above black-reject, each 240 by 66 units. It
     * is stored in rejectPanel only at the end, so rejectPanel stays null until this returns.
     */
    private void createRejectPanel() {
        LinearLayout mRejectPanel = new LinearLayout(context);
        mRejectPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        mRejectPanel.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(mRejectPanel, whiteBackground);

        rejectOnceButton = new Button(context);

        rejectOnceButton.setText(Resource.getString("reject_once"));
        rejectOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        rejectOnceButton.setIncludeFontPadding(false);
        rejectOnceButton.setPadding(0, 0, 0, 0);
        rejectOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectOncedParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240),
                Utils.getRelativeWidth(64 + 2));
        mRejectPanel.addView(rejectOnceButton, rejectOncedParams);

        blackRejectButton = new Button(context);
        blackRejectButton.setText(Resource.getString("black_reject"));
        blackRejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        blackRejectButton.setIncludeFontPadding(false);
        blackRejectButton.setPadding(0, 0, 0, 0);
        blackRejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams blackParam = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240),
                Utils.getRelativeWidth(64 + 2));
        mRejectPanel.addView(blackRejectButton, blackParam);
        this.rejectPanel = mRejectPanel;
    }

    @Override
    public void release() {
        if (allowOnceButton != null) {
            allowOnceButton.requestFocus();
            setButtonState(allowOnceButton, stateFocused);
        }
    }

    @Override
    public void setCallback(InputPreemptBean input) {
        // A null input changes nothing. Otherwise the method relabels allow-once, shows the best
        // available name and recomputes hasValidId.
        if (input == null) {
            SinkLog.w(TAG, "setPreemptBean invalid input");
            return;
        }

        allowOnceButton.setText(Resource.getString("all_interim"));

        if (deviceNameText != null) {
            // Looks up a cached user for this request; the cast requires input to also be a
            // UserIdentity.
            CachedUser userBean = PreemptSaver.getInstance(context).findUserBean((UserIdentity) input);
            deviceNameText.setText(getValidName(input, userBean));
            SinkLog.i(TAG, "setPreemptBean mDeviceNameTxt setText " + getValidName(input, userBean));
        }
        hasValidId = false;
        // For example, an empty userId and an empty device id give false; either one non-empty
        // gives true.
        if (!TextUtils.isEmpty(input.userId) || !TextUtils.isEmpty(input.getDeviceId())) {
            hasValidId = true;
        } else {
            SinkLog.w(TAG, "setPreemptBean has no valid id, " + input);
        }
    }

    /**
     * Picks the name in this order: the name sent with the request, the cached user's name, then a
     * generic label for deviceType 100 to 103. Any other type leaves the result null. Example:
     * empty name, no cached user, type 101 gives the ios_phone string.
     */
    private String getValidName(InputPreemptBean input, CachedUser userBean) {
        String deviceName = null;
        if (input == null) {
            return deviceName;
        }

        if (!TextUtils.isEmpty(input.name)) {
            deviceName = input.name;
            SinkLog.i(TAG, "getValidName input: " + deviceName);
        } else if (userBean != null && !TextUtils.isEmpty(userBean.name)) {
            deviceName = userBean.name;
            SinkLog.i(TAG, "getValidName cache: " + deviceName);
        } else {
            SinkLog.i(TAG, "getValidName type:" + input.deviceType);
            switch (input.deviceType) {
                case 100:
                    deviceName = Resource.getString("android_phone");
                    break;
                case 101:
                    deviceName = Resource.getString("ios_phone");
                    break;
                case 102:
                    deviceName = Resource.getString("mac_cp");
                    break;
                case 103:
                    deviceName = Resource.getString("pc_cp");
                    break;
                default:
                    SinkLog.w(TAG, "getValidName there has no valid name");
                    break;
            }
        }
        return deviceName;
    }

    @Override
    public void setViewListener(ChooseListener callback) {
        this.choiceListener = callback;
    }

    @Override
    public void setEntryType(int timeout) {
        if (countdownText != null) {
            String typeAppearText = Resource.getString("connect_yes_or_not");
            // If setCallback found no name, or has not run yet, the first row falls back to the
            // common_connect text.
            if (TextUtils.isEmpty(deviceNameText.getText())) {
                String unknownText = Resource.getString("common_connect");
                deviceNameText.setText(unknownText);
            }
            askText.setText(Resource.getString("cloud_ask_connect"));
            if (!TextUtils.isEmpty(typeAppearText))
                countdownText.setText(typeAppearText.replace("__TIME__", timeout + ""));
        }
    }

    /**
     * Maps a state to a background and text color. A null button or an unknown state is ignored,
     * so calls made before the reject panel exists do nothing.
     */
    void setButtonState(Button button, int state) {
        if (button == null) return;
        switch (state) {
            case stateFocused:
                Utils.setBackgroundDrawable(button, blueBackground);
                button.setTextColor(textColorFocused);
                break;
            case stateNormal:
                Utils.setBackgroundDrawable(button, grayBackground);
                button.setTextColor(textColorNormal);
                break;
            case statePressed:
                Utils.setBackgroundDrawable(button, greyBackground);
                button.setTextColor(textColorPressed);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the panel lined up with the reject button and moves focus into it.
     */
    final void showRejectPanel() {
        rejectPanel.setVisibility(View.GONE);
        rejectPanel.setVisibility(View.VISIBLE);

        // getX is relative to the direct parent, so the button's X is added to the button row's X
        // and the root panel's X to get an X in this layout. Example: button at 0, row at 40 and
        // root panel at 480 give 520.
        float mRejectPanelX = rejectButton.getX();
        if (rejectButton.getParent() != null) {
            mRejectPanelX += ((View) rejectButton.getParent()).getX();
            if (rejectButton.getParent().getParent() != null) {
                mRejectPanelX += ((View) ((View) rejectButton.getParent()).getParent()).getX();
            }
        }
        rejectPanel.setX(mRejectPanelX);

        rejectPanel.setVisibility(View.VISIBLE);

        // Focusing reject-once fires the focus listener, which paints the reject button as pressed
        // while the panel is open.
        rejectOnceButton.requestFocus();
    }

    private void hideRejectPanel() {
        rejectPanel.setVisibility(View.GONE);
    }

    private boolean isRejectPanelShowing() {
        return rejectPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Assigned in the constructor before initViews attaches it to all five buttons.
     */
    View.OnFocusChangeListener focusListener;

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Routes the key to the handler of whichever button has focus, and returns false when none
        // of the five has it. Handlers move focus only on ACTION_UP but return true for both the
        // down and the up event of a handled key, so both halves count as consumed.
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (allowOnceButton.hasFocus()) {
            return handleAllowOnceKey(keyCode, action);
        } else if (allowWhiteButton.hasFocus()) {
            return handleAllowWhiteKey(keyCode, action);
        } else if (rejectButton.hasFocus()) {
            return handleRejectKey(keyCode, action);
        } else if (rejectOnceButton.hasFocus()) {
            return handleRejectOnceKey(keyCode, action);
        } else if (blackRejectButton.hasFocus()) {
            return handleBlackRejectKey(keyCode, action);
        }
        return false;
    }

    /**
     * Allow-once is the rightmost button: left goes to allow-white, and the other arrows are
     * swallowed so focus stays put. Keys such as center or back return false.
     */
    private boolean handleAllowOnceKey(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    allowWhiteButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return false;
    }

    /**
     * Middle button: left goes to reject, right to allow-once, and up and down are swallowed.
     */
    private boolean handleAllowWhiteKey(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    rejectButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    allowOnceButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }
        return false;
    }

    /**
     * Leftmost button: only right moves focus, to allow-white; the other arrows are swallowed.
     */
    private boolean handleRejectKey(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    allowWhiteButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
        }
        return false;
    }

    /**
     * Top of the reject panel: down goes to black-reject, and back hides the panel and returns
     * focus to the reject button. The other arrows are swallowed.
     */
    private boolean handleRejectOnceKey(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP)
                    blackRejectButton.requestFocus();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                return true;
        }
        return false;
    }

    /**
     * Bottom of the reject panel: up returns to reject-once, and down or back hide the panel and
     * focus the reject button.
     */
    private boolean handleBlackRejectKey(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    rejectOnceButton.requestFocus();
                }
                return true;
        }
        return false;
    }
}
