/*
 * Builds the anti-harassment settings panel: a SwitchView that toggles between a close label
 * (value "0") and an open label (value "2"), with a button below it, both on a translucent rounded
 * background split by a divider. setMenuType stores the menu type and rebuilds the whole view,
 * choosing the button text and the initially shown option from PreferenceStore. show() needs the
 * views that setMenuType creates, so it must be called after setMenuType. Switch changes and
 * button clicks are reported to the OnChangeMenuListener with the menu type. Left/right keys are
 * rerouted to the switch while it has focus.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 防骚扰设置选项View
 */
public class SetHarassLayout extends RelativeLayout {
    private final String TAG = "SetHarassLayout";
    GradientDrawable mFocusDrawable;
    private Context mContext;
    int mMenuType;
    AbsMenuController mMenuController;
    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;
    private RelativeLayout mChooseRL;
    private SwitchView mSwitchView;
    private Button mDeviceBtn;
    private Map<String, String> mOptionTargetMap = new HashMap<>();
    private String[] mShowArr;
    private String[] mValueArr;

    public SetHarassLayout(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);

        // Removing all children lets setMenuType run more than once without stacking duplicate
        // views.
        removeAllViews();

        String showStr = "";
        String deviceStr = "";
        mShowArr = new String[]{Resource.getString("preempt_close"), Resource.getString("preempt_open")};
        // The two arrays are parallel: index 0 pairs the close label with "0" and index 1 pairs
        // the open label with "2".
        mValueArr = new String[]{String.valueOf(0), String.valueOf(2)};
        initOptionTargetMap(mShowArr, mValueArr);
        // Menu type 200 reads the preempt mode stored under key 100 and uses the
        // "preempt_list_cloud" button text. Type 201 reads key 101 and uses "preempt_list_local".
        // Any other type leaves both strings empty.
        if (mMenuType == 200) {
            deviceStr = Resource.getString("preempt_list_cloud");
            String cloudStr = String.valueOf(PreferenceStore.getPreemptMode(100));
            // A stored mode of 1 is displayed as the close option, because "1" is not among the
            // values the switch offers.
            if (TextUtils.equals(String.valueOf(1), cloudStr)) {
                cloudStr = String.valueOf(0);
            }
            SinkLog.i(TAG,"initView cloudStr "+cloudStr);

            // When the stored value matches neither "0" nor "2", showStr stays empty and
            // initSwitch receives "".
            for (int i = 0; i < mValueArr.length; i++) {
                if (cloudStr.equals(mValueArr[i])) {
                    showStr = mShowArr[i];
                }
            }
        } else if (mMenuType == 201) {
            deviceStr = Resource.getString("preempt_list_local");
            String localStr = String.valueOf(PreferenceStore.getPreemptMode(101));
            if (TextUtils.equals(String.valueOf(1), localStr)) {
                localStr = String.valueOf(0);
            }
            SinkLog.i(TAG,"initView localStr "+localStr);
            for (int i = 0; i < mValueArr.length; i++) {
                if (localStr.equals(mValueArr[i])) {
                    showStr = mShowArr[i];
                }
            }
        }


