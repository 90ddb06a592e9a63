/*
 * Full-screen agreement prompt shown over playback. The constructor uses the web page URL from the
 * "TVSDK_AGREEMENT" cloud resource, or, when there is no URL, builds a local scrollable text box
 * with a title above and an agree button below. start() stops audio and registers a receiver for
 * system-dialog close broadcasts. handleKeyEvent turns D-pad keys into scrolling or focus moves,
 * and ends the cast on two back presses within two seconds. clickAgree stores consent, removes the
 * view and resumes play. destroy undoes start's registration, so start should come before destroy,
 * and the context must be an Activity for either to work.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.resource.CloudConfigEntity;
import com.hpplay.sdk.sink.resource.ResPositionRequest;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class AgreementLayout extends RelativeLayout {
    static final int ACCENT_COLOR = Color.parseColor("#FF3397FE");
    /**
     * Initial background of the agree button in the local view.
     */
    static final int GREY_COLOR = Color.parseColor("#FF939599");

    private static final String LOG_TAG = "AgreementLayout";
    private static final int DEFAULT_FLAG = 1;
    private final int backgroundColor = Color.parseColor("#FF2E2F3E");
    private final int scrollBackgroundColor = Color.parseColor("#FF434451");
    private final int textColor = Color.parseColor("#FFFFFFFF");
    ScrollView scrollView;
    Button agreeButton;
    /**
     * Stays null when the constructor gets a non-Activity context, yet showWebView,
     * registerCloseReceiver and destroy dereference it, so callers must pass an Activity.
     */
    private Activity activity;
    /**
     * Time of the last back press that only showed the exit toast; starting at 0 makes the first
     * back press always show the toast rather than exit.
     */
    private long lastClickTime = 0;
    private BroadcastReceiver closeDialogReceiver;
    private OutParameters outParameters;
    Runnable pendingRunnable = new HideRunnable(this);
    CommonWebView webView;

    public AgreementLayout(Context context, OutParameters outParameters) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.outParameters = outParameters;
        setBackgroundColor(backgroundColor);

        // A missing resource or an empty URL both lead to the local text view, so the prompt is
        // shown even with no cloud config.
        CloudConfigEntity agreement = ResPositionRequest.getInstance().getRes("TVSDK_AGREEMENT");
        String url = "";
        if (agreement != null) {
            url = agreement.url;
        }
        SinkLog.i(LOG_TAG, "url:" + url);
        if (TextUtils.isEmpty(url)) {
            showLocalView();
        } else {
            showWebView(url);
        }

        UISession.getInstance().dismiss();
    }

    public void start() {
        // Audio is stopped first, and a failure there is only logged, so the close receiver is
        // still registered.
        stopAudio();
        registerCloseReceiver();
    }

    private void stopAudio() {
        try {
            SinkLog.i(LOG_TAG, "stopAudio");
            ProtocolManager.getInstance().controller.getDispatcher().stopAudio(outParameters);
            // A follow-up task is posted on this view's handler 300 ms after the first stop
            // request.
            AgreementLayout.this.postDelayed(new StopAudioDelayTask(this), 300);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e.getMessage());
        }
    }

    private void registerCloseReceiver() {
        closeDialogReceiver = new CloseDialogReceiver(this);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the system broadcast sent when dialogs are told to close,
        // for example on a home key press.
        IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        activity.registerReceiver(closeDialogReceiver, closeFilter);
    }

    private void showWebView(String url) {
        SinkLog.i(LOG_TAG, "showWebView");
        webView = new CommonWebView(activity);
        // The web view fills the whole layout, so no local widgets are built in this branch and
        // scrollView and agreeButton stay null.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        AgreementLayout.this.addView(webView, params);
        webView.setErrorListener(new WebErrorListener(this));
        webView.addJavascriptBridge(new AgreementJsBridge(this));
        webView.requestFocus();
        webView.loadUrl(url);
    }

    final void showLocalView() {
        SinkLog.i(LOG_TAG, "showLocalView");
        setBackgroundColor(backgroundColor);
        // The text box takes a fixed share of the screen; on a 1920×1080 screen that is
        // (int)1305.6 = 1305 by (int)604.8 = 604 pixels.
        int width = (int) (Utils.SCREEN_WIDTH * 0.68f);
        int height = (int) (Utils.SCREEN_HEIGHT * 0.56f);

        scrollView = new ScrollView(getContext());
        // The id lets the title (ABOVE) and the button (BELOW) anchor to the centred box, which
        // keeps all three stacked around the screen centre.
        scrollView.setId(Utils.generateViewId());
        scrollView.setBackgroundColor(scrollBackgroundColor);
        LayoutParams scrollParams = new LayoutParams(width, height);
        scrollParams.addRule(CENTER_IN_PARENT);
        AgreementLayout.this.addView(scrollView, scrollParams);

        RelativeLayout innerLayout = new RelativeLayout(getContext());
        LayoutParams innerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(innerLayout, innerParams);
        // Initial focus goes to the scroll box so the first D-pad presses scroll the text instead
        // of jumping to the button.
        scrollView.requestFocus();

        TextView titleView = new TextView(getContext());
        titleView.setText(Resource.getString("KEY_lebo_uer_service_agreement"));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(textColor);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        titleView.setId(Utils.generateViewId());
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.addRule(ABOVE, scrollView.getId());
        titleParams.bottomMargin = Utils.getRelativeWidth(45);
        AgreementLayout.this.addView(titleView, titleParams);

        TextView contentView = new TextView(getContext());
        contentView.setText(Resource.getString("KEY_agreement"));
        contentView.setTextColor(textColor);
        contentView.setLineSpacing(0, 1.3f);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        contentView.setId(Utils.generateViewId());
        LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.topMargin = Utils.getRelativeWidth(33);
        contentParams.bottomMargin = Utils.getRelativeWidth(26);
        // Side margins of 100 relative units pad the text inside the scroll box; the top and
        // bottom margins add space at the ends of the scrolled content.
        contentParams.leftMargin = contentParams.rightMargin = Utils.getRelativeWidth(100);
        innerLayout.addView(contentView, contentParams);

        agreeButton = new Button(getContext());
        agreeButton.setText(Resource.getString("KEY_agree_then_continue"));
        agreeButton.setIncludeFontPadding(false);
        agreeButton.setPadding(0, 0, 0, 0);
        agreeButton.setId(Utils.generateViewId());
        agreeButton.setTextColor(textColor);
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        agreeButton.setBackgroundColor(GREY_COLOR);
        LayoutParams buttonParams = new LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        buttonParams.addRule(RelativeLayout.BELOW, scrollView.getId());
        buttonParams.addRule(CENTER_HORIZONTAL);
        buttonParams.topMargin = Utils.getRelativeWidth(46);
        AgreementLayout.this.addView(agreeButton, buttonParams);
        agreeButton. setOnFocusChangeListener(new FocusBackgroundListener2(this));
        agreeButton.setOnClickListener(new AgreeClickListener(this));
    }

    final void clickAgree() {
        SinkLog.i(LOG_TAG, "clickAgree");
        // Consent is stored before the view is torn down, and playback resumes only when the
        // session has a controller.
        PreferenceStore.setAgreedService(true);
        destroy();
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller != null) {
            controller.resumePlay();
        }
    }

    /**
     * Returns true only when it handled the key in the local view; for a visible web view it just
     * makes sure the web view has focus and returns false, so the key goes on to the page. The
     * local view counts as scrolled to the end when content height <= scrollY + viewport height;
     * for example, content 1200, viewport 604 and scrollY 600 give 1204 >= 1200. At the end, down
     * moves focus to the button and up returns focus to the text and scrolls up. Before the end,
     * both keys scroll.
     */
    private boolean navigateFocus(boolean down) {
        boolean showWeb = false;
        if (webView != null && webView.isShown()) {
            if (!webView.isFocused()) {
                webView.requestFocus();
            }
        } else {
            // Child 0 is the inner layout that holds the agreement text, so its measured height is
            // the full scrollable content height.
            if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                if (down) {
                    agreeButton.setFocusable(true);
                    agreeButton.requestFocus();
                } else {
                    scrollView.setFocusable(true);
                    scrollView.requestFocus();
                    scrollUp();
                }
            } else {
                if (!scrollView.isFocused()) {
                    scrollView.setFocusable(true);
                    scrollView.requestFocus();
                }
                if (down) {
                    scrollDown();
                } else {
                    scrollUp();
                }
            }
            showWeb = true;
        }
        return showWeb;
    }

    private void scrollDown() {
        // Scrolls down by half a viewport, clamped to the last position; with content 1200,
        // viewport 604 and scrollY 400, bottom is 596 and min(400+302, 596) gives 596.
        int bottom = scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight();
        int offset = Math.min(scrollView.getScrollY() + scrollView.getHeight() / 2, bottom);
        scrollView.scrollTo(0, offset);
    }

    private void scrollUp() {
        // Scrolls up by half a viewport, clamped at the top; with scrollY 200 and viewport 604,
        // max(200-302, 0) gives 0.
        int offset = scrollView.getHeight() / 2;
        int scrollTo = Math.max(scrollView.getScrollY() - offset, 0);
        scrollView.scrollTo(0, scrollTo);
    }

    /**
     * Returns whether the key was consumed. Left and right are always swallowed so focus cannot
     * leave the prompt sideways. Other down-action keys return false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean processed = false;
        try {
            int keyCode = event.getKeyCode();
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        processed = navigateFocus(true);
                        break;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        processed = navigateFocus(false);
                        break;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        processed = true;
                        break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // A back release within 2000 ms of the previous one ends the cast;
                        // otherwise it shows the exit toast and records the time. Either way back
                        // is consumed.
                        long time = System.currentTimeMillis();
                        if (time - lastClickTime < 2000) {
                            finishCast();
                            processed = true;
                            break;
                        } else {
                            ToastHelper.showToast(activity, Resource.getString("back_exit"), DEFAULT_FLAG);
                            lastClickTime = time;
                        }
                        processed = true;
                        break;
                    }
                    else if (agreeButton != null && agreeButton.isFocused() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        agreeButton.performClick();
                        processed = true;
                        break;
                    }
                // An ACTION_UP that matches neither branch above falls through to here and is
                // reported as not consumed.
                case KeyEvent.ACTION_MULTIPLE:
                    processed = false;
                    break;
            }
        } catch (Exception e) {
            // On any exception during key handling, focus is pushed to the agree button and the
            // key is reported as not consumed.
            SinkLog.w(LOG_TAG, e);
            agreeButton.setFocusable(true);
            agreeButton.requestFocus();
            return false;
        }
        return processed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(LOG_TAG, "onAttachedToWindow");
        if (scrollView != null) {
            // The 200 ms delay gives the views time to lay out after attachment before the posted
            // task runs; the local view takes priority when both fields are set.
            scrollView.postDelayed(new ScrollRunnable(this), 200);
        } else if (webView != null) {
            webView.postDelayed(new WebViewRunnable(this), 200);
        }
    }

    final void finishCast() {
        SinkLog.i(LOG_TAG, "finishCast");
        destroy();
        UISession.getInstance().destroyWithType(1);
    }

    /**
     * Can be called more than once: the receiver field is cleared after unregistering, and removal
     * is tried only while the view is shown and still has a parent, with failures logged.
     */
    public void destroy() {
        SinkLog.i(LOG_TAG, "destroy");
        if (closeDialogReceiver != null) {
            activity.unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
        if (isShown() && getParent() != null) {
            try {
                ViewGroup parentView = (ViewGroup) getParent();
                parentView.removeView(AgreementLayout.this);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "destroy : " + e);
            }
        }
    }
}
