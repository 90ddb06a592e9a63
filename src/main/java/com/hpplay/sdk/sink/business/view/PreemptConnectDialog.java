/*
 * Builds a full-screen dimmed overlay that asks whether another device may connect, with Allow and
 * Reject buttons in a bar along the bottom; either button can open a small two-option popup above
 * itself. Clicks become integer choices sent to OnChooseListener: 1 always allow, 2 always reject,
 * 3 allow once, 4 reject once. Whether a button opens its popup or answers at once depends on
 * hasValidID (set by setPreemptBean), mNetType (from the constructor) and the preempt mode read
 * from PreferenceStore on each click. Remote-control keys come in through handleKeyEvent, which
 * picks a handler by whichever of the six buttons has focus and moves focus by hand. Each focus
 * change repaints the buttons through setViewStatus.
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
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.security.SecureRandom;

//抢占对话框
public class PreemptConnectDialog extends RelativeLayout implements IPreemptViewControl {
    private final String TAG = "PT_PreemptConnectDialog";

    /**
     * Three visual states used by setViewStatus: focused (blue background, white text), normal
     * (white background, dark text), and select, which greys a main button while focus sits on one
     * of its popup options.
     */
    private final int STATUS_FOCUS = 1;
    private final int STATUS_NORMAL = 2;
    private final int STATUS_SELECT = 3;

    private final int COLOR_NORMAL = Color.parseColor("#3e3e3e");
    private final int COLOR_FOCUS = Color.WHITE;
    private final int COLOR_SELECT = Color.WHITE;

    /**
     * Filled only by initCodeView, which appends four random digits; until that runs, getCode
     * returns this empty string.
     */
    private String mCode = "";

    private TextView mDeviceNameTxt;
    private TextView mDeviceCountdownTxt;
    /**
     * Package-visible so the listeners and key handlers below can compare against them and move
     * focus among them.
     */
    Button mAllowBtn;
    Button mRejectBtn;
    Button mAllowOnceBtn;
    Button mWhiteBtn;
    Button mRejectOnceBtn;
    Button mBlackBtn;

    /**
     * Popup containers, stacked vertically: the Allow popup holds allow-once and white, the Reject
     * popup holds reject-once and black.
     */
    private View mAllowChooseView;
    private View mRejectChooseView;

    /**
     * mBtnDialogDrawable is the popup background; the other three are button backgrounds for the
     * focus, normal and select states.
     */
    private Drawable mBtnDialogDrawable;
    private Drawable mFocusDrawable;
    private Drawable mUnfocusedDrawable;
    private Drawable mSelectDrawable;
    private Context mContext;
    /**
     * Multiplier applied to most relative sizes, for example a corner radius of
     * getRelativeWidth(5) * 1.2 or a popup width of getRelativeWidth(166 * 1.2).
     */
    private double scale = 1.2;
    /**
     * Input type passed to the constructor; when it equals 100, a click on Allow answers 3 at once
     * instead of opening the popup.
     */
    int mNetType;//当前类型
    /**
     * Width of both popups. It is set in init before the popup builders run, because they read it
     * for their button widths.
     */
    private int mChooseWidth;
    OnChooseListener mChooseListener;
    /**
     * Starts true; setPreemptBean recomputes it from the bean's mac and uids. When false, both
     * main buttons answer at once without showing a popup.
     */
    boolean hasValidID = true;


    /**
     * Builds the whole view tree right away through init, so every button field is non-null once
     * the constructor returns.
     */
    public PreemptConnectDialog(Context context, int inputType) {
        super(context);
        SinkLog.i(TAG, "PreemptConnectDialog " + inputType);
        mContext = context;
        mNetType = inputType;
        init();
    }

    //初始化所有view
    public void init() {
        // Half-transparent black covers the whole screen behind the bottom bar.
        setBackgroundColor(Color.parseColor("#80000000"));
        // All four pill drawables share one corner radius and differ only in fill colour.
        mBtnDialogDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#FFFFFF"));

        mFocusDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#2C83FE"));
        mUnfocusedDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#FFFFFF"));
        mSelectDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#9B9B9B"));

        //对话框最底部view
        LinearLayout mControlLayout = new LinearLayout(mContext);
        // The bottom bar gets a larger corner radius, a translucent white fill and a thin
        // translucent border.
        Drawable mDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(14) * scale),
                Color.parseColor("#ccffffff"), (int) (2 * scale), Color.parseColor("#1a000000"));
        Utils.setBackgroundDrawable(mControlLayout, mDrawable);
        mControlLayout.setOrientation(LinearLayout.HORIZONTAL);
        mControlLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is centred horizontally and raised 116 relative units from the bottom edge; the
        // popups are positioned relative to the same bottom edge.
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        controlLayoutParams.bottomMargin = Utils.getRelativeWidth(116);
        addView(mControlLayout, controlLayoutParams);
        //对话框图标中的icon
        ImageView mIconView = new ImageView(mContext);
        // Source icon, shown at the far left of the bar and scaled to fit inside 44 × 78 scaled
        // units.
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(44 * scale), Utils.getRelativeWidth(78 * scale));
        iconParams.leftMargin = Utils.getRelativeWidth(44 * scale);
        mControlLayout.addView(mIconView, iconParams);
        // The icon is loaded through ImageProxy from the resource path "source" and set into the
        // view by that library.
        ImageProxy.with(mContext).load(Resource.getImagePath("source")).into(mIconView);
        // Vertical column holding the device-name line above the countdown line.
        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utils.getRelativeWidth(27 * scale);
        mControlLayout.addView(textLayout, textParams);
        //提示性文字view，例如"XXX请求连接"
        mDeviceNameTxt = new TextView(mContext);
        // Text for this line comes from setPreemptBean; updateCountdown hides it when it ends up
        // empty.
        mDeviceNameTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.addView(mDeviceNameTxt, nameParams);

        //倒计时文字view，例如"3s"
        mDeviceCountdownTxt = new TextView(mContext);
        // Filled by updateCountdown from a template string.
        mDeviceCountdownTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceCountdownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams countDownParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.addView(mDeviceCountdownTxt, countDownParams);

        // Thin vertical divider between the text column and the buttons; (int)(1 * 1.2) truncates
        // to a width of 1 pixel.
        View mDividerView = new View(mContext);
        mDividerView.setBackgroundColor(Color.parseColor("#979797"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                (int) (1 * scale),
                Utils.getRelativeWidth(134 * scale));
        dividerParams.leftMargin = Utils.getRelativeWidth(50 * scale);
        mControlLayout.addView(mDividerView, dividerParams);
        //允许按钮
        mAllowBtn = new Button(mContext);
        // Gets a generated id.
        mAllowBtn.setId(Utils.generateViewId());
        mAllowBtn.setText(Resource.getString("allow"));
        mAllowBtn.setTextColor(Color.parseColor("#ffffff"));
        // Main buttons use fixed relative sizes (174 × 69, text 36) with no scale factor, unlike
        // the popup buttons.
        mAllowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        mAllowBtn.setIncludeFontPadding(false);
        mAllowBtn.setPadding(0, 0, 0, 0);
        mAllowBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0),
                Utils.getRelativeWidth(69.0));
        allowParams.leftMargin = Utils.getRelativeWidth(34);
        mControlLayout.addView(mAllowBtn, allowParams);
        //拒绝按钮
        mRejectBtn = new Button(mContext);
        mRejectBtn.setId(Utils.generateViewId());
        // Mode is read with 101 as the default. Modes 3 and 4 switch the label to "refuse", and in
        // those same modes a click on Reject answers 4 at once.
        int mode = PreferenceStore.getPreemptMode(101);
        if (mode == 3 || mode == 4) {
            //忽略
            mRejectBtn.setText(Resource.getString("refuse"));
        } else {
            mRejectBtn.setText(Resource.getString("reject"));
        }
        mRejectBtn.setTextColor(Color.parseColor("#ffffff"));
        mRejectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        mRejectBtn.setIncludeFontPadding(false);
        mRejectBtn.setPadding(0, 0, 0, 0);
        mRejectBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0),
                Utils.getRelativeWidth(69.0));
        rejectParams.leftMargin = Utils.getRelativeWidth(22);
        rejectParams.rightMargin = Utils.getRelativeWidth(34);
        mControlLayout.addView(mRejectBtn, rejectParams);

        // Equals getRelativeWidth(166 * 1.2), the same width initAllowChooseView uses directly for
        // allow-once.
        mChooseWidth = Utils.getRelativeWidth(166 * scale);
        //初始化子选择View
        initAllowChooseView();
        // Both popups start hidden and are only anchored to the bottom here. Their horizontal
        // position is set in the show methods, because it depends on the laid-out position of the
        // main buttons.
        mAllowChooseView.setVisibility(View.GONE);
        LayoutParams allowChooseParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        allowChooseParams.addRule(ALIGN_PARENT_BOTTOM);
        // 206 scaled units from the bottom places each popup above the bar, whose own margin is
        // 116 units.
        allowChooseParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(mAllowChooseView, allowChooseParams);
        initRejectChooseView();
        mRejectChooseView.setVisibility(View.GONE);
        LayoutParams rejectChooseParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rejectChooseParams.addRule(ALIGN_PARENT_BOTTOM);
        rejectChooseParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(mRejectChooseView, rejectChooseParams);

        //设置按钮背景
        setViewStatus(mAllowBtn, STATUS_NORMAL);
        // Runs after both popup builders so that the four popup buttons exist. setViewStatus would
        // silently skip any that were still null.
        setViewStatus(mAllowOnceBtn, STATUS_NORMAL);
        setViewStatus(mWhiteBtn, STATUS_NORMAL);
        setViewStatus(mRejectBtn, STATUS_NORMAL);
        setViewStatus(mRejectOnceBtn, STATUS_NORMAL);
        setViewStatus(mBlackBtn, STATUS_NORMAL);
        //设置焦点变化监听
        mAllowBtn.setOnFocusChangeListener(mFocusChangeListener);
        // Listeners are attached only now because the shared listener reads the focus of all four
        // popup buttons.
        mAllowOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mWhiteBtn.setOnFocusChangeListener(mFocusChangeListener);
        mRejectBtn.setOnFocusChangeListener(mFocusChangeListener);
        mRejectOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mBlackBtn.setOnFocusChangeListener(mFocusChangeListener);
    }

    //初始化码的显示
    private void initCodeView(ViewGroup controlLayout) {
        // Adds a row with a hint text and a four-digit code to the given layout. This class never
        // adds that row to its own layout.
        LinearLayout codeTipLayout = new LinearLayout(mContext);
        codeTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row has a fixed height of 48 relative units; both texts inside it are centred
        // vertically.
        controlLayout.addView(codeTipLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Utils.getRelativeWidth(48)));
        TextView enforceTipTxt = new TextView(mContext);
        enforceTipTxt.setText(Resource.getString("harass_code_tip"));
        enforceTipTxt.setTextColor(Color.parseColor("#4a4a4a"));
        enforceTipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.CENTER_VERTICAL;
        codeTipLayout.addView(enforceTipTxt, tipParams);

        TextView enforceCodeTxt = new TextView(mContext);
        enforceCodeTxt.setTextColor(Color.parseColor("#17181A"));
        enforceCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        // Each pass appends one digit from 0 to 9 drawn by SecureRandom, so four passes give a
        // string such as "4071". Leading zeros are kept because the digits are joined as text.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            mCode = mCode + random.nextInt(10);
        }
        enforceCodeTxt.setText(mCode);
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeParams.leftMargin = Utils.getRelativeWidth(4);
        codeParams.gravity = Gravity.CENTER_VERTICAL;
        codeTipLayout.addView(enforceCodeTxt, codeParams);
        SinkLog.i(TAG, "initCodeView,end");

    }

    //获取显示出来的码
    @Override
    public String getCode() {
        // Returns the digits shown by initCodeView, or the empty string if it has not run.
        return mCode;
    }

    //初始化Allow的子选项View
    private void initAllowChooseView() {
        // Builds the Allow popup with allow-once above white; its text colour and background are
        // set later by setViewStatus.
        LinearLayout allowChooseLayout = new LinearLayout(mContext);
        allowChooseLayout.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(allowChooseLayout, mBtnDialogDrawable);
        mAllowOnceBtn = new Button(mContext);
        mAllowOnceBtn.setText(Resource.getString("allow_once"));
        mAllowOnceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        mAllowOnceBtn.setIncludeFontPadding(false);
        mAllowOnceBtn.setPadding(0, 0, 0, 0);
        mAllowOnceBtn.setOnClickListener(mClickListener);
        // Width is written as 166 * scale here rather than mChooseWidth, but both give the same
        // value.
        LinearLayout.LayoutParams allowOnceParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(166 * scale),
                Utils.getRelativeWidth(40 * scale));
        allowChooseLayout.addView(mAllowOnceBtn, allowOnceParams);
        mWhiteBtn = new Button(mContext);
        mWhiteBtn.setText(Resource.getString("allow_white"));
        mWhiteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        mWhiteBtn.setIncludeFontPadding(false);
        mWhiteBtn.setPadding(0, 0, 0, 0);
        mWhiteBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(mChooseWidth,
                Utils.getRelativeWidth(40 * scale));
        allowChooseLayout.addView(mWhiteBtn, whiteParams);
        // Stored only after both buttons are added; init reads this field right after the call.
        mAllowChooseView = allowChooseLayout;
    }

    //初始化Reject的子选项View
    private void initRejectChooseView() {
        // Same layout as the Allow popup, with reject-once above black.
        LinearLayout rejectChooseLayout = new LinearLayout(mContext);
        rejectChooseLayout.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(rejectChooseLayout, mBtnDialogDrawable);
        mRejectOnceBtn = new Button(mContext);
        mRejectOnceBtn.setText(Resource.getString("reject_once"));
        mRejectOnceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        mRejectOnceBtn.setIncludeFontPadding(false);
        mRejectOnceBtn.setPadding(0, 0, 0, 0);
        mRejectOnceBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams rejectOnceParams = new LinearLayout.LayoutParams(mChooseWidth,
                Utils.getRelativeWidth(40 * scale));
        rejectChooseLayout.addView(mRejectOnceBtn, rejectOnceParams);
        mBlackBtn = new Button(mContext);
        mBlackBtn.setText(Resource.getString("black_reject"));
        mBlackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        mBlackBtn.setIncludeFontPadding(false);
        mBlackBtn.setPadding(0, 0, 0, 0);
        mBlackBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams blackParams = new LinearLayout.LayoutParams(mChooseWidth,
                Utils.getRelativeWidth(40 * scale));
        rejectChooseLayout.addView(mBlackBtn, blackParams);
        mRejectChooseView = rejectChooseLayout;

    }


    //设置默认焦点
    @Override
    public void makeFocus() {
        // Besides requesting focus, paints the focused state directly. If Allow already holds
        // focus, requestFocus raises no focus-change event, and without this the button would stay
        // unpainted.
        if (mAllowBtn != null) {
            mAllowBtn.requestFocus();
            setViewStatus(mAllowBtn, STATUS_FOCUS);
        }
    }

    //设置选项选择监听
    @Override
    public void setOnChooseListener(OnChooseListener chooseListener) {
        mChooseListener = chooseListener;
    }

    @Override
    public void setPreemptBean(InputPreemptBean inputPreemptBean) {
        // A null bean is logged and ignored, leaving hasValidID and the name text unchanged.
        if (inputPreemptBean == null) {
            SinkLog.w(TAG, "setPreemptBean invalid input");
            return;
        }
        // Only netType 100 or 101 change the allow-once label; any other value keeps the current
        // text.
        if (inputPreemptBean.netType == 100) {
            mAllowOnceBtn.setText(Resource.getString("allow_once"));
        } else if (inputPreemptBean.netType == 101) {
            mAllowOnceBtn.setText(Resource.getString("all_interim"));
        }
        if (mDeviceNameTxt != null) {
            // The name comes from the input bean first, then from the copy PreemptSaver has cached
            // for the same bean, then from a generic device-type label.
            CachedPreemptBean cachedPreemptBean = PreemptSaver.getInstance(mContext).getCachedBean((PreemptBean) inputPreemptBean);
            mDeviceNameTxt.setText(getValidName(inputPreemptBean, cachedPreemptBean));

        }
        // Reset to false first, then set true if either id is present. For example, an empty mac
        // with uids "abc" gives true; an empty mac and empty uids leave it false.
        hasValidID = false;
        if (TextUtils.isEmpty(inputPreemptBean.mac) && TextUtils.isEmpty(inputPreemptBean.getUids())) {
            SinkLog.w(TAG, "setPreemptBean has no valid id, " + inputPreemptBean);
        } else {
            hasValidID = true;
        }


    }

    //获取有效的名字
    private String getValidName(InputPreemptBean inputPreemptBean, CachedPreemptBean cachedPreemptBean) {
        // Returns the first non-empty value in this order: the input name, the cached name, a
        // label for deviceType 100 to 103. Otherwise it returns null.
        if (inputPreemptBean == null) {
            return null;
        }
        if (!TextUtils.isEmpty(inputPreemptBean.name)) {
            SinkLog.i(TAG, "getValidName input: " + inputPreemptBean.name);
            return inputPreemptBean.name;
        }
        if (cachedPreemptBean != null && !TextUtils.isEmpty(cachedPreemptBean.name)) {
            SinkLog.i(TAG, "getValidName cache: " + cachedPreemptBean.name);
            return cachedPreemptBean.name;
        }
        SinkLog.i(TAG, "getValidName type:" + inputPreemptBean.deviceType);
        // Unknown types return null. setText(null) shows empty text, which updateCountdown then
        // detects and handles by hiding the name line.
        switch (inputPreemptBean.deviceType) {
            case 100:
                return Resource.getString("android_phone");
            case 101:
                return Resource.getString("ios_phone");
            case 102:
                return Resource.getString("mac_cp");
            case 103:
                return Resource.getString("pc_cp");
            default:
                SinkLog.w(TAG, "getValidName there has no valid name");
                break;

        }
        return null;
    }

    //更新倒计时
    @Override
    public void updateCountdown(int time) {
        // The ask_connect template has its __TIME__ token replaced by the seconds, so time 5 puts
        // "5" there. With no device name, the name line is hidden and common_connect is put in
        // front of the template. It should be called after setPreemptBean so the name check sees
        // the final text.
        if (mDeviceCountdownTxt != null) {
            String text = Resource.getString("ask_connect");
            if (TextUtils.isEmpty(mDeviceNameTxt.getText())) {
                mDeviceNameTxt.setVisibility(View.GONE);
                text = Resource.getString("common_connect") + text;
            }
            if (!TextUtils.isEmpty(text)) {
                mDeviceCountdownTxt.setText(text.replace("__TIME__", time + ""));
            }
        }
    }


    //焦点变化监听
    View.OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // First repaints the view that gained or lost focus.
            setViewStatus((Button) v, hasFocus ? STATUS_FOCUS : STATUS_NORMAL);
            // While focus is inside a popup, the main button that owns it is greyed. When focus
            // returns to that main button, its own focus event repaints it as focused.
            if (mAllowOnceBtn.hasFocus() || mWhiteBtn.hasFocus()) {
                setViewStatus(mAllowBtn, STATUS_SELECT);
            } else if (mRejectOnceBtn.hasFocus() || mBlackBtn.hasFocus()) {
                setViewStatus(mRejectBtn, STATUS_SELECT);
            }
        }
    };

    //设置View状态，设置背景和颜色
    final void setViewStatus(Button view, int status) {
        // Null buttons are ignored, and an unknown status leaves the button unchanged.
        if (view == null) {
            return;
        }
        switch (status) {
            case STATUS_FOCUS:
                Utils.setBackgroundDrawable(view, mFocusDrawable);
                view.setTextColor(COLOR_FOCUS);
                break;
            case STATUS_NORMAL:
                Utils.setBackgroundDrawable(view, mUnfocusedDrawable);
                view.setTextColor(COLOR_NORMAL);
                break;
            case STATUS_SELECT:
                Utils.setBackgroundDrawable(view, mSelectDrawable);
                view.setTextColor(COLOR_SELECT);
                break;
            default:
        }
    }

    //显示选择
    final void showAllowChooseView() {
        // Showing one popup always hides the other, so at most one is visible at a time.
        mAllowChooseView.setVisibility(View.VISIBLE);
        mRejectChooseView.setVisibility(View.GONE);
        // x is the button's position inside the bar plus the bar's position in this dialog, minus
        // half the width difference, which centres the popup over the button. For example, bar x
        // 500, button x 40, width 174 and choose width 199 give 540 - (25 / 2 = 12) = 528. The
        // button must already be laid out for this to place correctly.
        mAllowChooseView.setX(mAllowBtn.getX() + ((View) mAllowBtn.getParent()).getX()
                - (mChooseWidth - mAllowBtn.getWidth()) / 2);
        // Moving focus into the popup fires the focus listener, which greys the Allow button.
        mAllowOnceBtn.requestFocus();
    }

    //隐藏选择
    private void hideAllowChooseView() {
        mAllowChooseView.setVisibility(View.GONE);
    }

    /**
     * True only while the Allow popup is visible.
     */
    private boolean isAllowChooseShown() {
        return mAllowChooseView.getVisibility() == View.VISIBLE;
    }

    /**
     * Mirrors showAllowChooseView for the Reject popup, centring it over the Reject button and
     * focusing reject-once.
     */
    final void showRejectChooseView() {
        mRejectChooseView.setVisibility(View.VISIBLE);
        mAllowChooseView.setVisibility(View.GONE);
        mRejectChooseView.setX(mRejectBtn.getX() + ((View) mRejectBtn.getParent()).getX() -
                (mChooseWidth - mRejectBtn.getWidth()) / 2);
        mRejectOnceBtn.requestFocus();
    }

    private void hideRejectChooseView() {
        mRejectChooseView.setVisibility(View.GONE);
    }

    private boolean isRejectChooseShown() {
        return mRejectChooseView.getVisibility() == View.VISIBLE;
    }


    /**
     * The mode is read again on every click, so a changed preference applies to the next click.
     * With no listener set, clicks on choice buttons do nothing, though main buttons can still
     * open popups.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int mode = PreferenceStore.getPreemptMode(101);

            if (view == mAllowBtn) {
                //无有效ID、类型为100或模式为3/4时不显示子选项，直接临时允许
                if (!hasValidID || mNetType == 100 || mode == 3
                        || mode == 4) {
                    if (mChooseListener != null) {
                        mChooseListener.onChoose(3);//临时允许
                    }
                } else {
                    showAllowChooseView();
                }
            } else if (view == mAllowOnceBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(3);//临时允许
                }
            } else if (view == mWhiteBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(1);//永远允许
                }
            } else if (view == mRejectBtn) {
                // Unlike Allow, Reject ignores mNetType; only a missing id or mode 3 or 4 skips
                // its popup.
                if (!hasValidID || mode == 3 || mode == 4) {
                    if (mChooseListener != null) {
                        mChooseListener.onChoose(4);//临时不允许
                    }
                } else {
                    showRejectChooseView();
                }
            } else if (view == mRejectOnceBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(4);//临时不允许
                }
            } else if (view == mBlackBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(2);//永远不允许
                }
            }
        }
    };


    //电视按钮遥控器监听
    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Checks the six buttons in a fixed order and hands the key to the handler of the first
        // one with focus. If none has focus, it returns false so the caller can handle the key.
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (mAllowBtn.hasFocus()) {
            return handleAllowKeyEvent(keyCode, action);
        } else if (mAllowOnceBtn.hasFocus()) {
            return handleAllowOnceKeyEvent(keyCode, action);
        } else if (mWhiteBtn.hasFocus()) {
            return handleWhiteKeyEvent(keyCode, action);
        } else if (mRejectBtn.hasFocus()) {
            return handleRejectKeyEvent(keyCode, action);
        } else if (mRejectOnceBtn.hasFocus()) {
            return handleRejectOnceKeyEvent(keyCode, action);
        } else if (mBlackBtn.hasFocus()) {
            return handleBlackKeyEvent(keyCode, action);
        }
        return false;
    }


    //遥控器消息中大多都是焦点变换，因此将所有遥控器消息处理单独定义了函数
    private boolean handleAllowKeyEvent(int keyCode, int action) {
        // Moves focus only on key-up, but returns true for both down and up of the four arrows, so
        // no other code acts on either half. Up and down are swallowed so focus cannot drift into
        // a hidden popup; every other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_UP) {
                    mRejectBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Back on key-up closes the popup and puts focus on Allow again; down moves to white. Left,
     * right and up are swallowed so focus stays inside the popup.
     */
    private boolean handleAllowOnceKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowChooseView();
                    mAllowBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    mWhiteBtn.requestFocus();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Same as allow-once, except that up moves back to allow-once and down is swallowed at the
     * bottom of the popup.
     */
    private boolean handleWhiteKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowChooseView();
                    mAllowBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    mAllowOnceBtn.requestFocus();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Left on key-up returns focus to Allow; right, up and down are swallowed, keeping focus on
     * the two main buttons.
     */
    private boolean handleRejectKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    mAllowBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Back closes the Reject popup and refocuses Reject; down moves to black. Left, right and up
     * are swallowed.
     */
    private boolean handleRejectOnceKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    mBlackBtn.requestFocus();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Back closes the popup and returns to Reject; up moves to reject-once; down, left and right
     * are swallowed.
     */
    private boolean handleBlackKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    mRejectOnceBtn.requestFocus();
                }
                return true;
            default:
                return false;

        }
    }

    //选项选择监听
    public interface OnChooseListener {
        /**
         * Receives the chosen code from the click listener; it is only called if a listener has
         * been set through setOnChooseListener.
         */
        void onChoose(int choice);
    }


}