        //选项父布局
        mChooseRL = new RelativeLayout(mContext);
        mChooseRL.setId(Utils.generateViewId());
        GradientDrawable drawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
        Utils.setBackgroundDrawable(mChooseRL, drawable);
        // The background is 192 high, exactly two 96-high rows, so the switch covers the top half
        // and the button the bottom half. The divider at 96 separates them.
        LayoutParams layoutParams = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(192));
        layoutParams.leftMargin = Utils.getRelativeWidth(25);
        layoutParams.topMargin = Utils.getRelativeWidth(284);
        addView(mChooseRL, layoutParams);

        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#80000000"));
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLp.topMargin = Utils.getRelativeWidth(96);
        mChooseRL.addView(line, lineLp);

        //开关
        mSwitchView = new SwitchView(mContext);
        mSwitchView.setId(Utils.generateViewId());
        mSwitchView.setFocusable(true);
        mSwitchView.setFocusableInTouchMode(true);
        // Setting left and right focus to the view itself keeps focus on the switch, so those keys
        // can be used by dispatchKeyEvent to change its value instead of moving focus.
        mSwitchView.setNextFocusLeftId(mSwitchView.getId());
        mSwitchView.setNextFocusRightId(mSwitchView.getId());
        LayoutParams slp = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        slp.addRule(ALIGN_LEFT, mChooseRL.getId());
        slp.addRule(ALIGN_TOP, mChooseRL.getId());
        addView(mSwitchView, slp);
        mSwitchView.setOnFocusChangeListener(mFocusChangeListener);
        mSwitchView.initSwitch(Resource.getString("preempt_enable"), mShowArr, mValueArr, showStr);
        mSwitchView.setOnChangeListener(mValueChangeListener);

        mDeviceBtn = new Button(mContext);
        mDeviceBtn.setId(Utils.generateViewId());
        // Left, right and down all point back to the button, so focus can only leave it by going
        // up to the switch.
        mDeviceBtn.setNextFocusLeftId(mDeviceBtn.getId());
        mDeviceBtn.setNextFocusRightId(mDeviceBtn.getId());
        mDeviceBtn.setNextFocusDownId(mDeviceBtn.getId());
        mDeviceBtn.setTextColor(Color.WHITE);
        mDeviceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        mDeviceBtn.setText(deviceStr);
        mDeviceBtn.setBackgroundColor(Color.TRANSPARENT);
        mDeviceBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mDeviceBtn.setPadding(Utils.getRelativeWidth(22), 0, 0, 0);
        RelativeLayout.LayoutParams lp = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        lp.addRule(ALIGN_LEFT, mSwitchView.getId());
        lp.addRule(BELOW, mSwitchView.getId());
        addView(mDeviceBtn, lp);
        mDeviceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mDeviceBtn.setOnClickListener(mClickListener);
        mDeviceBtn.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right on key-up clicks the button and reports onClickMenu. Both the down and up
                // events are consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        v.performClick();
                    }
                    SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left on key-up is handed to the menu controller as a back action, and its
                    // return value decides consumption. Without a controller, or on key-down, the
                    // event is consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP && mMenuController != null) {
                        return mMenuController.dispatchKeyBack(event);
                    }
                    SinkLog.i(TAG,"dispatch KEYCODE_DPAD_LEFT event for menu");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取所有选项对应的值
     */
    private void initOptionTargetMap(String[] showContentArr, String[] valueArr) {
        // If the lengths differ, nothing is added. The map is never cleared, so rebuilding with
        // the same labels only overwrites the entries.
        if (showContentArr.length == valueArr.length) {
            for (int i = 0; i < showContentArr.length; i++) {
                mOptionTargetMap.put(showContentArr[i], valueArr[i]);
            }
        }
    }

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The focused child gets the rounded focus background and notifies the sub-menu
            // listener. Losing focus clears the background to transparent.
            if (hasFocus) {
                Utils.setBackgroundDrawable(v, mFocusDrawable);
                if (mSubMenuFocusChangeListener != null) {
                    mSubMenuFocusChangeListener.onSubMenuFocusChange();
                }
            } else {
                v.setBackgroundColor(0);
            }
            // Except when Feature.isHisense() is true, the focused view grows to 105% with an
            // overshoot animation, and the unfocused one returns to 100%.
            if (!Feature.isHisense()) {
                float scale;
                if (hasFocus) {
                    scale = 1.05f;
                } else {
                    scale = 1f;
                }
                v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
            }
        }
    };
    private SwitchView.OnChangedListener mValueChangeListener = new SwitchView.OnChangedListener() {
        @Override
        public void onChanged(SwitchView v, String title, String value) {
            if (mChangeListener != null) {
                SinkLog.i(TAG, "onChanged value: " + value);
                // The change is passed on with the menu type, so one listener can tell the cloud
                // panel from the local one.
                mChangeListener.onChangedMenu(mMenuType, title, value);
            }
        }
    };
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChangeListener != null) {
                SinkLog.i(TAG, "onClick value: " + mMenuType);
                mChangeListener.onClickMenu(mMenuType);
            }
        }
    };

    /**
     * Calling this rebuilds the entire panel, discarding the previous switch and button.
     */
    public void setMenuType(int menuType) {
        SinkLog.i(TAG, "setMenuType " + menuType);
        mMenuType = menuType;
        initView();
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    public void setMenuController(AbsMenuController controller) {
        mMenuController = controller;
    }

    public void show() {
        // Puts initial focus on the switch, which also triggers the focus listener's highlight and
        // callback.
        mSwitchView.requestFocus();
        SinkLog.i(TAG, "show menuType is " + mMenuType);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        if (mSwitchView != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mSwitchView.hasFocus()) {
                        // While the switch has focus, right passes 2 and left passes 1 to
                        // changeText, together with the key action. The event is consumed, so it
                        // never reaches normal focus search or the button's key listener.
                        mSwitchView.changeText(2, event.getAction());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mSwitchView.hasFocus()) {
                        mSwitchView.changeText(1, event.getAction());
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener listener) {
        mSubMenuFocusChangeListener = listener;
    }
}
