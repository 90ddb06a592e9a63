/*
 * Shows a post-video ad screen of one or more items, attaching itself full-size to a host
 * FrameLayout and reacting to remote keys. showAD checks the list and builds the backdrop and
 * title, and initViews then adds page bars and tip labels and starts monitoring item 0. Calls must
 * come in that order, because the tip setters use labels that initTipViews creates. When focus
 * moves, updateBottomTip ends monitoring for the old item and starts it for the new one, and play
 * time comes from adStartTime, which PostADHandlerCallback writes on the main looper. Confirm
 * opens the focused item as an activity, service, broadcast or embedded web page, and back closes
 * the page or the whole ad.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.controller.AdMonitorReporter;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.view.CommonWebView;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply onShowViews and onReleaseViews; the list, focus indices and monitoring state
 * are kept here.
 */
public abstract class VideoPostADController extends BaseADController {
    private static final int MONITOR_TYPE_START = 1;
    private static final int MONITOR_TYPE_END = 2;
    private static final int MONITOR_TYPE_CUSTOM = 3;
    private static final int MONITOR_TYPE_CLICK = 4;
    private static final int OPEN_TYPE_COMPONENT = 2;
    private static final int OPEN_TYPE_ACTION = 3;
    private static final int OPEN_TYPE_VIEW = 4;
    private static final int OPEN_TYPE_BROADCAST = 5;
    private static final int OPEN_TYPE_SERVICE = 6;
    private static final String COLOR_WHITE = "#FFFFFF";
    private static final String COLOR_UNFOCUSED = "#33FFFFFF";
    private final String TAG = "VideoPostAD_BasePostADController";
    public List<PostADBean.ADBean> adList;
    private final FrameLayout container;
    public Context context;
    public RelativeLayout.LayoutParams contentParams;
    public int focusIndex = 0;
    public int lastFocusIndex = 0;
    /**
     * Wall-clock millis at which the current item began showing, or 0 once it has ended; now minus
     * this value is the play time in end, click and custom reports.
     */
    long adStartTime = 0;
    private List<View> bottomViews;
    /**
     * When true, monitorReport sends a report again even if the item's flag says it was already
     * sent; showAD sets it true for every skip type except H5.
     */
    private boolean skipMonitorCheck;
    private TextView pressOkTip;
    private TextView adTip;
    private OutParameters outParameters;
    /**
     * Bound to the main looper, so adStartTime updates and delayed custom reports run one after
     * another on the UI thread in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new PostADHandlerCallback(this));
    /**
     * Written only by the broadcast and service branches of openApp and read after its switch to
     * choose sendBroadcast, a service start or startActivity.
     */
    private int openType = 0;
    /**
     * Set by release; it makes the closing report fire once and stops custom monitor scheduling
     * and image callbacks after release.
     */
    public boolean released = false;
    private static final int SKIP_TYPE_APP = 1; // 0:不跳转 1:跳转app 2:跳转H5
    private static final int SKIP_TYPE_H5 = 2;
    private static final int SKIP_TYPE_PACKAGE = 3;
    /**
     * Non-null while an H5 page is shown; handleKeyEvent then routes back to closing it, consumes
     * confirm without a click, and no longer swallows left/right.
     */
    public CommonWebView webView;

    public VideoPostADController(Context context, List<PostADBean.ADBean> list, FrameLayout frameLayout, OutParameters parameters) {
        super(context);
        this.context = context;
        this.container = frameLayout;
        // The reference is stored, not copied, so the clear in releaseData also empties the
        // caller's list.
        this.adList = list;
        this.outParameters = parameters;
    }

    public void showAD(String title, int skipType) {
        SinkLog.i(TAG, "showAD");
        // A null or empty list ends the ad at once instead of showing an empty screen.
        if (adList == null || adList.size() <= 0) {
            SinkLog.w(TAG, "showAD,data is invalid");
            finishAd();
            return;
        }
        // Example: skipType 2 keeps the already-sent checks on, while 0, 1 or 3 turn them off.
        skipMonitorCheck = !(skipType == SKIP_TYPE_H5);
        setupRootView(title);
    }

