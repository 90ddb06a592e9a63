/*
 * Full-screen translucent overlay that asks the user to allow or reject a device, then sends the
 * answer back and finishes the hosting activity. The constructor builds the bottom panel of logo,
 * name, hint and two buttons. show() fills in the name and ids, draws the countdown text and posts
 * the first timer message. Clicks and focus changes go through FavoriteDeviceClickListener and
 * ButtonFocusListener, which are handed this object. Every answer path, including back and the key
 * handler, ends in submitChoice, which sends the response only once.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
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

import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.net.URLDecoder;

//收藏的设备auth
public class FavoriteDeviceController extends RelativeLayout {
    private static final String TAG = "FavoriteDeviceController";
    private Drawable focusedBackground;
    private Drawable normalBackground;
    private Activity activity;
    private final int BUTTON_ALLOW = 1;
    private final int BUTTON_REJECT = 2;
    private final int BUTTON_FOCUSED = 1;
    private final int TEXT_COLOR = Color.parseColor("#3e3e3e");
    private final int NO_COLOR = Color.WHITE;
    Button allowButton;
    Button rejectButton;
    /**
     * Starting number of seconds, drawn by show() before the first timer message is handled.
     */
    int countdown = 15;
    private TextView hintText;
    private TextView nameText;
    /**
     * Multiplier applied to most design sizes. For example, the logo width is getRelativeWidth(44
     * × 1.2 = 52.8), and a corner radius is getRelativeWidth(5) × 1.2, truncated to int.
     */
    private double scale = 1.2;
    /**
     * Set only in submitChoice. After that, further answers are ignored and back only finishes the
     * activity.
     */
    private boolean dismissed = false;
    private String deviceKey;
    private String deviceId;

    public FavoriteDeviceController(Context context) {
        super(context);
        // Only an Activity context can be finished by dismiss(); with any other context the
        // overlay cannot close itself.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
        // The view fields must exist before show() writes to nameText and allowButton. The
        // listener and handler fields are already set here, because field initializers run before
        // the constructor body continues.
        initViews();
    }

    public void show(String name, final String businessId, String deviceKey) {
        try {
            if (!TextUtils.isEmpty(name)) {
                // The name arrives URL-encoded and is decoded as UTF-8. If decoding fails, the
                // name stays unset and updateCountdown then hides the name line.
                name = URLDecoder.decode(name, "utf-8");
                nameText.setText(name);
            }
        } catch (Exception e) {
            SinkLog.e(TAG, "setName :" + e);
        }
        deviceId = businessId;
        this.deviceKey = deviceKey;
        // Draws the first value straight away, then posts message 1 to the main-looper handler one
        // second later.
        updateCountdown(countdown);
        timerHandler.sendEmptyMessageDelayed(1, 1000);
        if (allowButton != null) {
            allowButton.requestFocus();
            // The focused style is also applied here directly, not only through the focus
            // listener.
            applyButtonStyle(allowButton, BUTTON_FOCUSED);
        }
    }

    private View.OnClickListener clickListener = new FavoriteDeviceClickListener(this);

    private void initViews() {
        setBackgroundColor(Color.parseColor("#80000000"));
        focusedBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#2C83FE"));
        normalBackground = DrawableUtils.createCornerDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#FFFFFF"));
        LinearLayout dividerLayout = new LinearLayout(getContext());
        // Rounded panel: corner radius of relative width 14 × 1.2, semi-transparent white fill,
        // and a border of (int)(2 × 1.2) = 2 px.
        Utils.setBackgroundDrawable(dividerLayout, DrawableUtils.createDrawable((int) (Utils.getRelativeWidth(14) * scale), Color.parseColor("#ccffffff"), (int) (2 * scale), Color.parseColor("#1a000000")));
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        dividerLayout.setGravity(Gravity.CENTER);
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(ALIGN_PARENT_BOTTOM);
        layout.addRule(CENTER_HORIZONTAL);
        // Anchors the panel at the bottom centre, a scaled 116 above the bottom edge.
        layout.bottomMargin = Utils.getRelativeWidth(116);
        addView(dividerLayout, layout);
        //图标
        ImageView logo = new ImageView(getContext());
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoPara = new LinearLayout.LayoutParams(Utils.getRelativeWidth(44 * scale), Utils.getRelativeWidth(78 * scale));
        logoPara.leftMargin = Utils.getRelativeWidth(44 * scale);
        dividerLayout.addView(logo, logoPara);
        ImageLoader2.with(getContext()).load(Resource.getImagePath("source")).into(logo);
        //垂直的内容layout
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        para.leftMargin = Utils.getRelativeWidth(27 * scale);
        dividerLayout.addView(contentLayout, para);
        //设备名称
        nameText = new TextView(getContext());
        nameText.setTextColor(Color.parseColor("#4a4a4a"));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams pinTextPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(nameText, pinTextPara);

        hintText = new TextView(getContext());
        hintText.setTextColor(Color.parseColor("#4a4a4a"));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(hintText, hintParams);
        //分隔线
        View divideLineView = new View(getContext());
        divideLineView.setBackgroundColor(Color.parseColor("#979797"));
        // Divider is (int)(1 × 1.2) = 1 px wide, with height scaled from 134 × 1.2.
        LinearLayout.LayoutParams lineLayoutParas = new LinearLayout.LayoutParams((int) (1 * scale), Utils.getRelativeWidth(134 * scale));
        lineLayoutParas.leftMargin = Utils.getRelativeWidth(50 * scale);
        dividerLayout.addView(divideLineView, lineLayoutParas);
        //允许按钮
        allowButton = new Button(getContext());
        allowButton.setId(Utils.generateViewId());
        allowButton.setText(Resource.getString("allow"));
        allowButton.setTextColor(Color.parseColor("#ffffff"));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        allowButton.setIncludeFontPadding(false);
        allowButton.setPadding(0, 0, 0, 0);
        allowButton.setOnClickListener(clickListener);
        // Button sizes and text use unscaled design values, unlike the rest of the panel.
        LinearLayout.LayoutParams buttonPara = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        buttonPara.leftMargin = Utils.getRelativeWidth(34);
        dividerLayout.addView(allowButton, buttonPara);
        //拒绝按钮
        rejectButton = new Button(getContext());
        rejectButton.setId(Utils.generateViewId());
        rejectButton.setText(Resource.getString("reject"));
        rejectButton.setTextColor(Color.parseColor("#ffffff"));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        rejectButton.setIncludeFontPadding(false);
        rejectButton.setPadding(0, 0, 0, 0);
        rejectButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams rejectButtonPara = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        rejectButtonPara.leftMargin = Utils.getRelativeWidth(22);
        rejectButtonPara.rightMargin = Utils.getRelativeWidth(34);
        dividerLayout.addView(rejectButton, rejectButtonPara);
        //添加焦点
        applyButtonStyle(allowButton, 2);
        applyButtonStyle(rejectButton, 2);
        allowButton.setOnFocusChangeListener(focusListener);
        rejectButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Replaces the __TIME__ placeholder in the ask_favorite string with the given seconds, so 15
     * puts "15" into the hint. If the string resource is empty, the hint is left unchanged.
     */
    public void updateCountdown(int time) {
        if (hintText != null) {
            String text = Resource.getString("ask_favorite");
            //若本地不存在用户名，则不显示该条目
            if (nameText.getText() == null || TextUtils.isEmpty(nameText.getText())) {
                nameText.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(text)) {
                text = text.replace("__TIME__", time + "");
                hintText.setText(text);
            }
        }
    }

    View.OnFocusChangeListener focusListener = new ButtonFocusListener(this);

    /**
     * State 1 gives a blue background with white text, and state 2 a white background with dark
     * text. Any other value leaves the button as it is.
     */
    final void applyButtonStyle(Button button, int state) {
        if (button != null) {
            switch (state) {
                case BUTTON_FOCUSED:
                    Utils.setBackgroundDrawable(button, focusedBackground);
                    button.setTextColor(Color.WHITE);
                    break;
                case 2:
                    Utils.setBackgroundDrawable(button, normalBackground);
                    button.setTextColor(TEXT_COLOR);
                    break;
            }
        }
    }

    /**
     * Before an answer, back counts as a reject and sends it. After an answer, it only finishes
     * the activity.
     */
    public void onBack() {
        if (!dismissed) {
            submitChoice(false);
        } else {
            dismiss();
        }
    }

    LBHandler timerHandler = new FavoriteDeviceHandler(this, Looper.getMainLooper(), TAG);

    public void dismiss() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Order matters: the flag is set first so re-entry returns at once. Pending timer messages are
     * then removed so no further tick runs, the response is sent with the stored ids, and finally
     * the activity finishes.
     */
    private void submitChoice(boolean isAllowed) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        timerHandler.removeCallbacksAndMessages(null);
        PassMessageParser.getInstance().sendFavoriteResponseMessage(deviceId, deviceKey, isAllowed);
        dismiss();
    }

    /**
     * Only the back key is consumed. The reject is sent on ACTION_UP, so one press produces one
     * answer; every other key returns false and is left for default handling.
     */
    public boolean handleKey(KeyEvent event) {
        boolean consumed = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                submitChoice(false);
            }
        } else {
            consumed = false;
        }
        return consumed;
    }
}
