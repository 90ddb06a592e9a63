/*
 * Builds a full-screen dialog over an activity that offers the rights choices from
 * UsbRightsManager: buy now, a second choice, and, unless isAuthLogin, sign in. init builds the
 * whole view tree in the constructor: a centered rounded panel with a title, a message, two
 * side-by-side buttons and an optional sign-in row. The buy and sign-in buttons call
 * jump2UsbVipWeb with type 1 or 2. That asks UsbRightsManager to open a web view inside mRootView,
 * and when the web view finishes, the dialog and activity are closed. The second button may start
 * casting through startCastAfterPreempt before closing. The back key goes to the web view while it
 * is showing; otherwise it closes the activity and the dialog.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class UsbAuthDialog extends Dialog {
    private final String TAG = "UsbAuthDialog";
    public int SCREEN_WIDTH = -1;
    public int SCREEN_HEIGHT = -1;
    /**
     * Host activity, finished by the back key, the web-view finish callback, and (through UILife)
     * the second button.
     */
    Activity mActivity;
    Button mPositiveButton;
    Button mNegativeButton;
    Button mBottomRightButton;
    /**
     * True gives a shorter panel and leaves out the sign-in row.
     */
    private boolean isAuthLogin = false;
    /**
     * Play info passed to UsbRightsManager to get the show type and to start casting; may be null.
     */
    OutParameters mPlayInfo;
    /**
     * Fills the window and is the container handed to UsbRightsManager for the web view.
     */
    private RelativeLayout mRootView;

    public UsbAuthDialog(Activity context, boolean isAuthLogin, OutParameters outParameters) {
        super(context);
        mActivity = context;
        this.isAuthLogin = isAuthLogin;
        mPlayInfo = outParameters;
        // All views are created here, before show is ever called.
        init();
    }

    private void init() {
        SinkLog.i(TAG, "init usb dialog");
        Window window = getWindow();
        // requestFeature must run before setContentView, or Android throws, so the window setup
        // comes first.
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        mRootView = new RelativeLayout(mActivity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mRootView, params);
        // The show type chooses the second button's label ("have_a_taste" for 2, else
        // "do_not_consider"); the click handler checks the type again.
        String buttonText2 = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo) == 2 ? Resource.getString("have_a_taste") : Resource.getString("do_not_consider");
        // Heights in relative units: 483 leaves 73 more units than 410 for the sign-in row.
        int dialogHeight = isAuthLogin ? 410 : 483;

        RelativeLayout layout = new RelativeLayout(mActivity);
        int radius = Utils.getRelativeWidth(12);
        // Alpha EE over white gives a nearly opaque white panel.
        int color = Color.parseColor("#EEFFFFFF");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        Utils.setBackgroundDrawable(layout, drawable);

        // Width and height are both scaled with getRelativeWidth, so the panel keeps its 838 by
        // 410 or 483 proportions.
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(838), Utils.getRelativeWidth(dialogHeight));
        pp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(layout, pp);

        TextView mTitleContent = new TextView(mActivity);
        mTitleContent.setText(Resource.getString("lebotouping"));
        mTitleContent.getPaint().setFakeBoldText(true);
        mTitleContent.setTextColor(Color.parseColor("#4A4A4A"));
        mTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        // Generated ids let the RelativeLayout BELOW rules point at this view.
        mTitleContent.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = Utils.getRelativeWidth(40);
        layout.addView(mTitleContent, titleParams);

        TextView mMsg = new TextView(mActivity);
        mMsg.setText(UsbRightsManager.getInstance().getUsbDialogContent());
        mMsg.setTextColor(Color.parseColor("#4A4A4A"));
        mMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(39));
        mMsg.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.BELOW, mTitleContent.getId());
        msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgParams.topMargin = Utils.getRelativeWidth(24);
        layout.addView(mMsg, msgParams);

        mPositiveButton = new Button(mActivity);
        mPositiveButton.setText(Resource.getString("buy_now"));
        mPositiveButton.setPadding(0, 0, 0, 0);
        mPositiveButton.setIncludeFontPadding(false);
        mPositiveButton.setTextColor(Color.WHITE);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mPositiveButton.setBackgroundColor(Color.parseColor("#397EFF"));
        // Both buttons are 358 wide with 40 outer margins, leaving 838 - 80 - 716 = 42 units
        // between them.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        leftParams.addRule(RelativeLayout.BELOW, mMsg.getId());
        leftParams.topMargin = Utils.getRelativeWidth(50);
        leftParams.leftMargin = Utils.getRelativeWidth(40);
        layout.addView(mPositiveButton, leftParams);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the buy page; the sign-in button uses type 2.
                jump2UsbVipWeb(1);
            }
        });
        // Focused shows blue with white text, unfocused shows white with gray text; this button
        // starts in the focused colors and the other in the unfocused ones.
        mPositiveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPositiveButton.setTextColor(Color.WHITE);
                    mPositiveButton.setBackgroundColor(Color.parseColor("#397EFF"));
                } else {
                    mPositiveButton.setBackgroundColor(Color.WHITE);
                    mPositiveButton.setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });

        mNegativeButton = new Button(mActivity);
        mNegativeButton.setText(buttonText2);
        mNegativeButton.setIncludeFontPadding(false);
        mNegativeButton.setPadding(0, 0, 0, 0);
        mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
        mNegativeButton.setBackgroundColor(Color.WHITE);
        // Needs an id because the sign-in row is placed below this button.
        mNegativeButton.setId(Utils.generateViewId());
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.BELOW, mMsg.getId());
        rightParams.topMargin = Utils.getRelativeWidth(50);
        rightParams.rightMargin = Utils.getRelativeWidth(40);
        layout.addView(mNegativeButton, rightParams);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting starts only with non-null play info and show type 2; in every case the
                // dialog is then dismissed and UILife is finished.
                int showForm = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
                if (mPlayInfo != null && showForm == 2) {
                    UsbRightsManager.getInstance().startCastAfterPreempt(mPlayInfo);
                }
                dismiss();
                UILife.getInstance().finish();
            }
        });
        mNegativeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNegativeButton.setTextColor(Color.WHITE);
                    mNegativeButton.setBackgroundColor(Color.parseColor("#397EFF"));
                } else {
                    mNegativeButton.setBackgroundColor(Color.WHITE);
                    mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });
        // The sign-in row exists only when isAuthLogin is false, so mBottomRightButton stays null
        // otherwise.
        if (!isAuthLogin) {
            LinearLayout bottom = new LinearLayout(mActivity);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.addRule(RelativeLayout.BELOW, mNegativeButton.getId());
            params1.topMargin = Utils.getRelativeWidth(30);
            layout.addView(bottom, params1);

            final TextView mTitleBottomRightLeft = new TextView(mActivity);
            // The trailing comma shows only while the sign-in button is unfocused; the focus
            // listener drops and restores it.
            mTitleBottomRightLeft.setText(Resource.getString("existing_accounts") + ",");
            mTitleBottomRightLeft.setTextColor(Color.parseColor("#4A4A4A"));
            mTitleBottomRightLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            LinearLayout.LayoutParams bottomTParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomTParams.gravity = Gravity.CENTER_VERTICAL;
            bottom.addView(mTitleBottomRightLeft, bottomTParams);

            mBottomRightButton = new Button(mActivity);
            mBottomRightButton.setText(Resource.getString("sign_in_now"));
            mBottomRightButton.setPadding(0, 0, 0, 0);
            mBottomRightButton.setIncludeFontPadding(false);
            mBottomRightButton.setTextColor(Color.parseColor("#397EFF"));
            mBottomRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // Fully transparent background, so only the blue text shows until focus.
            mBottomRightButton.setBackgroundColor(Color.parseColor("#00000000"));
            mBottomRightButton.setId(Utils.generateViewId());
            // Kept final so the focus listener can change this same instance's margin and apply it
            // again.
            final LinearLayout.LayoutParams bottomBParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(198), Utils.getRelativeWidth(80));
            bottomBParams.leftMargin = Utils.getRelativeWidth(3);
            bottom.addView(mBottomRightButton, bottomBParams);
            mBottomRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 is the sign-in page.
                    jump2UsbVipWeb(2);
                }
            });
            mBottomRightButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String text;
                    int color;
                    int bgColor;
                    int left;
                    // On focus the comma is dropped, the button turns blue with white text, and
                    // its left margin grows from 3 to 20 units.
                    if (hasFocus) {
                        text = Resource.getString("existing_accounts");
                        color = Color.WHITE;
                        bgColor = Color.parseColor("#397EFF");
                        left = 20;

                    } else {
                        text = Resource.getString("existing_accounts") + ",";
                        color = Color.parseColor("#397EFF");
                        bgColor = Color.parseColor("#00000000");
                        left = 3;
                    }
                    mTitleBottomRightLeft.setText(text);
                    mBottomRightButton.setTextColor(color);
                    mBottomRightButton.setBackgroundColor(bgColor);

                    bottomBParams.leftMargin = Utils.getRelativeWidth(left);
                    // Setting the params again is what makes the changed margin take effect in
                    // layout.
                    mBottomRightButton.setLayoutParams(bottomBParams);
                }
            });
        }
        // Touches outside never close the dialog; closing goes through the buttons, the back key
        // or the web-view callback.
        setCanceledOnTouchOutside(false);
        if (window != null) {
            try {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sized from the static Utils.SCREEN_WIDTH and Utils.SCREEN_HEIGHT.
                window.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(0x00000400 | 0x00000100);
                }
            } catch (Exception e) {
                // Window setup failures are logged and not rethrown, so construction still
                // completes.
                SinkLog.w(TAG, e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only defers to Dialog; the layout was already built in init.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-up is consumed here, so Dialog's default back handling, which cancels
        // on key-up, never runs; the back key-down still goes to super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (UsbRightsManager.getInstance().isWebViewShowing()) {
                // While the web view is open inside mRootView, back goes to UsbRightsManager and
                // the dialog stays.
                UsbRightsManager.getInstance().handleWebViewKeyEvent(event);
            } else {
                // The activity is finished before the dialog is dismissed, the reverse of the
                // web-view callback's order.
                mActivity.finish();
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * webType is 1 from the buy button and 2 from the sign-in button. On success the dialog stays
     * until the web view reports it has finished. On failure an error toast is shown and the
     * dialog stays open.
     */
    final void jump2UsbVipWeb(int webType) {
        boolean jump2UsbVipSucceeded = UsbRightsManager.getInstance().jump2UsbVipWeb(mActivity, mRootView, webType,
                new VipAuthWebView.OnWebViewFinishedListener() {
                    @Override
                    public void onWebViewFinished() {
                        dismiss();
                        mActivity.finish();
                    }
                });
        if (!jump2UsbVipSucceeded) {
            LeboToast.show(mActivity, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
        }
    }
}
