/*
 * Builds a full-screen dialog in code that offers USB rights: a centred rounded panel holds a
 * title, a message from UsbRightsManager, a purchase button and a second button whose label
 * depends on the show type. When the caller is not in the login flow, the panel also gets a
 * sign-in row. The constructor builds every view through init, so the whole layout exists as soon
 * as the object is created. The purchase button hands control to UsbRightsManager.jump2UsbVipWeb,
 * which draws its web view into mRootView. While that web view is showing, dispatchKeyEvent sends
 * the back key to it; otherwise back closes both the dialog and the activity. The isAuthLogin flag
 * chooses the panel height and whether the negative button closes anything, and a web close event
 * that carries the show-login parameter clears it.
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

import com.hpplay.sdk.sink.business.rights.CustomEventParser;
import com.hpplay.sdk.sink.business.rights.RightsWebViewListener;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class UsbAuthDialog extends Dialog {
    private final String TAG = "UsbAuthDialog";
    Activity mActivity;
    OutParameters mPlayInfo;
    Button mPositiveButton;
    Button mNegativeButton;
    public int SCREEN_WIDTH = -1;
    public int SCREEN_HEIGHT = -1;
    private RelativeLayout mRootView;
    Button mBottomRightButton;
    /**
     * True when the dialog is opened from the login path. The constructor sets it, a web-view
     * close event can clear it, and the negative-button click reads it at click time.
     */
    private boolean isAuthLogin = false;

    /**
     * All building happens here rather than in onCreate. The activity is used both as the context
     * for every view and as the activity the dialog finishes on exit.
     */
    public UsbAuthDialog(Activity activity, boolean isLogin, OutParameters playInfo) {
        super(activity);
        mActivity = activity;
        isAuthLogin = isLogin;
        mPlayInfo = playInfo;
        init();
    }

    private void init() {
        SinkLog.i(TAG, "init usb dialog");
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The window type and the no-title feature are set before setContentView below,
            // because Android requires requestFeature to be called before any content is added.
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }

        mRootView = new RelativeLayout(mActivity);
        WindowManager.LayoutParams rvParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mRootView, rvParam);

        String negativeText;
        int usbShowType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
        // Show type 2 gives the negative button the "have_a_taste" string; every other value gives
        // it "do_not_consider".
        if (usbShowType == 2) {
            negativeText = Resource.getString("have_a_taste");
        } else {
            negativeText = Resource.getString("do_not_consider");
        }
        // Panel height in design units is 410 in the login flow, or 483 (410 + 73) otherwise,
        // which leaves room for the sign-in row added at the bottom.
        int mainRadius = 410;
        if (!isAuthLogin) {
            mainRadius += 73;
        }

        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        // Every size passes through Utils.getRelativeWidth, which scales design units to the
        // current screen. The panel is 838 units wide and centred in the full-screen root.
        int cornerRadius = Utils.getRelativeWidth(12);
        int mainColor = Color.parseColor("#EEFFFFFF");
        GradientDrawable bgs = new GradientDrawable();
        bgs.setColor(mainColor);
        bgs.setCornerRadius(cornerRadius);
        Utils.setBackgroundDrawable(mainLayout, bgs);
        RelativeLayout.LayoutParams rparm = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(838),
                Utils.getRelativeWidth(mainRadius));
        rparm.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mainLayout, rparm);

        //标题
        TextView title = new TextView(mActivity);
        title.setText(Resource.getString("lebotouping"));
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(Color.parseColor("#4A4A4A"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        // Generated ids let the subtitle, and then both buttons, anchor below the title with
        // RelativeLayout BELOW rules.
        title.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.topMargin = Utils.getRelativeWidth(40);
        mainLayout.addView(title, titleParam);
        //副标题
        TextView content = new TextView(mActivity);
        content.setText(UsbRightsManager.getInstance().getUsbDialogContent());
        content.setTextColor(Color.parseColor("#4A4A4A"));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(39));
        content.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParam.addRule(RelativeLayout.BELOW, title.getId());
        contentParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParam.topMargin = Utils.getRelativeWidth(24);
        mainLayout.addView(content, contentParam);

        //按钮
        mPositiveButton = new Button(mActivity);
        mPositiveButton.setText(Resource.getString("buy_now"));
        mPositiveButton.setPadding(0, 0, 0, 0);
        mPositiveButton.setIncludeFontPadding(false);
        mPositiveButton.setTextColor(Color.WHITE);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mPositiveButton.setBackgroundColor(Color.parseColor("#397EFF"));
        // Both buttons are 358 by 98 units and sit 50 units under the subtitle. This one is held
        // at the left edge by a 40-unit left margin; the negative button aligns to the right edge
        // with a 40-unit right margin.
        RelativeLayout.LayoutParams okParam = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358),
                Utils.getRelativeWidth(98));
        okParam.addRule(RelativeLayout.BELOW, content.getId());
        okParam.topMargin = Utils.getRelativeWidth(50);
        okParam.leftMargin = Utils.getRelativeWidth(40);
        mainLayout.addView(mPositiveButton, okParam);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase web page with the apply-auth type; jump2UsbVipWeb shows a
                // toast if the manager refuses.
                jump2UsbVipWeb(UsbRightsManager.TYPE_APPLY_AUTH_USB);
            }
        });
        // Gaining focus swaps in the focus image with white text. Losing focus removes the
        // background drawable entirely and turns the text dark grey.
        mPositiveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.setBackgroundDrawable(v, Resource.getImagePath("icon_play_setting_btn_focus2"));
                    ((Button) v).setTextColor(Color.WHITE);
                } else {
                    Utils.setBackgroundDrawable(v, null);
                    ((Button) v).setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });

        mNegativeButton = new Button(mActivity);
        mNegativeButton.setText(negativeText);
        mNegativeButton.setIncludeFontPadding(false);
        mNegativeButton.setPadding(0, 0, 0, 0);
        mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
        mNegativeButton.setBackgroundColor(Color.WHITE);
        // This id is needed so the sign-in row can be placed below the negative button.
        mNegativeButton.setId(Utils.generateViewId());
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358),
                Utils.getRelativeWidth(98));
        cancelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelParam.addRule(RelativeLayout.BELOW, content.getId());
        cancelParam.topMargin = Utils.getRelativeWidth(50);
        cancelParam.rightMargin = Utils.getRelativeWidth(40);
        mainLayout.addView(mNegativeButton, cancelParam);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only while isAuthLogin is true: it finishes the host activity
                // first and then dismisses the dialog. Because the flag is read at click time, a
                // web event that clears it changes what a later click does.
                if (isAuthLogin) {
                    mActivity.finish();
                    dismiss();
                    return;
                }
            }
        });
        mNegativeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.setBackgroundDrawable(v, Resource.getImagePath("icon_play_setting_btn_focus"));
                    ((Button) v).setTextColor(Color.WHITE);
                } else {
                    Utils.setBackgroundDrawable(v, null);
                    ((Button) v).setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });

        // The sign-in row is added only outside the login flow, matching the taller panel height
        // chosen above. It places a prompt text and a transparent sign-in button side by side.
        if (!isAuthLogin) {
            LinearLayout bottomLy = new LinearLayout(mActivity);
            bottomLy.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams bly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bly.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bly.addRule(RelativeLayout.BELOW, mNegativeButton.getId());
            bly.topMargin = Utils.getRelativeWidth(30);
            mainLayout.addView(bottomLy, bly);
            //已有账号登录入口
            TextView bottomTip = new TextView(mActivity);
            bottomTip.setText(Resource.getString("existing_accounts") + ",");
            bottomTip.setTextColor(Color.parseColor("#4A4A4A"));
            bottomTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            blp.gravity = Gravity.CENTER_VERTICAL;
            bottomLy.addView(bottomTip, blp);
            mBottomRightButton = new Button(mActivity);
            mBottomRightButton.setText(Resource.getString("sign_in_now"));
            mBottomRightButton.setPadding(0, 0, 0, 0);
            mBottomRightButton.setIncludeFontPadding(false);
            mBottomRightButton.setTextColor(Color.parseColor("#397EFF"));
            mBottomRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            mBottomRightButton.setBackgroundColor(Color.parseColor("#00000000"));
            mBottomRightButton.setId(Utils.generateViewId());
            LinearLayout.LayoutParams okp1 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(198),
                    Utils.getRelativeWidth(80));
            okp1.leftMargin = Utils.getRelativeWidth(3);
            bottomLy.addView(mBottomRightButton, okp1);
            mBottomRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the login activity through UsbRightsManager with false; this dialog
                    // stays open behind it.
                    UsbRightsManager.getInstance().startAuthLoginActivity(mActivity, false);
                }
            });
            // On focus, the prompt turns white and the button yellow, the shared okp1 params grow
            // from 80 to 100 units, and the button scales from 1 to 1.25 while fading in. On blur,
            // the colours revert, the same params shrink back to 80, and the scale animates from
            // 1.25 back to 1.
            mBottomRightButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        bottomTip.setTextColor(Color.WHITE);
                        ((Button) v).setTextColor(Color.YELLOW);
                        okp1.height = Utils.getRelativeWidth(100);
                        v.setLayoutParams(okp1);
                        AnimationBuilder.newInstance().with(v).scale(1, 1.25f).alpha(0, 1).start();
                    } else {
                        bottomTip.setTextColor(Color.parseColor("#4A4A4A"));
                        ((Button) v).setTextColor(Color.parseColor("#397EFF"));
                        okp1.height = Utils.getRelativeWidth(80);
                        v.setLayoutParams(okp1);
                        v.clearAnimation();
                        AnimationBuilder.newInstance().with(v).scale(1.25f, 1).alpha(1, 1).start();
                    }
                }
            });
        }

        //宽设为屏幕的宽，这样这个dialog的内容会扩散到整个屏幕
        setCanceledOnTouchOutside(false); //设置为true时，如果点击这个dialog声明外的部分，它就会消失，所以这里禁用
        // Clears the window background so only the rounded panel shows, stretches the window to
        // Utils.SCREEN_WIDTH by Utils.SCREEN_HEIGHT, and lays the content out under the system
        // bars. Any exception is only logged, which leaves the default window settings in place.
        try {
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));//no background color
                dialogWindow.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                View decorView = dialogWindow.getDecorView();
                if (decorView != null) {
                    int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on only at key release. If UsbRightsManager reports its web view showing,
        // the event goes there; otherwise the activity is finished and the dialog dismissed. True
        // is returned in both cases, so the default back handling never runs, and every other
        // event goes to the normal dispatch.
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyAction == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (UsbRightsManager.getInstance().isWebViewShowing()) {
                UsbRightsManager.getInstance().handleWebViewKeyEvent(event);
            } else {
                mActivity.finish();
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks UsbRightsManager to show the rights web view inside mRootView for the given type, and
     * shows a short error toast when the call returns false. The listener waits for a
     * close-webview event whose param asks for the login dialog. It then clears isAuthLogin, so
     * afterwards the negative button no longer closes the activity.
     */
    final void jump2UsbVipWeb(int type) {
        RightsWebViewListener webViewListener = new RightsWebViewListener() {
            @Override
            public void onWebViewCancel() {
            }

            @Override
            public void onWebCustomEvent(String event, String param) {
                if (CustomEventParser.EVENT_CLOSE_WEBVIEW.equals(event)) {
                    if (CustomEventParser.PARAM_SHOW_LOGIN_DIALOG.equals(param)) {
                        isAuthLogin = false;
                        SinkLog.i(TAG, "Login fail param:" + param);
                    }
                }
            }
        };
        boolean result = UsbRightsManager.getInstance().jump2UsbVipWeb(mActivity, mRootView, type, webViewListener);
        if (!result) {
            LeboToast.show(mActivity, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
        }
    }
}
