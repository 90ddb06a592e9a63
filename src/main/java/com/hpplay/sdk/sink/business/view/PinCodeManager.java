/*
 * Builds and controls a full-screen overlay that shows a pin code label on top of a given root
 * view. The constructor stores the context and play info. init loads the shared PinCodeSetting,
 * which comes from saved JSON, from Session, or from built-in defaults, and then adds the overlay
 * unless the cast is a URL cast with show type 3. The show type, show time and colours all live in
 * mPinCodeSetting, and the show and hide methods both read and rewrite it, so
 * setPinCodeShowType(int) and setIsShow need init or getDefultPinCodeSetting to have run first.
 * The hide timer is a single Runnable whose pending state is tracked by isHaveDelayMsg.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Utils;

public class PinCodeManager {
    private static final String TAG = "PinCodeManage";
    private PinCodeSetting mPinCodeSetting;
    private Context mContext;
    private ViewGroup mRootView;
    private RelativeLayout mPinCodeView;
    TextView mPinCodeTextView;
    private OutParameters mPlayInfo;

    public PinCodeManager(Context context, OutParameters playInfo) {
        mContext = context;
        mPlayInfo = playInfo;
    }

    /**
     * Settings are loaded only when none exist yet, so a getDefultPinCodeSetting call before init
     * decides which settings init uses.
     */
    public void init(ViewGroup rootView) {
        mRootView = rootView;

        if (mPinCodeSetting == null) {
            mPinCodeSetting = initDefultPinCodeSetting();
        }
        // With castType 1 and showType 3, no view is built, so mPinCodeView and mPinCodeTextView
        // stay null; updatePinCode, updataPinCodePosition and the show and hide methods then do
        // nothing.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL && mPinCodeSetting.showType == 3) {
            return;
        }
        // The container fills the root, so the label's parent rules place it against the edges of
        // the whole root view.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(createPinCodeView(mPinCodeSetting.contentTextColor, mPinCodeSetting.bgColor, mPinCodeSetting.contentTextSize), parentParams);
    }

    /**
     * The caller passes values from mPinCodeSetting itself, so each override writes back the same
     * value. A zero argument means "keep", which is why colour 0 (fully transparent) can never be
     * set through these arguments.
     */
    private RelativeLayout createPinCodeView(int pinCodeColor, int pinCodeBgColor, int pinCodeSize) {
        if (pinCodeSize != 0) {
            mPinCodeSetting.contentTextSize = pinCodeSize;
        }
        if (pinCodeColor != 0) {
            mPinCodeSetting.contentTextColor = pinCodeColor;
        }
        if (pinCodeBgColor != 0) {
            mPinCodeSetting.bgColor = pinCodeBgColor;
        }
        mPinCodeView = new RelativeLayout(mContext);
        mPinCodeTextView = new TextView(mContext);
        mPinCodeTextView.setId(Utils.generateViewId());
        PinCodeCreator mPinCodeCreator = PinCodeCreator.getInstance();
        if (mPinCodeCreator != null) {
            // If there is no PinCodeCreator instance the label is built with no text until
            // updatePinCode sets some. Here the prefix is followed by one space, while
            // updatePinCode uses two.
            mPinCodeTextView.setText("投屏码 " + mPinCodeCreator.getPinCode());
        }
        // The size is in raw pixels. The default from initDefultPinCodeSetting is already scaled
        // with Utils.getRelativeWidth(24).
        mPinCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.contentTextSize);
        mPinCodeTextView.setTextColor(mPinCodeSetting.contentTextColor);

        RelativeLayout.LayoutParams pinCodeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only positive left and right margins are applied. Top and bottom positions get no
        // vertical margin.
        if (mPinCodeSetting.leftMargin > 0) {
            pinCodeParams.leftMargin = mPinCodeSetting.leftMargin;
        }
        if (mPinCodeSetting.rightMargin > 0) {
            pinCodeParams.rightMargin = mPinCodeSetting.rightMargin;
        }
        // Any value outside 1 to 6, for example 0, falls into the default branch, which is the
        // same top-right placement as case 3.
        switch (mPinCodeSetting.pinCodePosition) {
            case 1: // left top
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2: // middle top
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 3: // right top
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 4: // right bottom
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 5: // middle bottom
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 6: // left bottom
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
        }

        // The padding is a fixed 20 px, while the corner radius and the minimum width are scaled
        // through Utils.getRelativeWidth.
        mPinCodeTextView.setPadding(20, 20, 20, 20);
        Utils.setBackgroundDrawable(mPinCodeTextView, getPinCodeBackgroundDrwable(mPinCodeSetting.bgColor));
        mPinCodeTextView.setMinWidth(Utils.getRelativeWidth(130));
        mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
        // Visibility is applied at build time. Type 0 hides the label, type 1 shows it and starts
        // the hide timer, and type 2 shows it. Any other value, such as 3 for a non-URL cast,
        // leaves the new TextView at its default VISIBLE with no timer.
        setPinCodeShowType(mPinCodeSetting.showType, mPinCodeSetting.pinCodeShowTime);
        return mPinCodeView;
    }

    /**
     * Rounded rectangle filled with the setting's background colour, with a scaled corner radius
     * of 15.
     */
    private GradientDrawable getPinCodeBackgroundDrwable(int bgColor) {
        int cornersRadius = Utils.getRelativeWidth(15);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(cornersRadius);
        return gradientDrawable;
    }

    /**
     * The label is detached and re-added with fresh parameters. The setting's margins are not
     * applied, and the new position is not stored in mPinCodeSetting. Values outside 1 to 6 leave
     * the label where it is.
     */
    public void updataPinCodePosition(int pinCodePosition) {
        if (mPinCodeView == null) {
            return;
        }
        RelativeLayout.LayoutParams pinCodeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (pinCodePosition) {
            case 1: // left top
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 2: // middle top
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 3: // right top
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 4: // right bottom
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 5: // middle bottom
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 6: // left bottom
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
        }
    }

    /**
     * post queues the text change on the label's message queue, so callers need not be on the UI
     * thread. If the label is not attached yet, the change waits until it is.
     */
    public void updatePinCode(final String pinCode) {
        if (mPinCodeTextView == null) {
            return;
        }
        mPinCodeTextView.post(new Runnable() {
            @Override
            public void run() {
                mPinCodeTextView.setText("投屏码  " + pinCode);
            }
        });

    }

    /**
     * Returns the full-size container that init added to the root, not the TextView.
     */
    public View getPinCodeTextView() {
        return mPinCodeView;
    }

    /**
     * Set when a timed hide has been posted, so hidePinCodeView knows to cancel it.
     */
    boolean isHaveDelayMsg = false;
    /**
     * The timer clears the flag before hiding, so that hidePinCodeView does not try to remove a
     * callback that has already run.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            isHaveDelayMsg = false;
            hidePinCodeView();
        }
    };

    /**
     * The pending timed hide is cancelled first, so a hide now is not followed by a stale
     * callback. INVISIBLE keeps the label's layout space.
     */
    public void hidePinCodeView() {
        if (null != mPinCodeTextView) {
            if (isHaveDelayMsg) {
                mPinCodeTextView.removeCallbacks(mRunnable);
            }
            mPinCodeTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With show type 1 and the default time of 15000 ms, the label hides itself 15 seconds after
     * this call.
     */
    public void showPinCodeView() {
        if (null != mPinCodeTextView) {
            mPinCodeTextView.setVisibility(View.VISIBLE);
            // show type 1: hide again after pinCodeShowTime
            if (mPinCodeSetting.showType == 1) {
                isHaveDelayMsg = true;
                mPinCodeTextView.postDelayed(mRunnable, mPinCodeSetting.pinCodeShowTime);
            }
        }
    }

    /**
     * mPinCodeSetting must already be loaded, or this dereference fails.
     */
    public void setPinCodeShowType(int type) {
        // For type 1 this keeps the show time already held in the setting.
        setPinCodeShowType(type, mPinCodeSetting.pinCodeShowTime);
    }

    // type 0: hidden, 1: shown for a time, 2: always shown
    private void setPinCodeShowType(int type, long time) {
        // Types 0 and 2 set showType before toggling visibility, because showPinCodeView checks
        // showType when deciding whether to start the timer. Type 1 delegates to
        // setPinCodeShowTime. Other values change nothing.
        switch (type) {
            case 0:
                mPinCodeSetting.showType = 0;
                hidePinCodeView();
                break;
            case 1:
                setPinCodeShowTime(time);
                break;
            case 2:
                mPinCodeSetting.showType = 2;
                showPinCodeView();
                break;
            default:

                break;
        }
    }

    /**
     * Maps true and false to show types 2 and 0. The timed mode cannot be reached through this
     * method.
     */
    public void setIsShow(boolean isShow) {
        if (isShow) {
            mPinCodeSetting.showType = 2;
            showPinCodeView();
        } else {
            mPinCodeSetting.showType = 0;
            hidePinCodeView();
        }
    }

    /**
     * The type and time are stored before showing, because showPinCodeView reads both to decide on
     * and schedule the timed hide.
     */
    private void setPinCodeShowTime(long time) {
        mPinCodeSetting.showType = 1;
        mPinCodeSetting.pinCodeShowTime = time;
        showPinCodeView();
    }

    /**
     * Saved JSON takes priority over the Session setting. The Session setting keeps only a valid
     * two-element point and a positive text size; colours, show type, position and show time are
     * always reset to the defaults below.
     */
    private PinCodeSetting initDefultPinCodeSetting() {
        PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
        if (pinCodeSetting == null) {
            pinCodeSetting = new PinCodeSetting();
        }
        String pinShowObjJson = PreferenceStore.getPinShowObjJson();
        if (!TextUtils.isEmpty(pinShowObjJson)) {
            // This also assigns mPinCodeSetting directly, as a side effect before returning the
            // same object.
            mPinCodeSetting = PinCodeSetting.formJson(pinShowObjJson);
            pinCodeSetting = mPinCodeSetting;
        } else {
            if (pinCodeSetting.point == null || pinCodeSetting.point.length != 2) {
                // The default point is a scaled 20 by 30. It is not read anywhere else here.
                pinCodeSetting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
            }
            if (pinCodeSetting.contentTextSize <= 0) {
                pinCodeSetting.contentTextSize = Utils.getRelativeWidth(24);
            }
            pinCodeSetting.contentTextColor = Color.WHITE;
            // parseColor reads this string as ARGB, so the leading two hex digits give the
            // background a low alpha.
            pinCodeSetting.bgColor = Color.parseColor("#1a999999");
            pinCodeSetting.showType = 0;
            pinCodeSetting.pinCodePosition = 3;
            // The show time is in milliseconds, so 15000 means 15 seconds, and it is used only for
            // show type 1.
            pinCodeSetting.pinCodeShowTime = 15000;
        }
        return pinCodeSetting;
    }

    /**
     * Loads the setting lazily and returns the same instance that init and the show methods
     * mutate.
     */
    public PinCodeSetting getDefultPinCodeSetting() {
        if (mPinCodeSetting == null) {
            mPinCodeSetting = initDefultPinCodeSetting();
        }
        return mPinCodeSetting;
    }
}
