/*
 * Builds, in code, a dialog that asks whether a cloud cast request may connect, pinned to the
 * bottom of this RelativeLayout, and reports the user's answer as a number through the choose
 * listener: 3 for allow, 1 for whitelist, 4 for reject and 2 for blacklist. The stored preempt
 * mode is read in the constructor and picks one of two layouts. Modes 3 and 4 show only reject and
 * allow. Any other mode shows reject, whitelist and allow-once, plus a hidden floating panel with
 * reject-once and blacklist that the reject button opens when the request carries a mac or uids.
 * The countdown text view is attached to a row only inside setPreemptBean, so the countdown text
 * written by updateCountdown shows only after a bean has been set. D-pad keys are routed by
 * handleKeyEvent to a handler for whichever button holds focus, and one shared focus listener
 * switches buttons among the normal, focused and selected styles.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 云端投屏仲裁弹框
 */
public class PreemptCloudConnectDialog extends RelativeLayout implements IPreemptViewControl {
    /**
     * Log tag used by every SinkLog call in this class.
     */
    private final String TAG = "PT_PreemptCloudConnectDialog";
    /**
     * Context
     */
    private Context mContext;
    /**
     * 拒绝按钮
     */
    Button mRejectBtn;
    /**
     * 允许一次按钮
     */
    Button mAllowOnceBtn;
    /**
     * 允许白名单按钮
     */
    Button mWhiteBtn;
    /**
     * 悬浮拒绝按钮
     */
    Button mRejectOnceBtn;
    /**
     * 悬浮黑名单拒绝按钮
     */
    Button mBlackBtn;
    /**
     * 设备名称提示内容
     */
    private TextView mDeviceNameTxt;
    /**
     * 请求连接提示内容
     */
    private TextView mAskTxt;
    /**
     * 连接仲裁策略
     */
    int mModelType = 2;
    /**
     * 设备名称与询问
     */
    private LinearLayout mDeviceLL;
    /**
     * Second row under the name row. It holds the countdown text only when the name, ask and
     * countdown texts are too long to share one line, as decided by isTipSingleLen.
     */
    private LinearLayout mDeviceCountdownLL;

    /**
     * 通过倒计时提示内容
     */
    private TextView mDeviceCountdownTxt;

    /**
     * White background for the floating reject panel, built in init before initRejectChooseView
     * reads it.
     */
    private Drawable mBtnDialogDrawable;
    /**
     * Blue background that setViewStatus applies for STATUS_FOCUS.
     */
    private Drawable mFocusDrawable;
    /**
     * Light gray background that setViewStatus applies for STATUS_NORMAL.
     */
    private Drawable mUnfocusedDrawable;
    /**
     * Gray background for STATUS_SELECT. The focus listener puts it on the reject button while a
     * panel button under it has focus.
     */
    private Drawable mSelectDrawable;
    /**
     * Floating reject panel. It is created only in the full layout and stays null in the simple
     * one. showRejectChooseView is reached only from a reject click when isSimpleView is false.
     */
    private View mRejectChooseView;
    /**
     * 当前的验证码，没有为空
     */
    private String mCode = "";
    /**
     * 仲裁选择回调
     */
    PreemptConnectDialog.OnChooseListener mChooseListener;

    /**
     * Button styles passed to setViewStatus. Any other value leaves the button as it is.
     */
    private final int STATUS_FOCUS = 1;
    private final int STATUS_NORMAL = 2;
    private final int STATUS_SELECT = 3;

    /**
     * 黑色
     */
    private final int COLOR_NORMAL = Color.parseColor("#3e3e3e");
    /**
     * 白色
     */
    private final int COLOR_FOCUS = Color.WHITE;
    /**
     * 白色
     */
    private final int COLOR_SELECT = Color.WHITE;

    /**
     * Single allow button of the simple layout (modes 3 and 4). It stays null in the full layout,
     * which uses mAllowOnceBtn and mWhiteBtn instead.
     */
    Button mAllowBtn;
    /**
     * 未授权下是否有有效的id，有则为true，否则false,mac或uids都没有则无效
     */
    boolean hasValidID = true;

    /**
     * 首次聚焦标记,首次聚焦会从默认的白色变为灰色
     */
    boolean hasValidFocus = false;

