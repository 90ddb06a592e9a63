/*
 * Builds a full-screen dimmed overlay, driven by a remote control, that asks whether to accept an
 * incoming cast connection. It shows a bottom-centred card with a source image, the requester's
 * name, a countdown line and Allow/Reject buttons, and each of those buttons can pop a two-button
 * panel above itself. The whole view tree is built in the constructor. setCallback then fills in
 * the name and decides whether the panels may open, and setEntryType writes the countdown. Clicks
 * and focus changes go to DialogClickListener and DialogFocusListener, which read the
 * package-private button fields and report choices through chooseListener. onKeyEvent moves focus
 * between the six buttons by hand.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.preempt.bean.UserBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 抢占功能投屏弹窗样式
 */
public class PreemptConnectDialog extends RelativeLayout implements ViewController {
    private final String logTag = "PT_PreemptConnectDialog";
    /**
     * State codes passed to setButtonState. DialogFocusListener uses the same literal values 1, 2
     * and 3, so these must stay in step with it.
     */
    private final int focusState = 1;
    private final int normalState = 2;
    private final int dimState = 3;
    /**
     * Each text colour pairs with the background of the same state in setButtonState: dark text on
     * white for normal, white text on blue or grey for focused or dim.
     */
    private final int normalTextColor = Color.parseColor("#3e3e3e");
    private final int focusTextColor = Color.parseColor("#FFFFFF");
    private final int dimTextColor = Color.parseColor("#FFFFFF");
    private Context context;
    /**
     * Package-private so that DialogClickListener and DialogFocusListener can tell which button
     * fired and open panels. allowOnceButton and allowWhiteButton live in allowPanel,
     * rejectOnceButton and blackRejectButton live in rejectPanel, and the other two live in the
     * main card.
     */
    Button allowButton;
    Button allowOnceButton;
    Button allowWhiteButton;
    Button rejectButton;
    Button rejectOnceButton;
    Button blackRejectButton;
    /**
     * allowPanel始终显示在allowButton上方
     */
    private View allowPanel;
    /**
     * rejectPanel始终显示在rejectButton上方
     */
    private View rejectPanel;

    private TextView nameView;
    private TextView countdownView;

    /**
     * Created once in buildView and shared by every button and both panels. whiteBackground backs
     * the panels, and the other three back buttons according to their state.
     */
    private Drawable whiteBackground;
    private Drawable focusBackground;
    private Drawable normalBackground;
    private Drawable dimBackground;
    /**
     * 两个下拉面板button的宽度，面板按此宽度居中对齐到allowButton和rejectButton上方
     */
    private int buttonWidth;
    //是否已经有传入的用户id
    boolean hasValidId;
    /**
     * Multiplier applied to most relative sizes. For example, the corner radius
     * getRelativeWidth(5) is multiplied by 1.2 and truncated to int. The two main buttons use
     * unscaled sizes instead.
     */
    private double scale = 1.2;

    /**
     * Type given to the constructor. DialogClickListener sends an immediate allow instead of
     * opening the allow panel when it is 100.
     */
    int preemptType;
    /**
     * Digits appended by initCodeView and returned by getViewName. Starts as an empty string.
     */
    private String code = "";
    /**
     * button按钮点击监听器，包含二次弹窗弹出功能
     */
    private View.OnClickListener clickListener = new DialogClickListener(this);
    /**
     * button按钮焦点监听器，实现为对应button添加焦点图像
     */
    View.OnFocusChangeListener focusListener = new DialogFocusListener(this);
    /**
     * Receives the numeric choice code. It stays null until setViewListener is called, and every
     * caller checks it for null first.
     */
    ChooseListener chooseListener;


    /**
     * Everything is built here, so all six buttons and both panels are non-null as soon as the
     * object exists, which onKeyEvent and the listeners rely on.
     */
    public PreemptConnectDialog(Context context, int type) {
        super(context);
        SinkLog.i(logTag, "PreemptConnectDialog " + type);
        this.context = context;
        preemptType = type;
        buildView();
    }

