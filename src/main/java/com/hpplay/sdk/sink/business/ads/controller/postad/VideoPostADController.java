/*
 * Base view for the ad screen shown when cast video ends. It paints a gradient page with a title,
 * a row of position markers, an ad label and an OK hint, and leaves the ad image views to
 * subclasses through initSubView and releaseSubView. showAd checks that the list is non-empty and
 * attaches the view, initViews fills it for ad 0, and setBottomTip moves focus from lastFocusIndex
 * to focusIndex. OK opens the focused ad as a web page, activity, service or broadcast; Back
 * closes the web page or finishes the ad. Each ad gets cloud reports (310, 320, 330) and monitor
 * URL reports (start, end, timed custom, click), and the handler keeps adStartTime for play
 * durations.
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
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.controller.AdMonitorReporter;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.CommonWebView;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频投放结束广告抽象类
 */
public abstract class VideoPostADController extends BaseADController {

    /**
     * Values of an ad's skip_type: 2 opens h5_url in a web view, and any other nonzero value, 1
     * and 3 included, goes to openApp; 0 means OK does nothing.
     */
    private final static int SKIP_TYPE_APP = 1;//跳转应用
    private final static int SKIP_TYPE_H5 = 2;//H5网页
    private final static int SKIP_TYPE_OTHER = 3;//其他
    /**
     * Monitor types also serve as handler message codes: 1 and 2 set and clear adStartTime in
     * ControllerHandlerCallback, and 3 fires a queued custom report.
     */
    private final static int MONITOR_TYPE_START = 1;//开始
    private final static String COLOR_FOCUSED = "#FFFFFF";//底部广告条聚焦
    private final static String COLOR_UNFOCUSED = "#33FFFFFF";//底部广告条未聚焦
    /**
     * Values of app_open_type handled in openApp; any other value builds no intent, so openApp
     * falls back to the launcher activity of app_pkg.
     */
    private final static int APP_OPEN_COMPONENT = 2;//组件名跳转
    private final static int APP_OPEN_ACTION = 3;//隐式跳转
    private final static int APP_OPEN_VIEW = 4;//Uri跳转
    private final static int APP_OPEN_BROADCAST = 5;//通用广播
    private final static int APP_OPEN_SERVICE = 6;//通用服务
    private final String logTag = "VideoPostAD_BasePostADController";
    /**
     * Ads in display order; the list index is the position used by every report method and by the
     * bottom markers.
     */
    public List<PostADBean.ADBean> adList;
    public Context context;
    public CommonWebView webView;
    public RelativeLayout.LayoutParams imageLayoutParams;
    /**
     * focusIndex is the ad that OK acts on and lastFocusIndex the one that just lost focus; both
     * must be valid positions or setBottomTip changes nothing.
     */
    public int focusIndex = 0;
    public int lastFocusIndex = 0;
    /**
     * Set once by release; the image callbacks and startMonitorCustom check it so they stop
     * working after teardown.
     */
    public boolean isReleased;
    /**
     * Changed only by handler messages 1 and 2, so it holds the time message 1 was handled, not
     * the time monitorStartReport was called.
     */
    long adStartTime = 0;//广告开始时间，单位ms
    private final FrameLayout container;
    /**
     * False when showAd gets showType 2; then each monitor URL list is sent at most once per ad.
     */
    private boolean isNormalShow;
    private TextView pressOkTipView;
    private TextView adTipView;
    /**
     * One marker per ad at the same index as adList; stays null with fewer than two ads, which
     * turns setBottomTip into a no-op.
     */
    private List<View> bottomViews;
    private final static int MONITOR_TYPE_END = 2;//结束
    private final static int MONITOR_TYPE_CUSTOM = 3;//自定义
    private final static int MONITOR_TYPE_CLICK = 4;//点击
    /**
     * Carries the start and end time stamps and the delayed custom monitor messages; releaseData
     * removes every pending one.
     */
    private final LBHandler handler = new LBHandler(logTag, new ControllerHandlerCallback(this));
    private OutParameters outParameters;
    private int openMode = 0;//5表示sendBroadcast,6表示startService,其余表示startActivity