    /**
     * netType is only logged. The verification code decides whether the code line is shown.
     */
    public PreemptCloudConnectDialog(Context context, int netType, String code) {
        super(context);
        SinkLog.i(TAG, "netType " + netType + ", verifyNum " + code);
        this.mContext = context;
        //读取仲裁策略
        mModelType = PreferenceStore.getPreemptMode(100);
        init(code);
    }

    /**
     * Builds the whole view tree once. The order matters: the drawables must exist before
     * setViewStatus runs, and the reject panel must be built before its buttons get status and
     * listeners.
     */
    public void init(String code) {
        //授权码布局
        boolean isShowCode = !TextUtils.isEmpty(code);
        // Card width in the units of Utils.getRelativeWidth. Every size, margin and padding below
        // goes through the same call.
        int width = Utils.getRelativeWidth(960);
        // Fully transparent, so only the white rootPanel card is visible over whatever lies behind
        // this layout.
        setBackgroundColor(Color.parseColor("#00000000"));
        // The four button drawables share the same first argument and differ only in color.
        // setViewStatus swaps among the last three.
        mBtnDialogDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(16), Color.parseColor("#FFFFFF"));
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(16), Color.parseColor("#2C83FE"));
        mUnfocusedDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(16), Color.parseColor("#F0F2F5"));
        mSelectDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(16), Color.parseColor("#9B9B9B"));

        LinearLayout rootPanel = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(rootPanel, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(32),
                Color.parseColor("#FFFFFF"), 2, Color.parseColor("#1a000000")));
        rootPanel.setOrientation(LinearLayout.VERTICAL);
        rootPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        SinkLog.i(TAG, "init rootPanel w/h: " + width + "/" + LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centered horizontally, aligned to the bottom and lifted by 120 units. The reject panel's
        // 270-unit bottom margin places it relative to the same bottom edge.
        LayoutParams rootPanelLP = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        rootPanelLP.addRule(CENTER_HORIZONTAL);
        rootPanelLP.addRule(ALIGN_PARENT_BOTTOM);
        rootPanelLP.bottomMargin = Utils.getRelativeWidth(120);
        rootPanel.setPadding(0, Utils.getRelativeWidth(62), 0, Utils.getRelativeWidth(50));
        addView(rootPanel, rootPanelLP);

        // First row, holding the name and ask texts side by side. setPreemptBean may also append
        // the countdown text here.
        mDeviceLL = new LinearLayout(mContext);
        mDeviceLL.setOrientation(LinearLayout.HORIZONTAL);
        mDeviceLL.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams
                deviceNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deviceNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootPanel.addView(mDeviceLL, deviceNameParams);

        mDeviceNameTxt = new TextView(mContext);
        mDeviceNameTxt.setTextColor(Color.parseColor("#17181A"));
        mDeviceNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams deviceNameParamsTxt =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDeviceLL.addView(mDeviceNameTxt, deviceNameParamsTxt);

        // Stays empty until the first updateCountdown call, which writes the cloud_ask_connect
        // string into it.
        mAskTxt = new TextView(mContext);
        mAskTxt.setTextColor(Color.parseColor("#17181A"));
        mAskTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams disconnNameParamsAsk =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDeviceLL.addView(mAskTxt, disconnNameParamsAsk);

        mDeviceCountdownLL = new LinearLayout(mContext);
        mDeviceCountdownLL.setOrientation(LinearLayout.HORIZONTAL);
        mDeviceCountdownLL.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams
                deviceNameParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deviceNameParams1.gravity = Gravity.CENTER_HORIZONTAL;
        deviceNameParams1.topMargin = Utils.getRelativeWidth(16);
        rootPanel.addView(mDeviceCountdownLL, deviceNameParams1);

        // Created here but not attached to any row. setPreemptBean adds it to exactly one row, and
        // its getParent() == null check relies on this view starting unattached.
        mDeviceCountdownTxt = new TextView(mContext);
        mDeviceCountdownTxt.setTextColor(Color.parseColor("#17181A"));
        mDeviceCountdownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));

        // The code line is added only for a non-empty code. mCode is never assigned here, so
        // getCode returns the empty string.
        if (isShowCode) {
            TextView verifyCodeView = new TextView(mContext);
            verifyCodeView.setTextColor(Color.parseColor("#3370FF"));
            verifyCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
            verifyCodeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams deviceNameParams2 =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deviceNameParams2.topMargin = Utils.getRelativeWidth(30);
            rootPanel.addView(verifyCodeView, deviceNameParams2);
            // The preempt_num_verify_code resource is used as a format string, and its placeholder
            // receives the code.
            verifyCodeView.setText(String.format(Resource.getString("preempt_num_verify_code"), code));
        }
        // Buttons appear left to right in the order they are added. The key handlers assume reject
        // is first in both layouts.
        LinearLayout buttonPanel = new LinearLayout(mContext);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setGravity(12);
        LinearLayout.LayoutParams
                buttonPanelLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonPanelLP.topMargin = Utils.getRelativeWidth(50);
        rootPanel.addView(buttonPanel, buttonPanelLP);

        // Added first in both layouts, so reject is always the leftmost button and the anchor the
        // floating panel is aligned to.
        mRejectBtn = new Button(mContext);
        mRejectBtn.setId(Utils.generateViewId());
        mRejectBtn.setText(Resource.getString("refuse"));
        mRejectBtn.setTextColor(Color.parseColor("#F0F2F5"));
        mRejectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        mRejectBtn.setIncludeFontPadding(false);
        mRejectBtn.setPadding(0, 0, 0, 0);
        mRejectBtn.setOnClickListener(mClickListener);
        //设置权重等分
        LinearLayout.LayoutParams
                rejectLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(96));
        rejectLayoutParams.rightMargin = Utils.getRelativeWidth(22);
        rejectLayoutParams.weight = 20;
        //添加拒绝按钮
        buttonPanel.addView(mRejectBtn, rejectLayoutParams);

        //如果预埋的是策略4(联看策略)，或者是策略3(无白名单策略)，显示没有白名单
        SinkLog.i(TAG, "init mModelType:" + mModelType);
        // In the full layout, reject, whitelist and allow-once are added in that order, which the
        // D-pad handlers follow.
        if (!isSimpleView()) {//3、4不展示白名单按钮，仅显示允许和拒绝
            mWhiteBtn = new Button(mContext);
            mWhiteBtn.setId(Utils.generateViewId());
            mWhiteBtn.setText(Resource.getString("allow_white"));
            mWhiteBtn.setTextColor(Color.parseColor("#F0F2F5"));
            mWhiteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            mWhiteBtn.setIncludeFontPadding(false);
            mWhiteBtn.setPadding(0, 0, 0, 0);
            mWhiteBtn.setOnClickListener(mClickListener);
            LinearLayout.LayoutParams
                    whiteLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(96));
            // These margins are applied to the reject button's params after the reject button was
            // already added, and the whitelist button itself gets no margins.
            rejectLayoutParams.leftMargin = Utils.getRelativeWidth(22);
            rejectLayoutParams.rightMargin = Utils.getRelativeWidth(22);
            whiteLayoutParams.weight = 20;
            buttonPanel.addView(mWhiteBtn, whiteLayoutParams);

            // In the full layout this button stands in for the plain allow button and reports the
            // same choice, 3.
            mAllowOnceBtn = new Button(mContext);
            mAllowOnceBtn.setId(Utils.generateViewId());
            mAllowOnceBtn.setText(Resource.getString("allow_once"));
            mAllowOnceBtn.setTextColor(Color.parseColor("#F0F2F5"));
            mAllowOnceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
            mAllowOnceBtn.setIncludeFontPadding(false);
            mAllowOnceBtn.setPadding(0, 0, 0, 0);
            mAllowOnceBtn.setOnClickListener(mClickListener);
            LinearLayout.LayoutParams
                    allowOnceLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(96));
            allowOnceLayoutParams.leftMargin = Utils.getRelativeWidth(22);
            allowOnceLayoutParams.weight = 20;
            buttonPanel.addView(mAllowOnceBtn, allowOnceLayoutParams);

            // The panel is created hidden and sits above the button row, 270 relative units from
            // the bottom.
            initRejectChooseView();
            mRejectChooseView.setVisibility(View.GONE);
            LayoutParams chooseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            chooseParams.addRule(ALIGN_PARENT_BOTTOM);
            chooseParams.bottomMargin = Utils.getRelativeWidth(270);
            addView(mRejectChooseView, chooseParams);

            // Every button starts in the normal state, and the panel buttons are included because
            // they already exist at this point.
            setViewStatus(mAllowOnceBtn, STATUS_NORMAL);
            setViewStatus(mWhiteBtn, STATUS_NORMAL);
            setViewStatus(mRejectBtn, STATUS_NORMAL);
            setViewStatus(mRejectOnceBtn, STATUS_NORMAL);
            setViewStatus(mBlackBtn, STATUS_NORMAL);
            // The same listener goes on all five buttons. So the first focus anywhere restyles the
            // others, and focus in the panel marks reject as selected.
            mAllowOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
            mWhiteBtn.setOnFocusChangeListener(mFocusChangeListener);
            mRejectBtn.setOnFocusChangeListener(mFocusChangeListener);
            mRejectOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
            mBlackBtn.setOnFocusChangeListener(mFocusChangeListener);
        } else {
            //允许按钮
            mAllowBtn = new Button(mContext);
            // In the simple layout only reject and allow exist, so the whitelist, allow-once and
            // panel fields stay null. Every later use of those fields checks for null first.
            mAllowBtn.setId(Utils.generateViewId());
            mAllowBtn.setTextColor(Color.parseColor("#F0F2F5"));
            mAllowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
            mAllowBtn.setIncludeFontPadding(false);
            mAllowBtn.setPadding(0, 0, 0, 0);
            mAllowBtn.setOnClickListener(mClickListener);
            LinearLayout.LayoutParams allowOnceLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(96));
            allowOnceLayoutParams.leftMargin = Utils.getRelativeWidth(22);
            allowOnceLayoutParams.weight = 20;
            buttonPanel.addView(mAllowBtn, allowOnceLayoutParams);

            mRejectBtn.setText(Resource.getString("refuse"));
            mAllowBtn.setText(Resource.getString("allow"));

            if (mAllowBtn != null) {
                setViewStatus(mAllowBtn, STATUS_NORMAL);
                mAllowBtn.setOnFocusChangeListener(mFocusChangeListener);
            }
            if (mRejectBtn != null) {
                setViewStatus(mRejectBtn, STATUS_NORMAL);
                mRejectBtn.setOnFocusChangeListener(mFocusChangeListener);
            }

        }

    }

    /**
     * 是否仅显示允许+拒绝按钮（策略3或4）
     */
    final boolean isSimpleView(){
        // Called from init, makeFocus and the reject click, and logs each time. For example, mode
        // 3 or 4 returns true, while mode 2 or any other value returns false.
        SinkLog.i(TAG, "isSimpleView mModelType:" + mModelType);
        if (mModelType == 3
                || mModelType == 4){
            SinkLog.i(TAG, "isSimpleView return true");
            return true;
        }else{
            SinkLog.i(TAG, "isSimpleView return false");
            return false;
        }
    }

    @Override
    public String getCode() {
        return mCode;
    }

    private void initRejectChooseView() {
        // Builds the two-item vertical panel. It must run after mBtnDialogDrawable is set, and it
        // creates mRejectOnceBtn and mBlackBtn, which init styles and wires right after this
        // returns.
        LinearLayout rootPanel = new LinearLayout(mContext);
        rootPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        rootPanel.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(rootPanel, mBtnDialogDrawable);

        // 240 units wide, the same width as the reject button, so the panel lines up with the
        // button once showRejectChooseView shifts it.
        mRejectOnceBtn = new Button(mContext);
        mRejectOnceBtn.setText(Resource.getString("reject_once"));
        mRejectOnceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        mRejectOnceBtn.setIncludeFontPadding(false);
        mRejectOnceBtn.setPadding(0, 0, 0, 0);
        mRejectOnceBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams
                rejectOnceParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(66));
        rootPanel.addView(mRejectOnceBtn, rejectOnceParams);

        // Unlike the buttons in the row, the two panel buttons get no generated view ids.
        mBlackBtn = new Button(mContext);
        mBlackBtn.setText(Resource.getString("black_reject"));
        mBlackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        mBlackBtn.setIncludeFontPadding(false);
        mBlackBtn.setPadding(0, 0, 0, 0);
        mBlackBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams
                blackParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(240), Utils.getRelativeWidth(66));
        rootPanel.addView(mBlackBtn, blackParams);
        mRejectChooseView = rootPanel;
    }

    @Override
    public void makeFocus() {
       // Initial focus goes to the allow button for the current layout. The null checks cover the
       // button that the other layout never created.
       if(isSimpleView()){
           if (mAllowBtn != null) {
               // The focus listener also restyles the button when this request moves focus. The
               // explicit call sets the focused style here as well.
               mAllowBtn.requestFocus();
               setViewStatus(mAllowBtn, STATUS_FOCUS);
           }
        }else{
            if (mAllowOnceBtn != null) {
                mAllowOnceBtn.requestFocus();
                setViewStatus(mAllowOnceBtn, STATUS_FOCUS);
            }
        }

    }

    @Override
    public void setPreemptBean(InputPreemptBean bean) {
        // A null bean changes nothing, so the name stays empty and hasValidID keeps its earlier
        // value, true at construction.
        if (bean == null) {
            SinkLog.w(TAG, "setPreemptBean invalid input");
            return;
        }
        // The allow-once text is replaced by the "all_interim" string once a bean arrives.
        if (mAllowOnceBtn != null) {
            mAllowOnceBtn.setText(Resource.getString("all_interim"));
        } else if (mAllowBtn != null) {
            // In the simple layout the allow button keeps, or gets back, the plain allow text.
            mAllowBtn.setText(Resource.getString("allow"));
        }
        if (mDeviceNameTxt != null) {
            // The cached record for the same device is used as a fallback name source.
            CachedPreemptBean cached = PreemptSaver.getInstance(mContext).getCachedBean((PreemptBean) bean);
            // getValidName can return null, which leaves the name empty. updateCountdown later
            // replaces an empty name with the common_connect text.
            mDeviceNameTxt.setText(getValidName(bean, cached));
            SinkLog.i(TAG, "setPreemptBean mDeviceNameTxt setText " + getValidName(bean, cached));
        }

        //判断mac和uid是否都为空
        hasValidID = false;
        if (TextUtils.isEmpty(bean.mac) && TextUtils.isEmpty(bean.getUids())) {
            SinkLog.w(TAG, "setPreemptBean has no valid id, " + bean);
        } else {
            //其中一个不为空则标记true
            hasValidID = true;
        }
        // The countdown text is attached only once, on the first bean that arrives. Later beans do
        // not move it between rows, even if the device name length changes.
        if (mDeviceCountdownTxt != null && mDeviceCountdownTxt.getParent() == null) {
            // isTipSingleLen reads the name written a few lines above, so the name must be set
            // before this block runs.
            LinearLayout.LayoutParams
                    titleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The row is chosen by character count with "__TIME__" replaced by "15", so the
            // estimate uses a two-digit countdown. For example, a name of 6 chars, an ask text of
            // 8 and a countdown text of 6 gives 20, which fits on one line. Any one more character
            // pushes the countdown onto its own row.
            if (isTipSingleLen()) {//如果不超过20个字符，设备名称和提示文案展示一行内容，否则设备名称一行，提示文案一行
                mDeviceLL.addView(mDeviceCountdownTxt, titleParam);
            } else {
                mDeviceCountdownLL.addView(mDeviceCountdownTxt, titleParam);
            }
        }
    }

    /**
     * 设备名称和提示文案是否能放在一行（是否总字符数小于等于20）
     */
    private boolean isTipSingleLen() {
        // An empty name is measured as the common_connect text, the same fallback updateCountdown
        // displays. This keeps the estimate matched to what will appear on screen.
        String deviceName;
        if (mDeviceNameTxt != null) {
            CharSequence back = mDeviceNameTxt.getText();
            if (TextUtils.isEmpty(back)) {
                deviceName = Resource.getString("common_connect");
            } else {
                deviceName = back.toString();
            }
        } else {
            deviceName = Resource.getString("common_connect");
        }
        String ask = Resource.getString("cloud_ask_connect");
        String connect = Resource.getString("connect_yes_or_not");
        // "15" is used for measuring only. The real seconds are filled in later by
        // updateCountdown.
        connect = connect.replace("__TIME__", "15");
        //设备名称＋询问文案＋倒计时文案的总长度
        int length = deviceName.length() + ask.length() + connect.length();
        SinkLog.i(TAG, "isTipSingleLen tipLength: " + length);
        // The limit is inclusive, so a total of exactly 20 characters still fits on one row.
        return length <= 20;
    }

    /**
     * 获取有效的名字
     */
    private String getValidName(InputPreemptBean input, CachedPreemptBean cached) {
        // Names are checked in this order: the input bean's name, then the cached name, then a
        // default by device type, then null. For example, no names and deviceType 101 give the
        // ios_phone string, and no names with type 7 give null.
        if (input == null) {
            return null;
        }
        //优先显示传入的名字
        if (!TextUtils.isEmpty(input.name)) {
            SinkLog.i(TAG, "getValidName input: " + input.name);
            return input.name;
        }
        //传入没有，存储的有，就显示存储的
        if (cached != null && !TextUtils.isEmpty(cached.name)) {
            SinkLog.i(TAG, "getValidName cache: " + cached.name);
            return cached.name;
        }

        //按设备类型显示默认名称
        int deviceType = input.deviceType;
        SinkLog.i(TAG, "getValidName type:" + deviceType);
        switch (deviceType) {
            case 100:
                return Resource.getString("android_phone");
            case 101:
                return Resource.getString("ios_phone");
            case 102:
                return Resource.getString("mac_cp");
            case 103:
                return Resource.getString("pc_cp");
            default:
                break;
        }

        SinkLog.w(TAG, "getValidName there has no valid name");
        return null;
    }

    @Override
    public void setOnChooseListener(PreemptConnectDialog.OnChooseListener listener) {
        // This may stay null. Every click path checks it, so a click with no listener sends no
        // choice.
        mChooseListener = listener;
    }

    @Override
    public void updateCountdown(int second) {
        // The name and ask text are filled lazily on each tick. An empty name falls back to the
        // generic connect text. The "__TIME__" placeholder is replaced with the remaining seconds.
        if (mDeviceCountdownTxt != null) {
            // Read again on each tick, so the placeholder is always present before it is replaced
            // below.
            String connect = Resource.getString("connect_yes_or_not");
            // This fallback only takes effect while the name is empty, for example after
            // getValidName returned null or before any bean arrived.
            if (TextUtils.isEmpty(mDeviceNameTxt.getText())) {
                String commonConnect = Resource.getString("common_connect");
                mDeviceNameTxt.setText(commonConnect);
            }
            // Rewritten on every tick with the same string. The first tick is what makes the ask
            // text appear at all.
            mAskTxt.setText(Resource.getString("cloud_ask_connect"));
            if (!TextUtils.isEmpty(connect)) {
                // For example, second 9 turns "__TIME__" into "9". When the resource is empty, the
                // countdown text keeps its previous value.
                mDeviceCountdownTxt.setText(connect.replace("__TIME__", second + ""));
            }
        }
    }

    /**
     * 设置状态
     */
    final void setViewStatus(Button button, int status) {
        // A null button is ignored, so callers can pass a field that the current layout never
        // created.
        if (button == null) {
            return;
        }

        SinkLog.i(TAG, "setViewStatus status:" + status + ",view:" + button);
        switch (status) {
            case STATUS_FOCUS:
                Utils.setBackgroundDrawable(button, mFocusDrawable);
                button.setTextColor(COLOR_FOCUS);
                break;
            case STATUS_NORMAL:
                Utils.setBackgroundDrawable(button, mUnfocusedDrawable);
                button.setTextColor(COLOR_NORMAL);
                break;
            case STATUS_SELECT:
                Utils.setBackgroundDrawable(button, mSelectDrawable);
                button.setTextColor(COLOR_SELECT);
                break;
            default:
                break;
        }
    }

    /**
     * 控制界面显示
     */
    final void showRejectChooseView() {
        //重置
        mRejectChooseView.setVisibility(View.GONE);
        // The panel is a child of this layout, so the setX below is measured from this layout's
        // left edge.
        mRejectChooseView.setVisibility(View.VISIBLE);

        // The panel is a direct child of this layout, but the reject button sits two containers
        // deep, inside buttonPanel inside rootPanel. The offsets of both parents are added so the
        // panel lines up horizontally over the reject button. For example, button x 0, buttonPanel
        // x 40 and rootPanel x 480 put the panel at 520.
        float offsetX = mRejectBtn.getX();
        if (mRejectBtn.getParent() != null) {
            offsetX += ((View) (mRejectBtn.getParent())).getX();
            if (mRejectBtn.getParent().getParent() != null) {
                offsetX += ((View) (mRejectBtn.getParent()).getParent()).getX();
            }
        }
        // This works only after layout has run, because getX of the button and its parents is 0
        // before they are laid out.
        mRejectChooseView.setX(offsetX);
        mRejectChooseView.setVisibility(VISIBLE);
        // Focus moves into the panel so the D-pad handlers for reject-once and blacklist take
        // over.
        mRejectOnceBtn.requestFocus();
    }

    /**
     * Only hides the panel. Both callers then move focus back to the reject button.
     */
    private void hideRejectChooseView() {
        mRejectChooseView.setVisibility(View.GONE);
    }

    private boolean isRejectChooseShown() {
        return mRejectChooseView.getVisibility() == VISIBLE;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Both the DOWN and UP halves of a press arrive here. Each handler consumes both halves
        // but acts only on ACTION_UP.
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        // Key handling is routed by whichever button currently holds focus. Buttons from the other
        // layout are null and are skipped.
        if (mAllowOnceBtn != null && mAllowOnceBtn.hasFocus()) {
            return handleAllowOnceKeyEvent(keyCode, keyAction);
        } else if (mWhiteBtn != null && mWhiteBtn.hasFocus()) {
            return handleWhiteKeyEvent(keyCode, keyAction);
        } else if (mRejectBtn != null && mRejectBtn.hasFocus()) {
            return handleRejectKeyEvent(keyCode, keyAction);
        } else if (mRejectOnceBtn != null && mRejectOnceBtn.hasFocus()) {
            return handleRejectOnceKeyEvent(keyCode, keyAction);
        } else if (mBlackBtn != null && mBlackBtn.hasFocus()) {
            return handleBlackKeyEvent(keyCode, keyAction);
        } else if (mAllowBtn != null && mAllowBtn.hasFocus()) {
            return handleAllowKeyEvent(keyCode, keyAction);
        }
        // Returns false when no known button has focus, and the handlers return false for any key
        // they do not list, such as a center or enter key, so the caller can deal with it.
        return false;
    }

    /**
     * 处理允许按钮的按键事件
     * @param keyCode 按键
     * @param keyAction 按键事件
     * @return true已经处理该事件
     */
    private boolean handleAllowKeyEvent(int keyCode, int keyAction) {
        switch (keyCode) {
            // Up and down are swallowed so focus cannot leave the single row of buttons.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            // Allow is the rightmost button in the simple layout, so right is consumed with no
            // move.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Focus moves on ACTION_UP only, so one press moves one step. The DOWN half is
                // still consumed so the system does not move focus on its own.
                if (keyAction == KeyEvent.ACTION_UP) {
                    mRejectBtn.requestFocus();
                }
                return true;
        }
        return false;
    }

    private boolean handleAllowOnceKeyEvent(int keyCode, int keyAction) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            // In the full layout the order from left to right is reject, whitelist, allow-once.
            // Right from allow-once is the end of the row.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // Allow-once exists only in the full layout, where the whitelist button is
                    // always created too, so this field is non-null here.
                    mWhiteBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return false;
    }

    private boolean handleWhiteKeyEvent(int keyCode, int keyAction) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keyAction == KeyEvent.ACTION_UP) {
                    mRejectBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // Whitelist and allow-once are created together in the full layout, so this
                    // target is never null here.
                    mAllowOnceBtn.requestFocus();
                }
                return true;
        }
        return false;
    }

    private boolean handleRejectKeyEvent(int keyCode, int keyAction) {
        // Back is not listed in the row handlers and returns false there. Only the two panel
        // handlers consume back.
        switch (keyCode) {
            // Reject is the leftmost button, so left is consumed with no move.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // Whitelist exists only in the full layout. In the simple layout the next
                    // button to the right is allow.
                    if (mWhiteBtn != null) {
                        mWhiteBtn.requestFocus();
                    } else {
                        if (mAllowBtn != null) {
                            mAllowBtn.requestFocus();
                        }
                    }
                }
                return true;
        }
        return false;
    }

    private boolean handleRejectOnceKeyEvent(int keyCode, int keyAction) {
        switch (keyCode) {
            // Reject-once is the top panel item. Up, left and right are consumed so focus stays
            // inside the panel.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // The panel builds both buttons together, so the blacklist button exists
                    // whenever reject-once has focus.
                    mBlackBtn.requestFocus();
                }
                return true;
            // Back closes the panel and returns focus to the reject button that opened it.
            case KeyEvent.KEYCODE_BACK:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // When reject regains focus, the focus listener switches it from the selected
                    // style to the focused style.
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                return true;
        }
        return false;
    }

    private boolean handleBlackKeyEvent(int keyCode, int keyAction) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (keyAction == KeyEvent.ACTION_UP) {
                    // Moves back to the top panel item. The reject button behind the panel stays
                    // in the selected style through this move.
                    mRejectOnceBtn.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            // Down from the last panel item behaves like back and closes the panel.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BACK:
                if (keyAction == KeyEvent.ACTION_UP) {
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                return true;
        }
        return false;
    }

    /**
     * Buttons are matched by identity against the fields. Null checks skip the buttons that the
     * current layout never created.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Choice codes sent: 3 for allow or allow-once, 1 for whitelist, 4 for reject or
            // reject-once, 2 for blacklist. Opening the panel sends nothing.
            if (mAllowBtn != null && v == mAllowBtn){
                if (mChooseListener != null) {
                    // The plain allow button and the allow-once button report the same choice, 3.
                    // Only the whitelist button reports 1, and only the blacklist button reports
                    // 2.
                    mChooseListener.onChoose(3);
                }
            }else if (mAllowOnceBtn != null && v == mAllowOnceBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(3);
                }
            } else if (mWhiteBtn != null && v == mWhiteBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(1);
                }
            } else if (mRejectBtn != null && v == mRejectBtn) {
                SinkLog.w(TAG, "mRejectBtn hasValidID:" + hasValidID + ", mModelType:" + mModelType);
                //没有有效id时和单个允许+拒绝的拒绝按钮都只走一次拒绝，有效id的时候展开面板（1拒绝一次和拒绝一次+拉黑设备）
                if (hasValidID && !isSimpleView()) {
                    // No choice is sent yet. The panel's reject-once (4) or blacklist (2) button
                    // sends it later. For example, mode 2 with a mac opens the panel.
                    showRejectChooseView();
                } else {
                    if (mChooseListener != null) {
                        // Reached in the simple layout, or when the request has neither mac nor
                        // uids. For example, mode 3 with a mac sends 4, and mode 2 with both empty
                        // also sends 4.
                        mChooseListener.onChoose(4);
                    }
                }
            } else if (mRejectOnceBtn != null && v == mRejectOnceBtn) {
                if (mChooseListener != null) {
                    // Sends the same code as a direct reject. The panel's only distinct choice is
                    // blacklist.
                    mChooseListener.onChoose(4);
                }
            } else if (mBlackBtn != null && v == mBlackBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(2);
                }
            }
        }
    };

    OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Every button that has this listener is a Button, and each focus gain or loss passes
            // through here.
            SinkLog.i(TAG, "onFocusChange  v" + v);
            //第一次获取焦点，将白色的按钮恢复为灰色
            if (!hasValidFocus){
                // hasValidFocus is never cleared in this class, so this reset runs once, on the
                // first focus event of any button. After that, only the changed view and the
                // reject button are restyled.
                hasValidFocus = true;
                if (mRejectBtn!=null&&!mRejectBtn.hasFocus()){
                    setViewStatus(mRejectBtn,STATUS_NORMAL);
                }
                if (mWhiteBtn!=null&&!mWhiteBtn.hasFocus()){
                    setViewStatus(mWhiteBtn,STATUS_NORMAL);
                }
                if (mAllowOnceBtn!=null&&!mAllowOnceBtn.hasFocus()){
                    setViewStatus(mAllowOnceBtn,STATUS_NORMAL);
                }
                if (mAllowBtn != null && !mAllowBtn.hasFocus()) {
                    setViewStatus(mAllowBtn, STATUS_NORMAL);
                }
            }
            // Cast is valid because this listener is only installed on Button instances.
            setViewStatus((Button) v, hasFocus ? STATUS_FOCUS : STATUS_NORMAL);
            //悬浮拒绝选项聚焦时，背后的拒绝按钮保持选中状态
            if (mRejectOnceBtn != null && mRejectOnceBtn.hasFocus()) {
                // These checks run after v has been styled, so while either panel button holds
                // focus, reject keeps the gray selected style that marks which row button opened
                // the panel.
                setViewStatus(mRejectBtn, STATUS_SELECT);
            } else if (mBlackBtn != null && mBlackBtn.hasFocus()) {
                setViewStatus(mRejectBtn, STATUS_SELECT);
            }
        }
    };

}
