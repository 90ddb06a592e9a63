/*
 * Builds a full-screen dialog in its constructor: a centered white box with a title, a tip text
 * from UsbRightsManager, a buy button, a second button whose label depends on the rights state,
 * and an optional sign-in row. The button listeners are separate classes that receive this dialog
 * and read its package-private fields, such as outParameters and activity. The back key goes to
 * UsbRightsManager while its web view is showing; otherwise it closes both the dialog and its
 * activity. requestUsbMirror shows a web view inside rootLayout, and DismissOnFinishCallback
 * closes the dialog and activity when that view finishes.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.WebViewFinishedListener;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class UsbAuthDialog extends Dialog {
    private final String tag = "UsbAuthDialog";
    Activity activity;
    Button buyButton, tasteButton;
    OutParameters outParameters;

    private RelativeLayout rootLayout;
    /**
     * Both start at -1, and nothing in this class assigns them afterwards.
     */
    public int usbState = -1;
    public int authResult = -1;
    Button signInButton;
    private boolean showSignIn = false;

    /**
     * The layout is built at once, so outParameters must be assigned before initView, which reads
     * it to get the rights state.
     */
    public UsbAuthDialog(Activity context, boolean isSupposeLoginSession, OutParameters outParameters) {
        super(context);
        this.activity = context;
        this.showSignIn = isSupposeLoginSession;
        this.outParameters = outParameters;
        initView();
    }

    private void initView() {
        SinkLog.i(tag, "init usb dialog");
        final Window window = getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            // Android requires window features to be requested before content is set, so this has
            // to stay ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        rootLayout = new RelativeLayout(activity);
        // The root fills the window and is the container later handed to showWebView, so the web
        // view is placed over the box.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, lp);

        String tasteString;
        // Rights state 2 gives the second button one label and any other state gives it another.
        // CancelClickListener uses the same state 2 check to decide whether to start casting.
        if (UsbRightsManager.getInstance().getRightsState(outParameters) == 2) {
            tasteString = Resource.getString("have_a_taste");
        } else {
            tasteString = Resource.getString("do_not_consider");
        }
        int height;
        // When showSignIn is true the sign-in row is left out and the box is 410 high; when false
        // the row is added and the box grows to 483 to make room.
        if (showSignIn) {
            height = 410;
        } else {
            height = 483;
        }
        RelativeLayout dialogLayout = new RelativeLayout(activity);
        int radius = Utils.getRelativeWidth(12);
        // The EE alpha gives a nearly opaque white box with 12-unit rounded corners.
        int bgColor = Color.parseColor("#EEFFFFFF");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        Utils.setBackgroundDrawable(dialogLayout, gradientDrawable);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(838), Utils.getRelativeWidth(height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(dialogLayout, layoutParams);
        TextView titleView = new TextView(activity);
        titleView.setText(Resource.getString("lebotouping"));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(Color.parseColor("#4A4A4A"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        int id = Utils.generateViewId();
        titleView.setId(id);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = Utils.getRelativeWidth(40);

        dialogLayout.addView(titleView, titleParams);

        TextView tipTextView = new TextView(activity);
        tipTextView.setText(UsbRightsManager.getInstance().getTipText());
        tipTextView.setTextColor(Color.parseColor("#4A4A4A"));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(39));
        id = Utils.generateViewId();
        tipTextView.setId(id);

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.BELOW, titleView.getId());
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.topMargin = Utils.getRelativeWidth(24);
        dialogLayout.addView(tipTextView, tipParams);

        // The buy button gets no id because nothing is placed relative to it. Both buttons sit 50
        // below the tip, 40 in from the left and right edges.
        buyButton = new Button(activity);
        buyButton.setText(Resource.getString("buy_now"));
        buyButton.setPadding(0, 0, 0, 0);
        buyButton.setIncludeFontPadding(false);
        buyButton.setTextColor(Color.WHITE);

        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        buyButton.setBackgroundColor(Color.parseColor("#397EFF"));

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        btnParams.addRule(RelativeLayout.BELOW, tipTextView.getId());
        btnParams.topMargin = Utils.getRelativeWidth(50);
        btnParams.leftMargin = Utils.getRelativeWidth(40);
        dialogLayout.addView(buyButton, btnParams);
        buyButton.setOnClickListener(new BuyClickListener(this));
        buyButton.setOnFocusChangeListener(new BuyFocusChangeListener(this));

        tasteButton = new Button(activity);
        tasteButton.setText(tasteString);
        tasteButton.setIncludeFontPadding(false);
        tasteButton.setPadding(0, 0, 0, 0);
        tasteButton.setTextColor(Color.parseColor("#4A4A4A"));
        tasteButton.setBackgroundColor(Color.WHITE);
        // This id matters because the sign-in row is laid out below this button.
        id = Utils.generateViewId();
        tasteButton.setId(id);
        tasteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));

        btnParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.BELOW, tipTextView.getId());
        btnParams.topMargin = Utils.getRelativeWidth(50);
        btnParams.rightMargin = Utils.getRelativeWidth(40);
        dialogLayout.addView(tasteButton, btnParams);
        tasteButton.setOnClickListener(new CancelClickListener(this));
        tasteButton.setOnFocusChangeListener(new TasteFocusChangeListener(this));

        if (!showSignIn) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            llParams.addRule(RelativeLayout.BELOW, tasteButton.getId());
            llParams.topMargin = Utils.getRelativeWidth(30);
            dialogLayout.addView(linearLayout, llParams);

            TextView tipText = new TextView(activity);
            // While the sign-in button has focus, SignInFocusChangeListener drops this trailing
            // comma and widens the gap.
            tipText.setText(Resource.getString("existing_accounts") + ",");
            tipText.setTextColor(Color.parseColor("#4A4A4A"));
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));

            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(tipText, tParams);

            signInButton = new Button(activity);
            signInButton.setText(Resource.getString("sign_in_now"));
            signInButton.setPadding(0, 0, 0, 0);
            signInButton.setIncludeFontPadding(false);
            signInButton.setTextColor(Color.parseColor("#397EFF"));

            signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // The fully transparent background makes the unfocused sign-in button look like blue
            // link text.
            signInButton.setBackgroundColor(Color.parseColor("#00000000"));
            id = Utils.generateViewId();
            signInButton.setId(id);

            LinearLayout.LayoutParams signInParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(198), Utils.getRelativeWidth(80));
            signInParams.leftMargin = Utils.getRelativeWidth(3);
            linearLayout.addView(signInButton, signInParams);
            signInButton.setOnClickListener(new SignInClickListener(this));
            signInButton.setOnFocusChangeListener(new SignInFocusChangeListener(this, tipText, signInParams));
        }

        // A touch outside the box does not close the dialog.
        setCanceledOnTouchOutside(false);
        if (window != null) {
            try {
                // A transparent window background and a screen-sized layout let the root cover the
                // whole screen, with content laid out as if fullscreen; failures here are only
                // logged.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                final View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
    }

    /**
     * Runs Dialog's own onCreate directly with the given state.
     */
    protected void callOnCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Only the back key's up event is handled here. It is consumed, so Dialog's default back
        // handling never receives it; every other key or action goes to super.
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // While the purchase web view is up, back is forwarded to it instead of
                    // closing anything.
                    if (UsbRightsManager.getInstance().isWebViewShowing()) {
                        UsbRightsManager.getInstance().handleKeyEvent(event);
                    } else {
                        // The host activity is finished along with the dialog.
                        activity.finish();
                        dismiss();
                    }
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * webType selects what UsbRightsManager shows. When showWebView returns false, a short toast
     * is shown and the dialog stays open.
     */
    private void requestUsbMirror(int webType) {
        WebViewFinishedListener listener = new DismissOnFinishCallback(this);
        if (!UsbRightsManager.getInstance().showWebView(activity, rootLayout, webType, listener)) {
            ToastHelper.showToast(activity, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
        }
    }
}