    public void setupRootView(String title) {
        // A vertical gradient between two fixed color ints forms the backdrop; setBackground needs
        // API 16, so older versions use the deprecated setter.
        GradientDrawable backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{134947, 729668});
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackground(backgroundDrawable);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The controller adds itself to the host container, filling it.
        container.addView(VideoPostADController.this, layoutParams);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A null or empty title falls back to a localized default string.
        textView.setText(TextUtils.isEmpty(title) ? Resource.getString("KEY_tip_video_post_title") : title);
        layoutParams1.topMargin = SinkUtils.scale(47);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textView.setTextColor(Color.parseColor(COLOR_WHITE));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(48));
        addView(textView, layoutParams1);

        // Layout for the central band, 764 scaled px high with 200 scaled px side margins; it is
        // only configured here and stored in the public field.
        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SinkUtils.scale(764));
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentParams.leftMargin = SinkUtils.scale(200);
        contentParams.rightMargin = SinkUtils.scale(200);
        // Unless the feature flag keeps clipping, children may draw beyond this view's bounds.
        if (!Feature.keepClipChildren()) {
            setClipChildren(false);
        }
    }

    /**
     * Tip labels must exist before the two setters run, and the setters and the start monitor
     * target item 0 because focusIndex starts at 0.
     */
    public void initViews() {
        initBottomView();
        initTipViews();
        setAdTextTip(0);
        setPressOkTextTip(0);
        monitorStartReport(0);
    }

    /**
     * Builds the two top-corner labels: the OK hint on the right and the ad marker on the left,
     * each 180 scaled px from the top and 230 from its side. Their text and visibility are set
     * later by setPressOkTextTip and setAdTextTip.
     */
    public void initTipViews() {
        pressOkTip = new TextView(context);
        pressOkTip.setPadding(SinkUtils.scale(16), SinkUtils.scale(16), SinkUtils.scale(16), SinkUtils.scale(16));
        pressOkTip.setBackgroundColor(Color.parseColor("#66000000"));
        pressOkTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(28));
        pressOkTip.setTextColor(Color.parseColor(COLOR_WHITE));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = SinkUtils.scale(180);
        layoutParams.rightMargin = SinkUtils.scale(230);
        addView(pressOkTip, layoutParams);

        adTip = new TextView(context);
        adTip.setPadding(SinkUtils.scale(12), SinkUtils.scale(3), SinkUtils.scale(12), SinkUtils.scale(3));
        adTip.setBackgroundColor(Color.parseColor("#33000000"));
        adTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(24));
        adTip.setTextColor(Color.parseColor(COLOR_WHITE));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.topMargin = SinkUtils.scale(180);
        layoutParams1.leftMargin = SinkUtils.scale(230);
        addView(adTip, layoutParams1);
    }

    /**
     * Builds one bar per ad in a centered row at the bottom. Example: 3 ads give 3 bars of 48x12
     * scaled px, the first white and the other two translucent.
     */
    public void initBottomView() {
        int position = 0;
        int length = adList.size();
        // With a single ad, bottomViews stays null, which later makes updateBottomTip return
        // early.
        if (length < 2) {
            SinkLog.i(TAG, "initBottomView,length is short,not show bottom view");
        } else {
            bottomViews = new ArrayList<>();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = SinkUtils.scale(24);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            while (position < length) {
                View view = new View(context);
                if (position == 0) {
                    view.setBackgroundColor(Color.parseColor(COLOR_WHITE));
                } else {
                    view.setBackgroundColor(Color.parseColor(COLOR_UNFOCUSED));
                }
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(SinkUtils.scale(48), SinkUtils.scale(12));
                layoutParams1.rightMargin = SinkUtils.scale(24);
                linearLayout.addView(view, layoutParams1);
                bottomViews.add(view);
                position++;
            }
            addView(linearLayout, layoutParams);
        }
    }

    /**
     * 重试加载图片
     *
     * @param url      图片地址
     * @param view     加载信息展示UI
     * @param position 焦点位置
     */
    public void loadImageAgain(String url, ImageView view, int position) {
        // A missing url or view skips the retry; otherwise PostADImageCallback handles the result
        // for this position.
        if (TextUtils.isEmpty(url) || view == null) {
            SinkLog.w(TAG, "loadImageAgain,value is invalid");
            return;
        }
        ImageLoader.with(context).load(url).into(view,
                new PostADImageCallback(this, position, view));
    }

    @Override
    public int getAdType() {
        return 12;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    /**
     * The caller must set focusIndex and lastFocusIndex first. The method repaints both bars,
     * sends data events for both items, and ends monitoring for the old item before starting it
     * for the new one, so the end report measures the old item's time before adStartTime is
     * replaced.
     */
    public void updateBottomTip() {
        SinkLog.i(TAG, "setBottomTip,mFocusIndex: " + focusIndex + " ,mLastFocusIndex: " + lastFocusIndex);
        // With only one ad there are no bars, so no reports or monitoring changes happen here
        // either.
        if (bottomViews == null) {
            SinkLog.i(TAG, "setBottomTip,mBottomViews is null");
            return;
        }
        if (!checkPosition(focusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value is invalid");
            return;
        }
        if (!checkPosition(lastFocusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value1 is invalid");
            return;
        }
        // Painted in this order, so if both indices are equal that bar ends up unfocused.
        bottomViews.get(focusIndex).setBackgroundColor(Color.parseColor(COLOR_WHITE));
        bottomViews.get(lastFocusIndex).setBackgroundColor(Color.parseColor(COLOR_UNFOCUSED));
        dataReport(focusIndex, 310, true);
        dataReport(lastFocusIndex, 320, true);
        monitorEndReport(lastFocusIndex);
        monitorStartReport(focusIndex);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // With no web page open, left/right key-downs are reported as handled here and trigger
        // nothing else.
        if (event.getAction() == KeyEvent.ACTION_DOWN && webView == null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                    event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        SinkLog.i(TAG, "handleKeyEvent," + event.getKeyCode());
        // Back and confirm act only on key-up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                SinkLog.i(TAG, "handleKeyEvent,press back");
                // Back first closes an open web page; only when none is open does it end the ad.
                if (null != webView) {
                    removeView(webView);
                    webView = null;
                } else {
                    finishAd();
                }
                return true;
            } else if (SinkUtils.isConfirmKey(event)) {
                // While a page is open, confirm is consumed without a click.
                if (webView == null) {
                    onClickItem(focusIndex);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 焦点按钮点击逻辑
     *
     * @param position 焦点位置
     */
    private void onClickItem(int position) {
        SinkLog.i(TAG, "onClickItem,position " + position);
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "onClickItem,no work");
            return;
        }
        PostADBean.ADBean adBean = adList.get(position);
        // skip_type 2 opens h5_url in a web view, and an empty URL is reported as a failed 330
        // event; any other non-zero type goes to openApp, and 0 does nothing.
        if (adBean.skip_type == SKIP_TYPE_H5) {
            // 打开html
            if (TextUtils.isEmpty(adBean.h5_url)) {
                SinkLog.w(TAG, "onClickItem, value is invalid");
                dataReport(position, 330, false);
                return;
            }
            openWebView(position, adBean.h5_url);
        } else if (adBean.skip_type != 0) {
            // 非不跳转
            openApp(position, adBean);
        }
    }

    public boolean checkPosition(int position) {
        // Every list access in this class passes through here; it returns false for a null list, a
        // negative index, or an index at or past the size, e.g. index 3 with 3 ads.
        if (adList == null || position < 0 || position >= adList.size()) {
            SinkLog.w(TAG, "checkPosition,position is invalid");
            return false;
        }
        return true;
    }

    /**
     * 打开跳转app
     *
     * @param position 焦点位置
     * @param bean     焦点对应的数据
     */
    private void openApp(int position, PostADBean.ADBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "openApp,value is invalid");
            return;
        }
        // Stays false unless a branch built an intent and dispatching it threw nothing; false
        // hands over to the launch-intent fallback in openAppByDefault.
        boolean isOpenAppSuccess = false;
        Intent intent = null;
        SinkLog.i(TAG, "openApp,app open type : " + bean.app_open_type + " app open info: " + bean.app_open);
        try {
            String pkgName = bean.app_pkg;
            int app_open_type = bean.app_open_type;
            String app_open = bean.app_open;
            String app_params = bean.app_params;
            // app_open_type decides how app_open is read: 2 as a class inside app_pkg, 3, 5 and 6
            // as an action, and 4 as a URI; any other value leaves intent null.
            switch (app_open_type) {
                case OPEN_TYPE_COMPONENT: {   // component模式
                    ComponentName componentName = new ComponentName(bean.app_pkg, app_open);
                    intent = new Intent();
                    intent.setComponent(componentName);
                    isOpenAppSuccess = true;
                    break;
                }
                case OPEN_TYPE_ACTION: {   // action模式
                    intent = new Intent(app_open);
                    isOpenAppSuccess = true;
                    break;
                }
                case OPEN_TYPE_VIEW: {   // view模式
                    String action_name = Intent.ACTION_VIEW;
                    // app_ext may be JSON whose "action" field replaces ACTION_VIEW; bad JSON or
                    // an empty field keeps ACTION_VIEW.
                    if (!TextUtils.isEmpty(bean.app_ext)) {
                        try {
                            String tmpName = new JsonObjectWrapper(bean.app_ext).optString("action");
                            if (TextUtils.isEmpty(tmpName)) {
                                action_name = Intent.ACTION_VIEW;
                            } else {
                                action_name = tmpName;
                            }
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                    intent = new Intent(action_name);
                    // One URI scheme forces a fixed package and action, overriding the action
                    // chosen above.
                    if (app_open.startsWith("tenvideo2://")) {
                        intent.setPackage(bean.app_pkg);
                        intent.setAction("com.tencent.qqlivetv.open");
                    }
                    intent.setData(Uri.parse(app_open));
                    isOpenAppSuccess = true;
                    break;
                }
                case OPEN_TYPE_BROADCAST: {   // broadcast模式
                    openType = OPEN_TYPE_BROADCAST;
                    intent = new Intent(app_open);
                    isOpenAppSuccess = true;
                    break;
                }
                case OPEN_TYPE_SERVICE: {   // service模式
                    openType = OPEN_TYPE_SERVICE;
                    intent = new Intent(app_open);
                    intent.setPackage(pkgName);
                    isOpenAppSuccess = true;
                    break;
                }
                default: {
                    break;
                }
            }
            if (intent != null) {
                // app_params is a JSON object whose keys become string extras; malformed JSON or a
                // non-String value throws, is caught below, and counts as failure.
                JSONObject jsonObject = TextUtils.isEmpty(app_params) ? null : new JSONObject(app_params);
                boolean isBundle = false;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(app_params) && jsonObject != null) {
                    SinkLog.i(TAG, "param json: " + jsonObject.toString());
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String o = iterator.next();
                            // For one specific package the values are collected into a Bundle as
                            // CharSequence and added with a single putExtras; for every other
                            // package each value becomes a direct string extra.
                            if (!TextUtils.isEmpty(bean.app_pkg) && bean.app_pkg.equals("com.huanwang.activityapi")) {
                                bundle.putCharSequence(o, (String) jsonObject.get(o));
                                isBundle = true;
                            } else {
                                intent.putExtra(o, (String) jsonObject.get(o));
                            }
                        }
                        if (isBundle) {
                            intent.putExtras(bundle);
                        }
                    }
                }
                // NEW_TASK is required to start an activity from a context that may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Broadcasts also reach stopped packages; services start as foreground services
                // above API 25, because newer platforms restrict background starts.
                switch (openType) {
                    case OPEN_TYPE_BROADCAST:
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.sendBroadcast(intent);
                        break;
                    case OPEN_TYPE_SERVICE:
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        break;
                    default:
                        context.startActivity(intent);
                        break;
                }
            }
        } catch (Exception exception) {
            SinkLog.w(TAG, exception);
            isOpenAppSuccess = false;
        }
        // Reached for every non-null bean, so both success and failure end in the same reporting
        // path.
        openAppByDefault(position, bean.app_pkg, isOpenAppSuccess);
    }

    /**
     * 根据包名使用默认方式打开app(默认进入主界面)
     *
     * @param position       焦点位置
     * @param packageName    包名
     * @param isOpenAppS     是否是SDK唤起
     */
    private void openAppByDefault(int position, String packageName, boolean isOpenAppS) {
        SinkLog.i(TAG, "openAppByDefault,packageName: " + packageName + " isOpenAppSuccess:" + isOpenAppS);
        // Already opened: skip straight to the success reports; otherwise try the package's
        // default launch activity.
        if (!isOpenAppS) {
            if (TextUtils.isEmpty(packageName)) {
                SinkLog.w(TAG, "openAppByDefault,value is invalid");
                dataReport(position, 330, false);
                return;
            }
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // No launchable activity shows a toast but sends no 330 event, unlike the other
            // failures.
            if (intent == null) {
                SinkLog.w(TAG, "openAppByDefault,get app fail");
                Toast.makeText(context, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception exception) {
                SinkLog.w(TAG, exception);
                dataReport(position, 330, false);
                Toast.makeText(context, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Success path: a data event, a click monitor using the time since the item started, then
        // a DelayedCloseRunnable posted to run 2000 ms later.
        dataReport(position, 330, true);
        monitorReport(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - adStartTime);
        postDelayed(new DelayedCloseRunnable(this), 2000);
    }

    /**
     * 打开html界面
     *
     * @param position 焦点位置
     * @param url      跳转html的url
     */
    private void openWebView(int position, String url) {
        SinkLog.i(TAG, "openWebView,url " + url);
        try {
            webView = new CommonWebView(context);
            webView.setErrorListener(new WebViewErrorListener(this, position));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(webView, layoutParams);
            webView.loadUrl(url);
            webView.requestFocus();
            // BusinessManager.show runs only after the page is added and loading; if any step
            // throws, the failure is reported and dismiss is called instead.
            BusinessManager.getInstance().show(context);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            dataReport(position, 330, false);
            BusinessManager.getInstance().dismiss();
        }
    }

    public void setPressOkTextTip(int position) {
        // skip_type 0 hides the hint; 1 shows btn_text or the app default; any other non-zero type
        // shows btn_text or the H5 default.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setPressOkTextTip,value is invalid");
            return;
        }
        if (adList.get(position).skip_type == 0) {
            pressOkTip.setVisibility(View.GONE);
        } else {
            pressOkTip.setVisibility(View.VISIBLE);
            String tip = adList.get(position).btn_text;
            if (adList.get(position).skip_type == SKIP_TYPE_APP) {   // 跳转app
                pressOkTip.setText(TextUtils.isEmpty(tip) ? Resource.getString("KEY_press_ok_to_app") : tip);
            } else {    // 跳转H5
                pressOkTip.setText(TextUtils.isEmpty(tip) ? Resource.getString("KEY_press_ok_to_h5") : tip);
            }
        }
    }

    public void setAdTextTip(int position) {
        // wm_sw 0 hides the ad marker; any other value shows the localized marker text.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setAdTextTip,value is invalid");
            return;
        }
        if (adList.get(position).wm_sw == 0) {
            adTip.setVisibility(View.GONE);
        } else {
            adTip.setText(Resource.getString("ad"));
            adTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release " + released);
        // The released flag makes the closing data event and end monitor for the focused item fire
        // once, even if release is called again.
        if (!released) {
            released = true;
            try {
                dataReport(focusIndex, 320, true);
                monitorEndReport(focusIndex);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Prefers the ad activity's own finish path; without one it releases here and finishes
     * context, and a context that is not an Activity throws, which is logged.
     */
    final void finishAd() {
        if (BusinessManager.getInstance().getAdActivity() != null) {
            BusinessManager.getInstance().getAdActivity().finallyFinish();
        } else {
            release();
            if (context != null) {
                try {
                    ((Activity) context).finish();
                    SinkLog.i(TAG, "finishActivity,force close activity");
                } catch (Exception exception) {
                    SinkLog.w(TAG, exception);
                }
            }
        }
    }

    /**
     * Cancels every pending handler message, including scheduled custom reports, and clears the
     * shared list, so later checkPosition calls fail and reports become no-ops.
     */
    public void releaseData() {
        SinkLog.i(TAG, "releaseData " + released);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adList != null) {
            adList.clear();
        }
        if (bottomViews != null) {
            bottomViews.clear();
        }
        if (webView != null) {
            webView = null;
        }
    }

    public void dataReport(int position, int eventType, boolean result) {
        // Sends one cloud event for the item with the given event code and result; out-of-range
        // positions are dropped.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "dataReport,position is invalid");
            return;
        }
        CloudDataReporter.getInstance().reportVideoPostAd(outParameters, adList.get(position),
                eventType, result);
    }

    /**
     * 开始所有的自定义监测
     *
     * @param position 焦点位置
     */
    private void startMonitorCustom(int position) {
        // Nothing is scheduled once released.
        if (!released) {
            SinkLog.i(TAG, "startMonitorCustom,position " + position);
            if (!checkPosition(position)) {
                SinkLog.w(TAG, "startMonitorCustom,position is invalid");
                return;
            }
            if (adList.get(position).cust_mtors == null || adList.get(position).cust_mtors.size() <= 0) {
                return;
            }
            int length = adList.get(position).cust_mtors.size();
            // Only custom monitors whose mtor_type is 1 are scheduled, each after mtor_time
            // seconds with position and index in arg1/arg2; e.g. mtor_time 5 posts message 3 after
            // 5000 ms.
            for (int i = 0; i < length; i++) {
                if (adList.get(position).cust_mtors.get(i).mtor_type == MONITOR_TYPE_START) {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.arg1 = position;
                    message.arg2 = i;
                    handler.sendMessageDelayed(message, adList.get(position).cust_mtors.get(i).mtor_time * 1000);
                }
            }
        }
    }

    /**
     * 执行开始所有的自定义监测
     *
     * @param position    焦点位置
     * @param custtomNum custtomNum,和position使用arg1,arg2进行传递
     */
    void exeMonitorCustomReport(int position, int custtomNum) {
        SinkLog.i(TAG, "exeMonitorCustomReport,position " + position + " customIndex:" + custtomNum);
        // Play time runs from adStartTime, which message 1 set when the item started.
        monitorReport(position, MONITOR_TYPE_CUSTOM, System.currentTimeMillis() - adStartTime, custtomNum);
    }

    /**
     * 监测播放开始
     *
     * @param position 焦点位置
     */
    private void monitorStartReport(int position) {
        SinkLog.i(TAG, "monitorStartReport,position " + position);
        if (handler != null) {
            // The start report always carries play time 0; message 1 then stamps adStartTime when
            // the main looper handles it, and the item's custom monitors are scheduled.
            monitorReport(position, MONITOR_TYPE_START, 0);
            handler.sendEmptyMessage(1);
            startMonitorCustom(position);
        }
    }

    /**
     * 监测播放结束
     *
     * @param position 焦点位置
     */
    private void monitorEndReport(int position) {
        SinkLog.i(TAG, "monitorEndReport,position " + position);
        if (handler != null) {
            // Play time is computed here before message 2 resets adStartTime. In updateBottomTip,
            // message 2 is queued before the new item's message 1, so the new start time is kept.
            monitorReport(position, MONITOR_TYPE_END, System.currentTimeMillis() - adStartTime);
            handler.sendEmptyMessage(2);
            // Dropping all message 3 cancels the old item's pending custom reports so they cannot
            // fire during the next item.
            handler.removeMessages(3);
        }
    }

    /**
     * 具体的监测执行
     *
     * @param position     焦点位置
     * @param monitorType 监测类型 1-播放开始 2- 播放结束 3-自定义监测 4-点击
     * @param adPlayTime  广告播放时间(0:开始时间)
     */
    void monitorReport(int position, int monitorType, long adPlayTime) {
        monitorReport(position, monitorType, adPlayTime, 0);
    }

    /**
     * 具体的监测执行
     *
     * @param position     焦点位置
     * @param monitorType 监测类型 1-播放开始 2- 播放结束 3-自定义监测 4-点击
     * @param adPlayTime  广告播放时间(0:开始时间)
     * @param custtomNum  custtomNum
     */
    private void monitorReport(int position, int monitorType, long adPlayTime, int custtomNum) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "monitorReport,position is invalid");
            return;
        }
        // With the check on, each kind of report with a non-empty URL list goes out once per item;
        // with skipMonitorCheck true it is sent again on every call.
        if (!skipMonitorCheck && isMonitored(position, monitorType, custtomNum)) {
            SinkLog.i(TAG, "monitorReport, has monitored");
            return;
        }
        SinkLog.i(TAG, "monitorReport,position:" + position + " monitorType:" + monitorType + " adPlayTime:" + adPlayTime + " custIndex:" + custtomNum);
        List<String> monitorUrlList = null;
        switch (monitorType) {
            case MONITOR_TYPE_START: {
                monitorUrlList = adList.get(position).show_st_mtors;
                // The flag is set only when URLs exist, so an empty list is never marked as sent.
                if (monitorUrlList != null && monitorUrlList.size() > 0) {
                    adList.get(position).isMonitorStart = true;
                }
                break;
            }
            case MONITOR_TYPE_END: {
                monitorUrlList = adList.get(position).show_en_mtors;
                if (monitorUrlList != null && monitorUrlList.size() > 0) {
                    adList.get(position).isMonitorEnd = true;
                }
                break;
            }
            case MONITOR_TYPE_CLICK: {
                monitorUrlList = adList.get(position).click_mtors;
                if (monitorUrlList != null && monitorUrlList.size() > 0) {
                    adList.get(position).isMonitorClick = true;
                }
                break;
            }
            case MONITOR_TYPE_CUSTOM: {
                // An out-of-range custom index leaves monitorUrlList null.
                if (adList.get(position).cust_mtors == null || custtomNum < 0
                        || custtomNum >= adList.get(position).cust_mtors.size()) {
                    break;
                }
                monitorUrlList = adList.get(position).cust_mtors.get(custtomNum).mtors;
                if (monitorUrlList != null && monitorUrlList.size() > 0) {
                    adList.get(position).cust_mtors.get(custtomNum).isMonitorCustom = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        // The user agent from outParameters is attached only when the item's mtor_ua_sw is 1; the
        // URL list, possibly null, goes to AdMonitorReporter with the play time.
        PostADBean.ADBean bean = adList.get(position);
        // 上传UA
        String ua = bean != null && bean.mtor_ua_sw == 1 ? outParameters.userAgent : null;
        // 发送监测
        AdMonitorReporter.report(monitorUrlList, adPlayTime, ua);
    }

    /**
     * 是否执行过该监测上报
     *
     * @param position     焦点位置
     * @param monitorType 监测类型 1-播放开始 2- 播放结束 3-自定义监测 4-点击
     * @param custtomNum  custtomNum
     * @return true，执行过
     */
    private boolean isMonitored(int position, int monitorType, int custtomNum) {
        // An invalid position, an invalid custom index or an unknown type all count as not yet
        // monitored.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "isMonitored,position is invalid");
            return false;
        }
        boolean isEd = false;
        switch (monitorType) {
            case MONITOR_TYPE_START: {
                isEd = adList.get(position).isMonitorStart;
                break;
            }
            case MONITOR_TYPE_END: {
                isEd = adList.get(position).isMonitorEnd;
                break;
            }
            case MONITOR_TYPE_CLICK: {
                isEd = adList.get(position).isMonitorClick;
                break;
            }
            case MONITOR_TYPE_CUSTOM: {
                if (adList.get(position).cust_mtors == null || custtomNum < 0
                        || custtomNum >= adList.get(position).cust_mtors.size()) {
                    return false;
                }
                isEd = adList.get(position).cust_mtors.get(custtomNum).isMonitorCustom;
                break;
            }
            default: {
                break;
            }
        }
        return isEd;
    }

    protected abstract void onShowViews();

    protected abstract void onReleaseViews();
}
