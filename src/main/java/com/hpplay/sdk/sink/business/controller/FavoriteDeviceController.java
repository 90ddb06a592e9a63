/*
 * Shows a full-screen prompt over a semi-transparent backdrop asking the user to allow or reject a
 * favorite request from a sender, and sends the answer back through PassParser. setData fills in
 * the decoded device name and the session and cuid ids, then starts a once-a-second countdown on a
 * main-looper handler that rejects the request when it runs out. The allow and reject buttons, the
 * back key, onPause and the timeout all end in replyMsg. replyMsg sends at most one response,
 * stops the countdown and finishes the activity.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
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

import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.net.URLDecoder;

public class FavoriteDeviceController extends RelativeLayout {
    private static final String TAG = "FavoriteDeviceController";
    private Activity mActivity;

    private final int STATUS_FOCUS = 1;
    private final int STATUS_NORMAL = 2;
    private Drawable mFocusDrawable;//焦点背景资源图片，根据按钮大小适配
    private Drawable mUnfocusedDrawable;//非焦点状态背景图片，根据按钮大小适配

    private final int MSG_UPDATE_TIME = 1;//更新倒计时
    private final int COLOR_NORMAL = Color.parseColor("#3e3e3e");
    private final int COLOR_FOCUS = Color.WHITE;

    private TextView mDeviceNameTxt;//设备名称
    private TextView mDeviceCountdownTxt;//倒计时文本
    /**
     * Seconds left; the text shows 15 down to 0, and the tick after 0 drops it to -1 and rejects,
     * about 16 seconds after setData.
     */
    int mTime = 15;//倒计时时间

    /**
     * Enlarges most panel sizes by 1.2, applied either before or after the relative-width
     * conversion; the two buttons' sizes, text and margins are not scaled.
     */
    private double scale = 1.2;//界面尺寸放大系数

    Button mAllowBtn;//允许按钮
    Button mRejectBtn;//拒绝按钮

    private String mSessionID;//申请方ID
    private String mCuid;//申请方ID

    /**
     * Set by the first replyMsg so only one response is sent, however many of the buttons, back
     * key, pause and timeout fire.
     */
    private boolean hasReply = false;

    public FavoriteDeviceController(Context context) {
        super(context);
        // Only an Activity context is kept; with any other context dismiss does nothing and this
        // class never closes the prompt.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
        creteView();
    }

    public void setData(String name, String sessid, String cuid) {
        try {
            // An empty name leaves the text blank, and updateCountdown then hides the name line; a
            // name that fails URL decoding is logged and also left blank.
            if (!TextUtils.isEmpty(name)) {
                String decode = URLDecoder.decode(name, "utf-8");
                mDeviceNameTxt.setText(decode);
            }
        } catch (Exception e) {
            SinkLog.e(TAG, "setName :" + e);
        }
        mSessionID = sessid;
        mCuid = cuid;

        // The first value is shown at once and the first tick is posted a second later.
        updateCountdown(mTime);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);

        // Focus starts on allow, and its focused look is set directly as well as through the focus
        // listener.
        if (null != mAllowBtn) {
            mAllowBtn.requestFocus();
            setViewStatus(mAllowBtn, STATUS_FOCUS);
        }
    }

    private void creteView() {
        setBackgroundColor(Color.parseColor("#80000000"));
        //按钮焦点颜色背景图片
        mFocusDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#2C83FE"));
        //按钮非焦点颜色背景图片
        mUnfocusedDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(5) * scale), Color.parseColor("#FFFFFF"));

        LinearLayout ll = new LinearLayout(getContext());
        Drawable bgDrawable = DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(14) * scale), Color.parseColor("#ccffffff"), (int) (2 * scale), Color.parseColor("#1a000000"));
        Utils.setBackgroundDrawable(ll, bgDrawable);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The card sits centred at the bottom, raised by a relative 116.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.getRelativeWidth(116);
        addView(ll, layoutParams);

        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(44 * scale), Utils.getRelativeWidth(78 * scale));
        ivParams.leftMargin = Utils.getRelativeWidth(44 * scale);
        ll.addView(iv, ivParams);
        String uid = "source";
        ImageProxy.with(getContext()).load(Resource.getImagePath(uid))
                .into(iv);

        LinearLayout llTwo = new LinearLayout(getContext());
        llTwo.setOrientation(LinearLayout.VERTICAL);
        llTwo.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llTwoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTwoParams.leftMargin = Utils.getRelativeWidth(27 * scale);
        ll.addView(llTwo, llTwoParams);

        mDeviceNameTxt = new TextView(getContext());
        mDeviceNameTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTwo.addView(mDeviceNameTxt, nameParam);

        mDeviceCountdownTxt = new TextView(getContext());
        mDeviceCountdownTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceCountdownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams countDownParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTwo.addView(mDeviceCountdownTxt, countDownParam);

        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#979797"));
        // The divider is 1 pixel wide (1 times 1.2, truncated) and, unlike its height, is not
        // converted to a relative width.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams((int) (1 * scale), Utils.getRelativeWidth(134 * scale));
        lineParam.leftMargin = Utils.getRelativeWidth(50 * scale);
        ll.addView(line, lineParam);

        mAllowBtn = new Button(getContext());
        mAllowBtn.setId(Utils.generateViewId());
        mAllowBtn.setText(Resource.getString("allow"));
        mAllowBtn.setTextColor(Color.parseColor("#ffffff"));
        mAllowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        mAllowBtn.setIncludeFontPadding(false);
        mAllowBtn.setPadding(0, 0, 0, 0);
        mAllowBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        allowParams.leftMargin = Utils.getRelativeWidth(34);
        ll.addView(mAllowBtn, allowParams);

        mRejectBtn = new Button(getContext());
        mRejectBtn.setId(Utils.generateViewId());
        mRejectBtn.setText(Resource.getString("reject"));
        mRejectBtn.setTextColor(Color.parseColor("#ffffff"));
        mRejectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36.0));
        mRejectBtn.setIncludeFontPadding(false);
        mRejectBtn.setPadding(0, 0, 0, 0);
        mRejectBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        rejectParams.leftMargin = Utils.getRelativeWidth(22);
        rejectParams.rightMargin = Utils.getRelativeWidth(34);
        ll.addView(mRejectBtn, rejectParams);

        // Both buttons start unfocused; the focus listener then switches each between the two
        // looks.
        setViewStatus(mAllowBtn, STATUS_NORMAL);
        setViewStatus(mRejectBtn, STATUS_NORMAL);

        mAllowBtn.setOnFocusChangeListener(mFocusChangeListener);
        mRejectBtn.setOnFocusChangeListener(mFocusChangeListener);

    }

    /**
     * 倒计时文本更新
     *
     * @param time
     */
    public void updateCountdown(int time) {
        String countdownTxt;
        if (mDeviceCountdownTxt != null) {
            countdownTxt = Resource.getString("ask_favorite");
            // Hides the name line when setData gave no usable name.
            if (null == mDeviceNameTxt.getText() || TextUtils.isEmpty(mDeviceNameTxt.getText())) {
                mDeviceNameTxt.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(countdownTxt)) {
                // The string resource holds a __TIME__ placeholder that receives the seconds left;
                // if the resource is empty the shown text stays unchanged.
                countdownTxt = countdownTxt.replace("__TIME__", "" + time);
                mDeviceCountdownTxt.setText(countdownTxt);
            }
        }
    }


    /**
     * 更新按钮在指定状态下所需要的UI
     *
     * @param text
     * @param viewStatus
     */
    final void setViewStatus(Button text, int viewStatus) {
        if (null == text) {
            return;
        }
        // Any other status leaves the button as it is.
        switch (viewStatus) {
            case STATUS_FOCUS://按钮获得焦点
                Utils.setBackgroundDrawable(text, mFocusDrawable);
                text.setTextColor(COLOR_FOCUS);
                break;

            case STATUS_NORMAL://按钮普通状态
                Utils.setBackgroundDrawable(text, mUnfocusedDrawable);
                text.setTextColor(COLOR_NORMAL);
                break;
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mAllowBtn) {
                replyMsg(true);

            } else if (v == mRejectBtn) {
                replyMsg(false);

            }
        }
    };

    OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setViewStatus((Button) v, hasFocus ? STATUS_FOCUS : STATUS_NORMAL);
        }
    };

    public void onPause() {
        // Leaving without an answer counts as a rejection, which also closes the prompt; once an
        // answer was sent it only finishes the activity.
        if (!hasReply) {
            replyMsg(false);
        } else {
            dismiss();
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 回复发起方是否允许，并关闭弹窗
     */
    final void replyMsg(boolean sw) {
        if (hasReply) {
            return;
        }
        hasReply = true;
        // Dropping all pending messages stops the countdown, so no tick runs after the reply.
        mHandler.removeCallbacksAndMessages(null);
        PassParser.getInstance().sendFavoriteResponseMessage(mSessionID, mCuid, sw);
        dismiss();
    }

    /**
     * Runs on the main looper, so countdown ticks can update the views directly.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "FavoriteDeviceController") {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TIME) {
                mTime--;
                // Past zero the request is rejected; otherwise the text updates and the next tick
                // is posted.
                if (mTime < 0) {
                    replyMsg(false);
                } else {
                    updateCountdown(mTime);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                }
            }
        }
    };

    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed on both press and release, but only the release rejects, so one
                // press sends one reply.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    replyMsg(false);
                }
                return true;
        }
        // Other keys return false so the caller can handle them.
        return false;
    }
}