    /**
     * The list is kept by reference, so releaseData empties the caller's list too.
     */
    public VideoPostADController(Context context, List<PostADBean.ADBean> list, FrameLayout container, OutParameters outParameters) {
        super(context);
        this.context = context;
        this.container = container;
        this.adList = list;
        this.outParameters = outParameters;
    }

    @Override
    public int getADType() {
        return 12;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * A null or empty list finishes the ad at once; any showType other than 2 counts as a normal
     * show, where monitor URLs are sent again each time an ad regains focus.
     */
    public void showAd(String title, int showType) {
        SinkLog.i(logTag, "showAD");
        if (adList == null || adList.size() <= 0) {
            SinkLog.w(logTag, "showAD,data is invalid");
            finishAd();
            return;
        }
        isNormalShow = showType != 2;
        showContent(title);
    }

    /**
     * Attaches this view full size to the container, adds the title and prepares the shared image
     * layout params; the ad views themselves are left to subclasses.
     */
    public void showContent(String title) {
        //设置渐变颜色
        int[] colors = new int[2];
        colors[0] = 0x20F23;
        colors[1] = 0xB2244;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // setBackground exists only from API 16, so older devices need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(gradientDrawable);
        } else {
            setBackground(gradientDrawable);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(this, layoutParams);
        //初始化顶部字样
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null or empty title falls back to the localized default title.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(Resource.getString("KEY_tip_video_post_title"));
        } else {
            titleView.setText(title);
        }
        // Every size goes through Utils.getRelativeWidth instead of raw pixels, and text sizes are
        // set in COMPLEX_UNIT_PX to match.
        titleViewLayoutParams.topMargin = Utils.getRelativeWidth(47);
        titleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        addView(titleView, titleViewLayoutParams);
        //图片参数
        imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(764));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayoutParams.leftMargin = Utils.getRelativeWidth(200);
        imageLayoutParams.rightMargin = Utils.getRelativeWidth(200);
        // Children may draw outside their bounds, except on the device matched by
        // Feature.isLETVX60Device.
        if (!Feature.isLETVX60Device()) {
            setClipChildren(false);
        }
    }

    /**
     * Needs adList non-null and non-empty, as showAd checks. The text views must exist before
     * setAdTextTip and setPressOkTextTip use them, hence this order; monitoring starts for
     * position 0 here, and for later positions in setBottomTip.
     */
    public void initViews() {
        initBottomView();
        initTextViews();
        setAdTextTip(0);
        setPressOkTextTip(0);
        monitorStartReport(0);
    }

    /**
     * Creates both tip labels empty near the top corners, each 230 units in from its edge;
     * setPressOkTextTip and setAdTextTip fill them for the focused ad.
     */
    public void initTextViews() {
        //初始化点击OK进入app字样
        pressOkTipView = new TextView(context);
        pressOkTipView.setPadding(Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16));
        pressOkTipView.setBackgroundColor(Color.parseColor("#66000000"));
        pressOkTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        pressOkTipView.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = Utils.getRelativeWidth(180);
        params.rightMargin = Utils.getRelativeWidth(230);
        addView(pressOkTipView, params);
        //初始化广告字样
        adTipView = new TextView(context);
        adTipView.setPadding(Utils.getRelativeWidth(12), Utils.getRelativeWidth(3), Utils.getRelativeWidth(12), Utils.getRelativeWidth(3));
        adTipView.setBackgroundColor(Color.parseColor("#33000000"));
        adTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        adTipView.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams adTipViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adTipViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adTipViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adTipViewParams.topMargin = Utils.getRelativeWidth(180);
        adTipViewParams.leftMargin = Utils.getRelativeWidth(230);
        addView(adTipView, adTipViewParams);
    }

    /**
     * 如果只有1个对象，不显示底部
     */
    public void initBottomView() {
        // An empty list also returns here, leaving bottomViews null.
        int length = adList.size();
        if (length < 2) {
            SinkLog.i(logTag, "initBottomView,length is short,not show bottom view");
            return;
        }
        bottomViews = new ArrayList<>();
        LinearLayout bottomViewContainer = new LinearLayout(context);
        bottomViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Utils.getRelativeWidth(24);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        //设置内部视图
        for (int i = 0; i < length; i++) {
            View view = new View(context);
            if (i == 0) {
                view.setBackgroundColor(Color.parseColor(COLOR_FOCUSED));
            } else {
                view.setBackgroundColor(Color.parseColor(COLOR_UNFOCUSED));
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Utils.getRelativeWidth(48), Utils.getRelativeWidth(12));
            p.rightMargin = Utils.getRelativeWidth(24);
            bottomViewContainer.addView(view, p);
            bottomViews.add(view);
        }
        addView(bottomViewContainer, params);
    }

    /**
     * A null or empty URL or a null view returns with no load and no report; otherwise
     * ImageLoadCallback handles the result for this position.
     */
    public void loadImage(String url, final ImageView imageView, final int position) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            SinkLog.w(logTag, "loadImageAgain,value is invalid");
            return;
        }
        ImageLoader2.with(context).load(url).into(imageView, new ImageLoadCallback(this, position, imageView));
    }

    /**
     * Moves the highlight and the reporting from lastFocusIndex to focusIndex: 310 for the ad now
     * shown, 320 for the one left, then end monitoring for the old ad and start for the new.
     * Callers set both indexes first; missing markers or an invalid index skips everything,
     * reports included.
     */
    public void setBottomTip() {
        SinkLog.i(logTag, "setBottomTip,mFocusIndex: " + focusIndex + " ,mLastFocusIndex: " + lastFocusIndex);
        if (bottomViews == null) {
            SinkLog.i(logTag, "setBottomTip,mBottomViews is null");
            return;
        }
        if (!checkPosition(focusIndex)) {
            SinkLog.i(logTag, "setBottomTip,value is invalid");
            return;
        }
        if (!checkPosition(lastFocusIndex)) {
            SinkLog.i(logTag, "setBottomTip,value1 is invalid");
            return;
        }
        bottomViews.get(focusIndex).setBackgroundColor(Color.parseColor(COLOR_FOCUSED));
        bottomViews.get(lastFocusIndex).setBackgroundColor(Color.parseColor(COLOR_UNFOCUSED));
        dataReport(focusIndex, "310", true);
        dataReport(lastFocusIndex, "320", true);
        // End must run before start: monitorEndReport removes every pending custom message, and
        // monitorStartReport then queues the new ad's. Reversed, the new ad's custom reports would
        // be dropped, and message 2 would clear the start time just set by message 1.
        monitorEndReport(lastFocusIndex);
        monitorStartReport(focusIndex);
    }

    /**
     * Returns true when the key is consumed.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // With no web view, left and right key-down is consumed here, and their key-up matches
        // nothing below and returns false; with a web view open, arrows pass through unconsumed.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && webView == null &&
                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }
        SinkLog.i(logTag, "handleKeyEvent," + keyEvent.getKeyCode());
        // Back and OK act on key-up only; their key-down returns false.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                SinkLog.i(logTag, "handleKeyEvent,press back");
                // The first Back closes an open web page and keeps the ad screen; a Back with no
                // web page finishes the ad.
                if (webView != null) {
                    removeView(webView);
                    webView = null;
                } else {
                    finishAd();
                }
                return true;
            } else if (Utils.isCenterKey(keyEvent)) {
                // OK is consumed but ignored while a web page is open.
                if (webView == null) {
                    onClickItem(focusIndex);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * An H5 ad with an empty h5_url reports a failed 330; skip_type 0 does nothing and reports
     * nothing.
     */
    private void onClickItem(int position) {
        SinkLog.i(logTag, "onClickItem,position " + position);
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "onClickItem,no work");
            return;
        }
        PostADBean.ADBean data = adList.get(position);
        if (data.skip_type == SKIP_TYPE_H5) {
            if (TextUtils.isEmpty(data.h5_url)) {
                SinkLog.w(logTag, "onClickItem, value is invalid");
                dataReport(position, "330", false);
            } else {
                openWebView(position, data.h5_url);
            }
        } else if (data.skip_type != 0) {
            openApp(position, data);
        }
    }

    /**
     * Guard used by all view and report methods: a null list or an index outside 0..size-1 (for
     * example 3 with three ads) logs and returns false.
     */
    public boolean checkPosition(int position) {
        if (adList == null || position < 0 || position >= adList.size()) {
            SinkLog.w(logTag, "checkPosition,position is invalid");
            return false;
        }
        return true;
    }

    /**
     * Builds an intent from app_open_type and app_open, adds app_params as string extras and
     * dispatches it; every path with a non-null bean ends in openAppByDefault, which reports the
     * result or falls back to launching app_pkg.
     */
    private void openApp(int position, PostADBean.ADBean adBean) {
        if (adBean == null) {
            SinkLog.w(logTag, "openApp,value is invalid");
            return;
        }
        SinkLog.i(logTag, "openApp,app open type : " + adBean.app_open_type + " app open info: " + adBean.app_open);
        // Stays false for an unknown open type or after any exception, which sends
        // openAppByDefault to the launcher fallback.
        boolean isOpenAppSuccess = false;
        try {
            int appOpenType = adBean.app_open_type;
            String appOpenInfo = adBean.app_open;
            String appParams = adBean.app_params;
            Intent intent = null;
            switch (appOpenType) {
                case APP_OPEN_COMPONENT://组件名跳转
                    // app_pkg gives the package and app_open the class name.
                    ComponentName componentName = new ComponentName(adBean.app_pkg, appOpenInfo);
                    isOpenAppSuccess = true;
                    intent = new Intent();
                    intent.setComponent(componentName);
                    break;
                case APP_OPEN_ACTION://隐式跳转
                    intent = new Intent(appOpenInfo);
                    isOpenAppSuccess = true;
                    break;
                case APP_OPEN_VIEW://Uri跳转
                    // The action defaults to VIEW; app_ext may override it with its "action"
                    // field, and a parse error or empty field keeps VIEW.
                    String action = "android.intent.action.VIEW";
                    if (!TextUtils.isEmpty(adBean.app_ext)) {
                        try {
                            action = new JsonObjectWrapper(adBean.app_ext).optString("action");
                            if (TextUtils.isEmpty(action)) action = "android.intent.action.VIEW";
                        } catch (Exception e) {
                            SinkLog.w(logTag, e);
                        }
                    }
                    intent = new Intent(action);
                    // URIs with this scheme are bound to app_pkg and given a fixed action in place
                    // of the one chosen above.
                    if (appOpenInfo.startsWith("tenvideo2://")) {
                        intent.setPackage(adBean.app_pkg);
                        intent.setAction("com.tencent.qqlivetv.open");
                    }
                    intent.setData(Uri.parse(appOpenInfo));
                    isOpenAppSuccess = true;
                    break;
                case APP_OPEN_BROADCAST:
                    openMode = APP_OPEN_BROADCAST;
                    intent = new Intent(appOpenInfo);
                    isOpenAppSuccess = true;
                    break;
                case APP_OPEN_SERVICE:
                    openMode = APP_OPEN_SERVICE;
                    intent = new Intent(appOpenInfo);
                    // The service intent is made explicit with app_pkg.
                    intent.setPackage(adBean.app_pkg);
                    isOpenAppSuccess = true;
                    break;
            }
            if (intent != null) {
                // app_params must be a JSON object with string values: invalid JSON or a
                // non-string value throws before dispatch, the catch below marks the open as
                // failed, and the launcher fallback runs.
                JSONObject json = TextUtils.isEmpty(appParams) ? null : new JSONObject(appParams);
                if (!TextUtils.isEmpty(appParams) && json != null) {
                    SinkLog.i(logTag, "param json: " + json.toString());
                    Iterator<String> iterator = json.keys();
                    if (iterator != null) {
                        Bundle bundle = new Bundle();
                        boolean needBundle = false;
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            // For package com.huanwang.activityapi the values are gathered into
                            // one Bundle added after the loop; for any other package each becomes
                            // its own string extra.
                            if (!TextUtils.isEmpty(adBean.app_pkg) && adBean.app_pkg.equals("com.huanwang.activityapi")) {
                                bundle.putCharSequence(name, (String) json.get(name));
                                needBundle = true;
                            } else {
                                intent.putExtra(name, (String) json.get(name));
                            }
                        }
                        if (needBundle) intent.putExtras(bundle);
                    }
                }
                // Starting an activity from a non-Activity context needs NEW_TASK; the flag is
                // added whatever the dispatch mode.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switch (openMode) {
                    case APP_OPEN_BROADCAST:
                        // Stopped packages are included so a receiver in an app not started yet
                        // still gets the broadcast.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.sendBroadcast(intent);
                        break;
                    case APP_OPEN_SERVICE:
                        // Above API 25, background apps may not start plain services, so
                        // startForegroundService is used.
                        if (Build.VERSION.SDK_INT > 25) context.startForegroundService(intent);
                        else context.startService(intent);
                        break;
                    default:
                        context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure here, a rejected start included, falls back to the launcher path.
            SinkLog.w(logTag, e);
            isOpenAppSuccess = false;
        }
        openAppByDefault(position, adBean.app_pkg, isOpenAppSuccess);
    }

    /**
     * On success this reports a successful 330 and a click monitor with the time since
     * adStartTime, then finishes the ad after 2 s. Otherwise it launches app_pkg's launcher
     * activity: an empty package reports a failed 330, and an app with no launcher only shows a
     * toast, with no report.
     */
    private void openAppByDefault(int position, String packageName, boolean isOpenAppSuccess) {
        SinkLog.i(logTag, "openAppByDefault,packageName: " + packageName + " isOpenAppSuccess:" + isOpenAppSuccess);
        if (isOpenAppSuccess) {
            dataReport(position, "330", true);
            reportMonitor(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - adStartTime);//单位ms
            // Posted through the inherited postDelayed, not the handler, so releaseData does not
            // cancel it.
            postDelayed(new FinishAdTask(this), 2 * 1000);
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            SinkLog.w(logTag, "openAppByDefault,value is invalid");
            dataReport(position, "330", false);
            return;
        }
        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            SinkLog.w(logTag, "openAppByDefault,get app fail");
            Toast.makeText(context, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            SinkLog.w(logTag, e);
            dataReport(position, "330", false);
            Toast.makeText(context, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        dataReport(position, "330", true);
        reportMonitor(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - adStartTime);//单位ms
        postDelayed(new FinishAdTask(this), 2 * 1000);
    }

    /**
     * skip_type 0 hides the hint; otherwise it shows btn_text or, if that is empty, the default
     * text for apps (skip_type 1) or for web pages (any other nonzero type, 3 included).
     */
    public void setPressOkTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "setPressOkTextTip,value is invalid");
            return;
        }
        if (adList.get(position).skip_type == 0) {
            pressOkTipView.setVisibility(View.GONE);
            return;
        } else {
            pressOkTipView.setVisibility(View.VISIBLE);
        }
        String btn_text = adList.get(position).btn_text;
        if (adList.get(position).skip_type == SKIP_TYPE_APP) {//跳转应用
            pressOkTipView.setText(TextUtils.isEmpty(btn_text) ? Resource.getString("KEY_press_ok_to_app") : btn_text);
        } else {//跳转H5
            pressOkTipView.setText(TextUtils.isEmpty(btn_text) ? Resource.getString("KEY_press_ok_to_h5") : btn_text);
        }
    }

    /**
     * wm_sw 0 hides the ad label; any other value shows it.
     */
    public void setAdTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "setAdTextTip,value is invalid");
            return;
        }
        if (adList.get(position).wm_sw == 0) {
            adTipView.setVisibility(View.GONE);
            return;
        }
        adTipView.setText(Resource.getString("ad"));
        adTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Lays a full-size web view over the ad with focus and an error listener; while webView is
     * non-null, Back closes it and OK is ignored. A failed setup reports a failed 330 and
     * dismisses the UI session.
     */
    private void openWebView(int position, String url) {
        SinkLog.i(logTag, "openWebView,url " + url);
        try {
            webView = new CommonWebView(context);
            webView.setErrorListener(new WebPageCallback(this, position));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(webView, params);
            webView.loadUrl(url);
            webView.requestFocus();
            UISession.getInstance().show(context);
        } catch (Exception e) {
            SinkLog.w(logTag, e);
            dataReport(position, "330", false);
            UISession.getInstance().dismiss();
        }
    }

    /**
     * super.release runs on every call, but the isReleased guard sends the closing 320 and end
     * monitor for the focused ad only once.
     */
    @Override
    public void release() {
        super.release();
        SinkLog.i(logTag, "release " + isReleased);
        if (isReleased) return;
        isReleased = true;
        // Report errors are logged so release still completes.
        try {
            dataReport(focusIndex, "320", true);
            monitorEndReport(focusIndex);
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
    }

    /**
     * Closing is handed to the session's business entity when there is one; otherwise this
     * releases and tries to finish the context as an Activity, logging the exception when it is
     * not one.
     */
    final void finishAd() {
        if (UISession.getInstance().getBusinessEntity() != null) {
            UISession.getInstance().getBusinessEntity().finallyFinish();
        } else {
            release();
            if (context != null) {
                try {
                    ((Activity) context).finish();//尝试强制关闭外部activity
                    SinkLog.i(logTag, "finishActivity,force close activity");
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
            }
        }
    }

    /**
     * Drops pending start, end and custom messages and empties the shared ad list; from then on
     * every position check fails, so reports, tips and clicks do nothing.
     */
    public void releaseData() {
        SinkLog.i(logTag, "releaseData " + isReleased);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (adList != null) adList.clear();
        if (bottomViews != null) bottomViews.clear();
        if (webView != null) webView = null;
    }

    /**
     * Sends one cloud report for an ad: in this class 310 goes out when an ad gains focus or its
     * first image loads, 320 when it loses focus or on release, and 330 with the result of OK.
     */
    public void dataReport(int position, String action, boolean isSuccess) {
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "dataReport,position is invalid");
            return;
        }
        CloudDataReport.getInstance().onVideoPostADReport(outParameters, adList.get(position), action, isSuccess);
    }

    /**
     * Queues one delayed message 3 for each custom monitor whose mtor_type is 1, delayed by
     * mtor_time seconds. Example: mtor_time 5 at index 2 of ad 1 sends message 3 with arg1 1 and
     * arg2 2 after 5000 ms, and exeMonitorCustomReport then finds that monitor.
     */
    private void startMonitorCustom(int position) {
        if (isReleased) return;
        SinkLog.i(logTag, "startMonitorCustom,position " + position);
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "startMonitorCustom,position is invalid");
            return;
        }
        if (adList.get(position).cust_mtors == null || adList.get(position).cust_mtors.size() <= 0) return;
        int size = adList.get(position).cust_mtors.size();
        for (int i = 0; i < size; ++i) {
            if (adList.get(position).cust_mtors.get(i).mtor_type == MONITOR_TYPE_START) {
                Message msg = Message.obtain();
                msg.what = MONITOR_TYPE_CUSTOM;
                msg.arg1 = position;
                msg.arg2 = i;
                handler.sendMessageDelayed(msg, adList.get(position).cust_mtors.get(i).mtor_time * 1000);
            }
        }
    }

    /**
     * Runs from the handler when a custom delay expires; the play time is measured from
     * adStartTime.
     */
    void exeMonitorCustomReport(int position, int customIndex) {
        SinkLog.i(logTag, "exeMonitorCustomReport,position " + position + " customIndex:" + customIndex);
        reportMonitorAt(position, MONITOR_TYPE_CUSTOM, System.currentTimeMillis() - adStartTime, customIndex);
    }

    /**
     * 上报监播
     */
    private void monitorStartReport(int position) {
        // The start report always sends play time 0; message 1 then stamps adStartTime, and the
        // custom timers are queued after it.
        SinkLog.i(logTag, "monitorStartReport,position " + position);
        reportMonitor(position, MONITOR_TYPE_START, 0);
        handler.sendEmptyMessage(MONITOR_TYPE_START);
        startMonitorCustom(position);
    }

    /**
     * The duration is computed before message 2 clears adStartTime; removing message 3 cancels
     * custom reports not yet fired for any ad.
     */
    private void monitorEndReport(int position) {
        SinkLog.i(logTag, "monitorEndReport,position " + position);
        reportMonitor(position, MONITOR_TYPE_END, System.currentTimeMillis() - adStartTime);
        handler.sendEmptyMessage(MONITOR_TYPE_END);
        handler.removeMessages(MONITOR_TYPE_CUSTOM);
    }

    /**
     * 上报监播
     */
    void reportMonitor(int position, int monitorType, long adPlayTime) {
        reportMonitorAt(position, monitorType, adPlayTime, 0);
    }

    /**
     * 上报监播
     */
    private void reportMonitorAt(int position, int monitorType, long adPlayTime, int customIndex) {
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "monitorReport,position is invalid");
            return;
        }
        // In a normal show repeats are allowed, so going back to an ad sends its start and end
        // URLs again; otherwise each list goes out once per ad.
        if (!isNormalShow && isMonitored(position, monitorType, customIndex)) {//非常规展示时才判断是否已经上报了
            SinkLog.i(logTag, "monitorReport, has monitored");
            return;
        }
        SinkLog.i(logTag, "monitorReport,position:" + position + " monitorType:" + monitorType
                + " adPlayTime:" + adPlayTime + " custIndex:" + customIndex);
        List<String> list = null;
        switch (monitorType) {
            case MONITOR_TYPE_START://开始
                list = adList.get(position).show_st_mtors;
                if (list != null && list.size() > 0) {
                    adList.get(position).isMonitorStart = true;
                }
                break;
            case MONITOR_TYPE_END://结束
                list = adList.get(position).show_en_mtors;
                if (list != null && list.size() > 0) {
                    adList.get(position).isMonitorEnd = true;
                }
                break;
            case MONITOR_TYPE_CUSTOM://自定义
                if (adList.get(position).cust_mtors == null || customIndex < 0 || customIndex >= adList.get(position).cust_mtors.size()) {
                    break;
                }
                list = adList.get(position).cust_mtors.get(customIndex).mtors;
                if (list != null && list.size() > 0) {
                    adList.get(position).cust_mtors.get(customIndex).isMonitorCustom = true;
                }
                break;
            case MONITOR_TYPE_CLICK://点击监播
                list = adList.get(position).click_mtors;
                if (list != null && list.size() > 0) {
                    adList.get(position).isMonitorClick = true;
                }
                break;
        }
        PostADBean.ADBean adBean = adList.get(position);
        AdMonitorReporter.report(list, adPlayTime, adBean != null && adBean.mtor_ua_sw == 1 ? outParameters.userAgent : null);
    }

    /**
     * 是否已经上报过监播
     */
    private boolean isMonitored(int position, int monitorType, int customIndex) {
        if (!checkPosition(position)) {
            SinkLog.w(logTag, "isMonitored,position is invalid");
            return false;
        }
        switch (monitorType) {
            case MONITOR_TYPE_START:
                return adList.get(position).isMonitorStart;
            case MONITOR_TYPE_END:
                return adList.get(position).isMonitorEnd;
            case MONITOR_TYPE_CUSTOM:
                if (adList.get(position).cust_mtors == null || customIndex < 0
                        || customIndex >= adList.get(position).cust_mtors.size()) {
                    return false;
                }
                return adList.get(position).cust_mtors.get(customIndex).isMonitorCustom;
            case MONITOR_TYPE_CLICK:
                return adList.get(position).isMonitorClick;
        }
        return false;
    }

    /**
     * Abstract hooks that each concrete post-ad layout must implement; neither is called from this
     * class.
     */
    protected abstract void releaseSubView();

    protected abstract void initSubView();

}
