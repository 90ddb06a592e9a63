/*
 * Builds a full-screen dimmed overlay whose bottom row holds a source icon, the connecting
 * device's name, a countdown line and two top-level buttons, plus two hidden two-button panels
 * that pop up above those buttons. The constructor builds every view once through initViews.
 * setPreemptBean then fills the name and decides idValid, and updateCountdown rewrites the
 * countdown text. Keys arrive through handleKeyEvent, which routes by the focused button to a
 * per-button handler that moves focus along fixed paths or closes a panel. Clicks and focus
 * changes go to ConnectDialogClickListener and ConnectDialogFocusListener, which read this class's
 * package-visible buttons, flags and state constants.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptCacheBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptIdentity;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class PreemptConnectDialog extends RelativeLayout {
    private final String logTag = "PT_PreemptConnectDialog";

    private Context context;
    private final int normalTextColor = Color.parseColor("#3e3e3e");
    private final int focusedTextColor = Color.parseColor("#ffffff");
    private final int disabledTextColor = Color.parseColor("#ffffff");
    /**
     * Reset by setPreemptBean to false when the bean has neither a uid nor a device id.
     * ConnectDialogClickListener opens a panel only while this is true. It starts true, so a
     * dialog that never gets a bean still opens panels.
     */
    boolean idValid = true;

    /**
     * Multiplier applied on top of screen scaling to most sizes: a 5 that screen-scales to 10
     * gives a corner radius of (int)(10*1.2)=12. The two top-level buttons, their margins and the
     * row's bottom margin do not use it.
     */
    private double scale = 1.2;
    private Drawable panelBackground;
    private Drawable focusedBackground;
    private Drawable normalBackground;
    private Drawable disabledBackground;
    /**
     * Panel containers set by createAllowPanel and createRejectPanel; the show and hide methods
     * only toggle their visibility and x position.
     */
    private View allowLayout;
    private TextView nameView;//连接设备名称
    private TextView countdownView;//倒计时
    /**
     * Width of the panel buttons, which showAllowPanel and showRejectPanel also use to center a
     * panel over its top-level button.
     */
    private int buttonWidth;
    private View rejectLayout;
    /**
     * Read only by ConnectDialogClickListener: when it is 100, the allow button reports a choice
     * directly and never opens its panel.
     */
    int type;
    public PreemptConnectDialog(Context context, int type) {
        super(context);
        SinkLog.i(logTag, "PreemptConnectDialog " + type);
        this.context = context;
        this.type = type;
        initViews();
    }

    /**
     * Called once from the constructor. The click and focus listeners are field initializers,
     * which Java runs before the constructor body, so they already exist when they are handed to
     * the buttons here.
     */
    public void initViews() {
        setBackgroundColor(Color.parseColor("#80000000"));
        // All four button and panel backgrounds share one corner radius; setButtonState swaps
        // among the focused, normal and disabled ones.
        panelBackground = DrawableUtil.createRoundDrawable((int) (SinkUtils.scaleIntToScreen(5) * scale), Color.parseColor("#FFFFFF"));
        focusedBackground = DrawableUtil.createRoundDrawable((int) (SinkUtils.scaleIntToScreen(5) * scale), Color.parseColor("#2C83FE"));
        normalBackground = DrawableUtil.createRoundDrawable((int) (SinkUtils.scaleIntToScreen(5) * scale), Color.parseColor("#FFFFFF"));
        disabledBackground = DrawableUtil.createRoundDrawable((int) (SinkUtils.scaleIntToScreen(5) * scale), Color.parseColor("#9B9B9B"));
        LinearLayout rootLayout = new LinearLayout(context);//主要布局
        SinkUtils.setViewBackground(rootLayout, DrawableUtil.createStrokeDrawable((int) (SinkUtils.scaleIntToScreen(14) * scale), Color.parseColor("#ccffffff"),
                (int) (2 * scale), Color.parseColor("#1a000000")));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER);
        LayoutParams rootParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The row is pinned to the bottom center. The panels use a larger bottom margin (206*scale
        // against 116 here), which places them higher than this row.
        rootParams.addRule(ALIGN_PARENT_BOTTOM);
        rootParams.addRule(CENTER_HORIZONTAL);
        rootParams.bottomMargin = SinkUtils.scaleIntToScreen(116);
        addView(rootLayout, rootParams);

        ImageView phoneIcon = new ImageView(context);
        phoneIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleDoubleToScreen(44 * scale), SinkUtils.scaleDoubleToScreen(78 * scale));
        phoneParams.leftMargin = SinkUtils.scaleDoubleToScreen(44 * scale);

        rootLayout.addView(phoneIcon, phoneParams);
        ImageLoader.with(context).load(Resource.getImagePath("source")).into(phoneIcon);

        LinearLayout leftlayout = new LinearLayout(context);//左侧连接设备名称布局
        leftlayout.setOrientation(LinearLayout.VERTICAL);
        leftlayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        connectParams.leftMargin = SinkUtils.scaleDoubleToScreen(27 * scale);
        rootLayout.addView(leftlayout, connectParams);

        nameView = new TextView(context);//设备名称
        nameView.setTextColor(Color.parseColor("#4a4a4a"));
        // Pixel units with an already screen-scaled value make the text follow screen scaling
        // instead of the system font-size setting.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(25 * scale));

        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftlayout.addView(nameView, nameParams);

        countdownView = new TextView(context);//倒计时
        countdownView.setTextColor(Color.parseColor("#4a4a4a"));
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(25 * scale));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftlayout.addView(countdownView, timeParams);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#979797"));
        // The width is (int)(1*1.2)=1 pixel and is not screen-scaled, so the divider stays a
        // hairline on any screen.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams((int) (1 * scale), SinkUtils.scaleDoubleToScreen(134 * scale));
        dividerParams.leftMargin = SinkUtils.scaleDoubleToScreen(50 * scale);
        rootLayout.addView(divider, dividerParams);

        allowButton = new Button(context);
        allowButton.setId(SinkUtils.generateViewId());
        allowButton.setText(Resource.getString("allow"));
        allowButton.setTextColor(Color.parseColor("#ffffff"));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(36));
        allowButton.setIncludeFontPadding(false);
        allowButton.setPadding(0, 0, 0, 0);
        allowButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(SinkUtils.scaleDoubleToScreen(174), SinkUtils.scaleDoubleToScreen(69));
        allowParams.leftMargin = SinkUtils.scaleIntToScreen(34);
        rootLayout.addView(allowButton, allowParams);

        rejectButton = new Button(context);
        rejectButton.setId(SinkUtils.generateViewId());
        // Read with a default of 101. Modes 3 and 4 get the "refuse" label, and
        // ConnectDialogClickListener reads the same preference on each click to skip the panels in
        // those modes.
        int preemptmode = SinkPreferences.getPreemptMode(101);

        if(preemptmode == 3 || preemptmode == 4) {
            rejectButton.setText(Resource.getString("refuse"));
        }else {
            rejectButton.setText(Resource.getString("reject"));
        }

        rejectButton.setTextColor(Color.parseColor("#ffffff"));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(36));
        rejectButton.setIncludeFontPadding(false);
        rejectButton.setPadding(0, 0, 0, 0);
        rejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(SinkUtils.scaleDoubleToScreen(174), SinkUtils.scaleDoubleToScreen(69));
        rejectParams.leftMargin = SinkUtils.scaleIntToScreen(22);
        rejectParams.rightMargin = SinkUtils.scaleIntToScreen(34);
        rootLayout.addView(rejectButton, rejectParams);

        // Must be set before createAllowPanel and createRejectPanel, because they size the panel
        // buttons with it; while still 0, those buttons would get no width.
        buttonWidth = SinkUtils.scaleDoubleToScreen(166 * scale);
        createAllowPanel();
        // Both panels start hidden and are only made visible by showAllowPanel or showRejectPanel.
        allowLayout.setVisibility(GONE);
        LayoutParams allowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allowLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        allowLayoutParams.bottomMargin = SinkUtils.scaleDoubleToScreen(206 * scale);
        addView(allowLayout, allowLayoutParams);
        createRejectPanel();
        rejectLayout.setVisibility(GONE);
        LayoutParams rejectLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rejectLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        rejectLayoutParams.bottomMargin = SinkUtils.scaleDoubleToScreen(206 * scale);
        addView(rejectLayout, rejectLayoutParams);
        // Every button starts in the normal style. After that, the focus listener and
        // requestDefaultFocus keep the styles in step with focus.
        setButtonState(allowButton, stateNormal);
        setButtonState(allowOnceButton, stateNormal);
        setButtonState(allowWhiteButton, stateNormal);
        setButtonState(rejectButton, stateNormal);
        setButtonState(rejectOnceButton, stateNormal);
        setButtonState(blackRejectButton, stateNormal);
        allowButton.setOnFocusChangeListener(focusListener);
        allowOnceButton.setOnFocusChangeListener(focusListener);
        allowWhiteButton.setOnFocusChangeListener(focusListener);
        rejectButton.setOnFocusChangeListener(focusListener);
        rejectOnceButton.setOnFocusChangeListener(focusListener);
        blackRejectButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Panel buttons read by the click, focus and key handlers. They stay null until initViews has
     * run createAllowPanel and createRejectPanel.
     */
    Button allowOnceButton;
    Button allowWhiteButton;
    Button rejectOnceButton;
    Button blackRejectButton;

    /**
     * Builds the vertical allow panel, with allow-once above allow-white, on the rounded white
     * background and stores it in allowLayout; initViews adds it to this view. setPreemptBean may
     * later relabel allowOnceButton.
     */
    private void createAllowPanel() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setViewBackground(layout, panelBackground);
        allowOnceButton = new Button(context);
        allowOnceButton.setText(Resource.getString("allow_once"));
        allowOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(22 * scale));
        allowOnceButton.setIncludeFontPadding(false);
        allowOnceButton.setPadding(0, 0, 0, 0);
        allowOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(SinkUtils.scaleDoubleToScreen(166 * scale), SinkUtils.scaleDoubleToScreen(40 * scale));
        layout.addView(allowOnceButton, onceParams);

        allowWhiteButton = new Button(context);
        allowWhiteButton.setText(Resource.getString("allow_white"));
        allowWhiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(22 * scale));
        allowWhiteButton.setIncludeFontPadding(false);
        allowWhiteButton.setPadding(0, 0, 0, 0);
        allowWhiteButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleDoubleToScreen(40 * scale));
        layout.addView(allowWhiteButton, whiteParams);
        allowLayout = layout;
    }

    /**
     * Builds the reject panel, with reject-once above black-reject, the same way and stores it in
     * rejectLayout.
     */
    private void createRejectPanel() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setViewBackground(layout, panelBackground);
        rejectOnceButton = new Button(context);
        rejectOnceButton.setText(Resource.getString("reject_once"));
        rejectOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(22 * scale));
        rejectOnceButton.setIncludeFontPadding(false);
        rejectOnceButton.setPadding(0, 0, 0, 0);
        rejectOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleDoubleToScreen(40 * scale));
        layout.addView(rejectOnceButton, onceParams);
        blackRejectButton = new Button(context);
        blackRejectButton.setText(Resource.getString("black_reject"));
        blackRejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleDoubleToScreen(22 * scale));
        blackRejectButton.setIncludeFontPadding(false);
        blackRejectButton.setPadding(0, 0, 0, 0);
        blackRejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams blackParams = new LinearLayout.LayoutParams(buttonWidth, SinkUtils.scaleDoubleToScreen(40 * scale));
        layout.addView(blackRejectButton, blackParams);
        rejectLayout = layout;
    }

    /**
     * Also sets the focused style directly, so the look does not depend on the focus callback
     * firing for this request.
     */
    public void requestDefaultFocus() {
        if (allowButton != null) {
            allowButton.requestFocus();
            setButtonState(allowButton, stateFocused);
        }
    }

    /**
     * Style codes for setButtonState. Final fields with constant initializers are compile-time
     * constants, which lets that method's switch use them as case labels.
     */
    final int stateFocused = 1;
    final int stateNormal = 2;
    final int stateDisabled = 3;

    /**
     * Receives the result code from ConnectDialogClickListener. While it is null, clicks that
     * would report a choice do nothing.
     */
    ConnectChooseListener chooseListener;

    public void setChooseListener(ConnectChooseListener listener) {
        this.chooseListener = listener;
    }

    /**
     * Top-level buttons assigned in initViews. They are package-visible so the listener classes
     * can compare the clicked view against them.
     */
    Button allowButton;
    Button rejectButton;

    /**
     * Call it before updateCountdown, which hides the name line when the name text is empty. A
     * null bean is logged and ignored, leaving the name, labels and idValid as they were.
     */
    public void setPreemptBean(PreemptBean bean) {
        if (bean == null) {
            SinkLog.w(logTag, "setPreemptBean invalid input");
            return;
        }
        // Only modes 100 and 101 relabel the allow-once button; any other mode keeps its current
        // label.
        switch (bean.mode) {
            case 100:
                allowOnceButton.setText(Resource.getString("allow_once"));
                break;
            case 101:
                allowOnceButton.setText(Resource.getString("all_interim"));
                break;
        }
        if (nameView != null) {
            // The cached entry for this bean's identity serves only as the second source for the
            // name in getValidName.
            PreemptCacheBean cacheBean = PreemptSaver.getInstance(context).findCache((PreemptIdentity) bean);
            nameView.setText(getValidName(bean, cacheBean));
        }
        // Recomputed on each call, so a new bean without any id turns the panels off again.
        idValid = false;
        if (TextUtils.isEmpty(bean.uid) && TextUtils.isEmpty(bean.getDeviceId())) {
            SinkLog.w(logTag, "setPreemptBean has no valid id, " + bean);
        } else {
            idValid = true;
        }
    }

    /**
     * Returns the first non-empty value among the bean's own name, the cached name and a generic
     * label chosen by deviceType 100 to 103. Any other deviceType, or a null bean, gives null,
     * which leaves nameView empty.
     */
    private String getValidName(PreemptBean bean, PreemptCacheBean cache) {
        String name = null;
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.name)) {
                SinkLog.i(logTag, "getValidName input: " + bean.name);
                name = bean.name;
            } else if (cache != null && !TextUtils.isEmpty(cache.name)) {
                SinkLog.i(logTag, "getValidName cache: " + cache.name);
                name = cache.name;
            } else {
                SinkLog.i(logTag, "getValidName type:" + bean.deviceType);
                switch (bean.deviceType) {
                    case 100:
                        name = Resource.getString("android_phone");
                        break;
                    case 101:
                        name = Resource.getString("ios_phone");
                        break;
                    case 102:
                        name = Resource.getString("mac_cp");
                        break;
                    case 103:
                        name = Resource.getString("pc_cp");
                        break;
                    default:
                        SinkLog.w(logTag, "getValidName there has no valid name");
                        break;
                }
            }
        }
        return name;
    }

    /**
     * Fills the ask_connect template by replacing __TIME__ with the seconds, so 15 becomes "15".
     * When there is no device name, the name line is hidden and the common_connect text is put in
     * front, so the single line still carries the connect wording.
     */
    public void updateCountdown(int remainSeconds) {
        if (countdownView != null) {
            String countdown_text = Resource.getString("ask_connect");
            if (nameView.getText() == null || TextUtils.isEmpty(nameView.getText())) {
                nameView.setVisibility(View.GONE);
                countdown_text = Resource.getString("common_connect") + countdown_text;
            }
            // If the resulting text is empty, the update is skipped and the previous countdown
            // text stays.
            if (!TextUtils.isEmpty(countdown_text)) {
                countdownView.setText(countdown_text.replace("__TIME__", "" + remainSeconds));
            }
        }
    }

    /**
     * Background and text color are always changed together. A null button or an unknown state
     * does nothing.
     */
    void setButtonState(Button button, int textState) {
        if (button != null) {
            switch (textState) {
                case stateNormal:
                    SinkUtils.setViewBackground(button, normalBackground);
                    button.setTextColor(normalTextColor);
                    break;
                case stateFocused:
                    SinkUtils.setViewBackground(button, focusedBackground);
                    button.setTextColor(focusedTextColor);
                    break;
                case stateDisabled:
                    SinkUtils.setViewBackground(button, disabledBackground);
                    button.setTextColor(disabledTextColor);
                    break;
            }
        }
    }

    /**
     * Shared by all six buttons. It is created at field initialization so initViews can attach it.
     */
    private OnClickListener clickListener = new ConnectDialogClickListener(this);

    /**
     * Closes the reject panel so at most one panel is open, then moves focus to allow-once. The x
     * value converts the button's position inside its row into this view's coordinates and shifts
     * it left by half the width difference to center the panel. For example, a 174-wide button at
     * x=40 in a row at x=300, with buttonWidth 200, gives 340-13=327. The values are only
     * meaningful after layout.
     */
    final void showAllowPanel() {
        allowLayout.setVisibility(VISIBLE);
        rejectLayout.setVisibility(GONE);
        allowLayout.setX(allowButton.getX() + ((View) allowButton.getParent()).getX() -
                (buttonWidth - allowButton.getWidth()) / 2);
        allowOnceButton.requestFocus();
    }

    private void hideAllowPanel() {
        allowLayout.setVisibility(GONE);
    }

    private boolean isAllowPanelVisible() {
        return allowLayout.getVisibility() == VISIBLE;
    }

    /**
     * Mirror of showAllowPanel for the reject side: it closes the allow panel, centers the reject
     * panel over rejectButton by the same rule and focuses reject-once.
     */
    final void showRejectPanel() {
        rejectLayout.setVisibility(VISIBLE);
        allowLayout.setVisibility(GONE);
        rejectLayout.setX(rejectButton.getX() + ((View) rejectButton.getParent()).getX() -
                (buttonWidth - rejectButton.getWidth()) / 2);
        rejectOnceButton.requestFocus();
    }

    private void hideRejectPanel() {
        rejectLayout.setVisibility(GONE);
    }

    private boolean isRejectPanelVisible() {
        return rejectLayout.getVisibility() == VISIBLE;
    }

    OnFocusChangeListener focusListener = new ConnectDialogFocusListener(this);

    /**
     * Checks the top-level buttons first, then the panel buttons, and passes the key to the
     * handler of whichever one has focus. It returns false when none of the six has focus, and
     * otherwise returns whatever that handler returns.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (allowButton.hasFocus()) {
            return handleAllowKey(keyCode, action);
        } else if (allowOnceButton.hasFocus()) {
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
     * Only RIGHT moves, to rejectButton; the other arrows are consumed without moving focus. Arrow
     * down events are consumed too, but focus moves only on ACTION_UP, so one press moves one
     * step. Back and all other keys return false.
     */
    private boolean handleAllowKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    rejectButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    /**
     * Top of the allow panel: DOWN moves to allow-white, and Back closes the panel and refocuses
     * allowButton. UP, LEFT and RIGHT are consumed with no move, so arrows cannot take focus out
     * of the panel.
     */
    private boolean handleAllowOnceKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    allowWhiteButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    /**
     * Bottom of the allow panel: UP returns to allow-once, the other arrows stay put, and Back
     * closes the panel just as from allow-once.
     */
    private boolean handleAllowWhiteKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    allowOnceButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    /**
     * Mirror of handleAllowKey: only LEFT moves, back to allowButton, and keys that are not arrows
     * are not consumed.
     */
    private boolean handleRejectKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    allowButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    /**
     * Top of the reject panel: DOWN moves to black-reject, and Back closes the panel and refocuses
     * rejectButton.
     */
    private boolean handleRejectOnceKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    blackRejectButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    /**
     * Bottom of the reject panel: UP returns to reject-once, and Back closes the panel just as
     * from reject-once.
     */
    private boolean handleBlackRejectKey(int keyCode, int action) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectPanel();
                    rejectButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    rejectOnceButton.requestFocus();
                }
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

}