    /**
     * The order of steps matters. The drawables must exist before the panels use whiteBackground,
     * buttonWidth must be set before either panel is built, and the panel buttons can receive
     * focus listeners only after both panels exist, otherwise the calls at the end would hit null
     * fields.
     */
    public void buildView() {
        //设置整体周围阴影效果为灰色
        setBackgroundColor(Color.parseColor("#80" + "000000"));
        // All four backgrounds share one corner radius and differ only in colour: white, blue for
        // focus, white for normal and grey for dim.
        whiteBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#" + "FFFFFF"));
        focusBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#" + "2C83FE"));
        normalBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#" + "FFFFFF"));
        dimBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#" + "9B9B9B"));

        //构建一个主layout，所有按钮均使用linearLayout水平排列
        LinearLayout mainLayout = new LinearLayout(context);
        Drawable mainBackgroundDrawable = DrawableUtils.createDrawable((int) (Utils.getRelativeWidth(14) * scale), Color.parseColor("#cc" + "ffffff"), (int) (2 * scale), Color.parseColor("#1a" + "000000"));
        Utils.setBackgroundDrawable(mainLayout, mainBackgroundDrawable);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //本类内容始终绑定到底部
        mainLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        //本类内容始终居中
        mainLayoutParams.addRule(CENTER_HORIZONTAL);
        //本类离底部的距离
        mainLayoutParams.bottomMargin = Utils.getRelativeWidth(116);
        // The card is added before the panels, so the panels added later draw on top of it.
        addView(mainLayout, mainLayoutParams);

        /*
        //创建左侧的图片框
         */
        ImageView sourceImageView = new ImageView(context);
        sourceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Image box is 44 by 78 relative units before scaling, which is about 52.8 by 93.6 after
        // multiplying by 1.2.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(44 * scale), Utils.getRelativeWidth(78 * scale));
        //图片左侧边距
        imageParams.leftMargin = Utils.getRelativeWidth(44 * scale);
        mainLayout.addView(sourceImageView, imageParams);
        //加载投屏源占位图
        ImageLoader2.getInstance(context).load(Resource.getImagePath("source")).into(sourceImageView);

        /*
        //创建中间提示文字部分
         */
        //竖排layout，用来放名称和提示，然后再放置到mainLayout里面
        LinearLayout tipsLayout = new LinearLayout(context);
        tipsLayout.setOrientation(LinearLayout.VERTICAL);
        tipsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.leftMargin = Utils.getRelativeWidth(27 * scale);
        mainLayout.addView(tipsLayout, tipsLayoutParams);

        // Text comes from setCallback through getValidName. setEntryType hides this view when the
        // text is empty.
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#" + "4a4a4a"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        tipsLayout.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Filled by setEntryType with the prompt, where __TIME__ is replaced by the remaining
        // count.
        countdownView = new TextView(context);
        countdownView.setTextColor(Color.parseColor("#" + "4a4a4a"));
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsLayout.addView(countdownView, countdownViewParams);



        /*
         //创建竖线
         */
        View lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#" + "979797"));
        // Line width (int)(1 * 1.2) truncates to exactly 1 pixel, while its height is a scaled
        // relative value.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((int) (1 * scale), Utils.getRelativeWidth(134 * scale));
        lineParams.leftMargin = Utils.getRelativeWidth(50 * scale);
        mainLayout.addView(lineView, lineParams);


        /*
        //创建允许按钮
         */
        allowButton = new Button(context);
        allowButton.setId(Utils.generateViewId());
        allowButton.setText(Resource.getString("allow"));
        allowButton.setTextColor(Color.parseColor("#" + "ffffff"));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        allowButton.setIncludeFontPadding(false);
        allowButton.setPadding(0, 0, 0, 0);
        allowButton.setOnClickListener(clickListener);
        // The main buttons use fixed unscaled sizes of 174 by 69 relative units. buttonWidth is
        // getRelativeWidth(166 * 1.2), about 199 units, so each panel is wider than its button and
        // overhangs both sides equally.
        LinearLayout.LayoutParams allowButtonParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        allowButtonParams.leftMargin = Utils.getRelativeWidth(34);
        mainLayout.addView(allowButton, allowButtonParams);

        /*
        //创建拒绝按钮
         */
        rejectButton = new Button(context);
        rejectButton.setId(Utils.generateViewId());
        // When the stored preempt mode is 3 or 4 the button shows the refuse text.
        // DialogClickListener then also rejects on the first click without opening a panel.
        int mode = PreferenceStore.getPreemptMode(101);
        if (mode == 3 || mode == 4) {
            rejectButton.setText(Resource.getString("refuse"));
        } else {
            rejectButton.setText(Resource.getString("reject"));
        }
        rejectButton.setTextColor(Color.parseColor("#" + "ffffff"));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        rejectButton.setIncludeFontPadding(false);
        rejectButton.setPadding(0, 0, 0, 0);
        rejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectButtonParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        rejectButtonParams.leftMargin = Utils.getRelativeWidth(22);
        rejectButtonParams.rightMargin = Utils.getRelativeWidth(34);
        mainLayout.addView(rejectButton, rejectButtonParams);


        //面板宽度，用来保证两种面板能够正好容纳在按钮两侧
        buttonWidth = Utils.getRelativeWidth(166 * scale);
        // Must come after buttonWidth is assigned, because the panel buttons are sized from it.
        // showAllowPanel and showRejectPanel reuse the same width to centre the panel.
        buildAllowPanel();
        // Panels start hidden, and only a click handled by DialogClickListener shows them. Their
        // horizontal position is set later with setX, since no horizontal rule is added here.
        allowPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams allowPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allowPanelParams.addRule(ALIGN_PARENT_BOTTOM);
        // The panel sits 206 × 1.2 relative units above the bottom, higher than the card's
        // unscaled 116, so it appears above the buttons.
        allowPanelParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(allowPanel, allowPanelParams);

        buildRejectPanel();
        rejectPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rejectPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rejectPanelParams.addRule(ALIGN_PARENT_BOTTOM);
        rejectPanelParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(rejectPanel, rejectPanelParams);

        // Every button starts in the normal state. release later paints allowButton as focused
        // when the dialog is shown.
        setButtonState(allowButton, normalState);
        setButtonState(allowOnceButton, normalState);
        setButtonState(allowWhiteButton, normalState);
        setButtonState(rejectButton, normalState);
        setButtonState(rejectOnceButton, normalState);
        setButtonState(blackRejectButton, normalState);

        // Focus listeners go on all six buttons so that focus moves repaint them, including the
        // dimming of a main button while its panel is in use.
        allowButton.setOnFocusChangeListener(focusListener);
        allowOnceButton.setOnFocusChangeListener(focusListener);
        allowWhiteButton.setOnFocusChangeListener(focusListener);
        rejectButton.setOnFocusChangeListener(focusListener);
        rejectOnceButton.setOnFocusChangeListener(focusListener);
        blackRejectButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * 创建验证码提示和4位数字验证码
     */
    private void initCodeView(ViewGroup parent) {
        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(codeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(48)));

        TextView hintView = new TextView(context);
        hintView.setText(Resource.getString("harass_code_tip"));
        hintView.setTextColor(Color.parseColor("#" + "4a4a4a"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        codeLayout.addView(hintView, hintParams);

        TextView codeView = new TextView(context);
        codeView.setTextColor(Color.parseColor("#17181A"));
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        Random random = new SecureRandom();
        //生成4位数字作为验证码
        for (int i = 0; i < 4; i++) {
            // Each digit is drawn separately from 0 to 9, so leading zeros stay. For example,
            // draws of 0, 4, 0, 9 give "0409".
            code = code + random.nextInt(10);
        }
        codeView.setText(code);
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeParams.leftMargin = Utils.getRelativeWidth(4);
        codeParams.gravity = Gravity.CENTER_VERTICAL;
        codeLayout.addView(codeView, codeParams);

        SinkLog.i(logTag, "initCodeView,end");
    }

    @Override
    public String getViewName() {
        // Returns the verification digits to PreemptConnectView.getCode, not a view name.
        return code;
    }

    /**
     * Builds a detached vertical panel that the caller attaches and hides. Text colours are not
     * set here because buildView calls setButtonState on these buttons afterwards.
     */
    private void buildAllowPanel() {
        LinearLayout allowPanel = new LinearLayout(context);
        allowPanel.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(allowPanel, whiteBackground);

        allowOnceButton = new Button(context);
        allowOnceButton.setText(Resource.getString("allow_once"));
        allowOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        allowOnceButton.setIncludeFontPadding(false);
        allowOnceButton.setPadding(0, 0, 0, 0);
        allowOnceButton.setOnClickListener(clickListener);
        // getRelativeWidth(166 * scale) gives the same value as buttonWidth, so both panel buttons
        // share one width.
        LinearLayout.LayoutParams allowOnceButtonParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(166 * scale), Utils.getRelativeWidth(40 * scale));
        allowPanel.addView(allowOnceButton, allowOnceButtonParams);

        allowWhiteButton = new Button(context);
        allowWhiteButton.setText(Resource.getString("allow_white"));
        allowWhiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        allowWhiteButton.setIncludeFontPadding(false);
        allowWhiteButton.setPadding(0, 0, 0, 0);
        allowWhiteButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams allowWhiteButtonParams = new LinearLayout.LayoutParams(buttonWidth, Utils.getRelativeWidth(40 * scale));
        allowPanel.addView(allowWhiteButton, allowWhiteButtonParams);

        this.allowPanel = allowPanel;
    }

    /**
     * Same layout as buildAllowPanel, with the reject-once and black-reject buttons. The caller
     * attaches the panel and hides it.
     */
    private void buildRejectPanel() {
        LinearLayout rejectPanel = new LinearLayout(context);
        rejectPanel.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(rejectPanel, whiteBackground);

        rejectOnceButton = new Button(context);
        rejectOnceButton.setText(Resource.getString("reject_once"));
        rejectOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        rejectOnceButton.setIncludeFontPadding(false);
        rejectOnceButton.setPadding(0, 0, 0, 0);
        rejectOnceButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectOnceButtonParams = new LinearLayout.LayoutParams(buttonWidth, Utils.getRelativeWidth(40 * scale));
        rejectPanel.addView(rejectOnceButton, rejectOnceButtonParams);

        blackRejectButton = new Button(context);
        blackRejectButton.setText(Resource.getString("black_reject"));
        blackRejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        blackRejectButton.setIncludeFontPadding(false);
        blackRejectButton.setPadding(0, 0, 0, 0);
        blackRejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams blackRejectButtonParams = new LinearLayout.LayoutParams(buttonWidth, Utils.getRelativeWidth(40 * scale));
        rejectPanel.addView(blackRejectButton, blackRejectButtonParams);

        this.rejectPanel = rejectPanel;
    }

    @Override
    public void release() {
        if (allowButton != null) {
            allowButton.requestFocus();
            setButtonState(allowButton, focusState);
        }
    }

    @Override
    public void setViewListener(ChooseListener listener) {
        chooseListener = listener;
    }

    @Override
    public void setCallback(PreemptBean preemptBean) {
        if (preemptBean == null) {
            SinkLog.w(logTag, "setPreemptBean invalid input");
            return;
        }
        // connectType 100 and 101 choose different labels for allowOnceButton. Any other value
        // keeps whatever text the button already has.
        switch (preemptBean.connectType) {
            case 100:
                allowOnceButton.setText(Resource.getString("allow_once"));
                break;
            case 101:
                allowOnceButton.setText(Resource.getString("all_interim"));
                break;
            default:
                break;
        }

        if (nameView != null) {
            // Looks up a previously stored user matching this request, so that a remembered name
            // can be used when the request carries none.
            UserBean bean = PreemptSaver.getInstance(context).findUserBean(preemptBean);
            String validName = getValidName(preemptBean, bean);
            nameView.setText(validName);
        }

        // Reset first so that a bean with neither uid nor device id leaves hasValidId false.
        // Either id alone sets it to true, which lets DialogClickListener open the panels.
        hasValidId = false;
        if (TextUtils.isEmpty(preemptBean.uid) && TextUtils.isEmpty(preemptBean.getDeviceId())) {
            SinkLog.w(logTag, "setPreemptBean has no valid id, " + preemptBean);
        } else {
            hasValidId = true;
        }
    }

    /**
     * @param preemptBean 客户端发来的推屏参数
     * @param testBean    从本地缓存中查找到的对象
     * @return 最佳用户昵称
     */
    private String getValidName(PreemptBean preemptBean, UserBean testBean) {
        String validName = null;
        if (preemptBean != null) {
            //最优先使用推屏参数中的用户名
            if (!TextUtils.isEmpty(preemptBean.name)) {
                validName = preemptBean.name;
                SinkLog.i(logTag, "getValidName input: " + validName);
            } else if (testBean != null && !TextUtils.isEmpty(testBean.name)) {
                //然后使用之前的用户名
                validName = testBean.name;
                SinkLog.i(logTag, "getValidName cache: " + validName);
            } else {
                SinkLog.i(logTag, "getValidName type:" + preemptBean.deviceType);
                switch (preemptBean.deviceType) {
                    case 100:
                        //android手机
                        validName = Resource.getString("android_phone");
                        break;
                    case 101:
                        //apple手机
                        validName = Resource.getString("ios_phone");
                        break;
                    case 102:
                        //mac电脑
                        validName = Resource.getString("mac_cp");
                        break;
                    case 103:
                        //windows电脑
                        validName = Resource.getString("pc_cp");
                        break;
                    default:
                        SinkLog.w(logTag, "getValidName there has no valid name");
                        break;
                }
            }
        }
        return validName;
    }

    @Override
    public void setEntryType(int time) {
        if (countdownView != null) {
            String countdownStr = Resource.getString("ask_connect");
            // With no name to show, the name line is removed and the common_connect string is put
            // in front of the ask_connect prompt.
            if (TextUtils.isEmpty(nameView.getText())) {
                nameView.setVisibility(GONE);
                String commonConnectStr = Resource.getString("common_connect");
                countdownStr = commonConnectStr + countdownStr;
            }
            // If the resource strings are empty, the countdown view keeps its previous text.
            if (!TextUtils.isEmpty(countdownStr)) {
                countdownView.setText(countdownStr.replace("__TIME__", time + ""));
            }
        }
    }

    /**
     * A null button is ignored, and any stateType other than the three constants changes nothing.
     */
    void setButtonState(Button button, int stateType) {
        if (button != null) {
            switch (stateType) {
                case focusState:
                    Utils.setBackgroundDrawable(button, focusBackground);
                    button.setTextColor(focusTextColor);
                    break;
                case normalState:
                    Utils.setBackgroundDrawable(button, normalBackground);
                    button.setTextColor(normalTextColor);
                    break;
                case dimState:
                    Utils.setBackgroundDrawable(button, dimBackground);
                    button.setTextColor(dimTextColor);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opening one panel always closes the other. The x value centres the panel over allowButton:
     * the button's x inside the card, plus the card's x, minus half the width difference. For
     * example, a button at 300 in a card at 100, with the button 174 wide and the panel 200 wide,
     * gives 300 + 100 - 13 = 387; integer division drops half a pixel when the difference is odd.
     * Moving focus to the first panel button then makes the focus listener dim allowButton.
     */
    final void showAllowPanel() {
        allowPanel.setVisibility(VISIBLE);
        rejectPanel.setVisibility(GONE);
        allowPanel.setX(allowButton.getX() + ((View) allowButton.getParent()).getX() - (buttonWidth - allowButton.getWidth()) / 2);
        allowOnceButton.requestFocus();
    }

    private void hideAllowPanel() {
        allowPanel.setVisibility(GONE);
    }

    private boolean isAllowPanelShown() {
        return allowPanel.getVisibility() == VISIBLE;
    }

    /**
     * Mirror of showAllowPanel for rejectButton and rejectPanel, using the same centring formula
     * and hiding the allow panel.
     */
    final void showRejectPanel() {
        rejectPanel.setVisibility(VISIBLE);
        allowPanel.setVisibility(GONE);
        rejectPanel.setX(rejectButton.getX() + ((View) rejectButton.getParent()).getX() - (buttonWidth - rejectButton.getWidth()) / 2);
        rejectOnceButton.requestFocus();
    }

    private void hideRejectPanel() {
        rejectPanel.setVisibility(GONE);
    }

    private boolean isRejectPanelShown() {
        return rejectPanel.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (allowButton.hasFocus()) {
            return handleAllowKeys(keyCode, action);
        } else if (allowOnceButton.hasFocus()) {
            return handleAllowOnceKeys(keyCode, action);
        } else if (allowWhiteButton.hasFocus()) {
            return handleAllowWhiteKeys(keyCode, action);
        } else if (rejectButton.hasFocus()) {
            return handleRejectKeys(keyCode, action);
        } else if (rejectOnceButton.hasFocus()) {
            return handleRejectOnceKeys(keyCode, action);
        } else if (blackRejectButton.hasFocus()) {
            return handleBlackRejectKeys(keyCode, action);
        }
        return false;
    }

    /**
     * Right moves focus to rejectButton, and the other arrows keep focus where it is. BACK is not
     * handled here, unlike in the panels, so it falls through as false.
     */
    private boolean handleAllowKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    rejectButton.requestFocus();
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
     * Down moves focus to the second panel button. BACK closes the panel and returns focus to
     * allowButton, whose focus listener then repaints it from dim to focused.
     */
    private boolean handleAllowOnceKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    allowWhiteButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                return true;
        }
        return false;
    }

    /**
     * Up returns focus to allowOnceButton, which keeps focus cycling inside the two-button panel.
     * BACK behaves as in handleAllowOnceKeys.
     */
    private boolean handleAllowWhiteKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    allowOnceButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowPanel();
                    allowButton.requestFocus();
                }
                return true;
        }
        return false;
    }

    /**
     * Only Left does anything: it moves focus back to allowButton. Right is swallowed because
     * rejectButton is the last button in the row.
     */
    private boolean handleRejectKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    allowButton.requestFocus();
                }
                return true;
        }
        return false;
    }

    /**
     * Same pattern as the allow panel. Down moves focus to blackRejectButton, and BACK hides the
     * reject panel and refocuses rejectButton.
     */
    private boolean handleRejectOnceKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    blackRejectButton.requestFocus();
                }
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
     * Up returns focus to rejectOnceButton, and BACK closes the reject panel the same way as
     * handleRejectOnceKeys.
     */
    private boolean handleBlackRejectKeys(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    rejectOnceButton.requestFocus();
                }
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

}
