/*
 * Shows a full-screen post-roll ad panel on top of a given root layout and lets the viewer act on
 * the ad that has focus. showAD checks the ad list, picks the monitoring mode and calls initView,
 * which attaches this view to the root and adds the title. Subclasses build and draw the banner.
 * initData adds the page indicator and labels, then starts monitoring for ad 0. When focus moves,
 * callers update mFocusIndex and mLastFocusIndex and call setBottomTip. Key events open an H5 page
 * or launch another app, and each step sends statistics and monitor-URL reports. mHandler keeps
 * the show-start time and fires the delayed custom monitors until release or releaseData stops
 * them.
 */
package com.hpplay.sdk.sink.business.ads.controller.videopost;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.VideoPostADMonitor;
import com.hpplay.sdk.sink.business.view.CommonWebView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 点播后贴片广告逻辑
 */
public abstract class BasePostADController extends BaseADController {

     /**
      * Log tag, also given to LBHandler as its name.
      */
     private final String TAG = "VideoPostAD_BasePostADController";

    /**
     * Handler message codes: start records the show timestamp, end clears it, and custom fires one
     * custom monitor, with arg1 as the ad position and arg2 as the custom monitor index.
     */
    private final static int WHAT_START_AD = 1;//开始展示时
    private final static int WHAT_END_AD = 2;//结束时
    private final static int WHAT_CUSTOM_AD = 3;//自定义上报

    /**
     * Values of ADBean.app_open_type that openApp understands. Any other value leaves the intent
     * null, so the open counts as failed and openAppByDefault tries the package launcher instead.
     */
    private final static int APP_OPEN_TYPE_ACTIVITY = 2;
    private final static int APP_OPEN_TYPE_ACTION = 3;
    private final static int APP_OPEN_TYPE_URI = 4;
    private final static int APP_OPEN_TYPE_BROADCAST = 5;
    private final static int APP_OPEN_TYPE_SERVICE = 6;

    /**
     * Monitor kinds passed to monitorReport. Each selects a URL list on the ad and a flag that
     * isMonitored reads when de-duplicating.
     */
    private final static int MONITOR_TYPE_START_AD = 1;
    private final static int MONITOR_TYPE_END_AD = 2;
    private final static int MONITOR_TYPE_CUSTOM_AD = 3;
    private final static int MONITOR_TYPE_CLICK = 4;


    /**
     * Created in initPressKeyTipView; setPressOkTextTip and setAdTextTip dereference them, so that
     * method must run first.
     */
    private TextView mPressKeyTxt;
    private TextView mAdTxt;
    /**
     * Page indicator dots, one per ad. This stays null when there are fewer than two ads, and
     * setBottomTip then does nothing.
     */
    private List<View> mBottomViews;

    /**
     * Index into mDataList of the ad that has focus. It is used by the OK key, by release and by
     * setBottomTip.
     */
    public int mFocusIndex = 0;

    /**
     * Index of the ad that had focus before. Callers set it together with mFocusIndex before
     * calling setBottomTip.
     */
    public int mLastFocusIndex = 0;

    public Context mContext;
    public List<PostADBean.ADBean> mDataList;//广告列表

    /**
     * webView用于打开网页
     */
    public CommonWebView mWebView;
    /**
     * Passed to every statistics report; it also supplies the user agent for monitor requests when
     * an ad asks for it.
     */
    private OutParameters mOutParameters;

    /**
     * Baseline for monitor durations (now minus this). The handler sets it on WHAT_START_AD and
     * resets it to 0 on WHAT_END_AD.
     */
    long mADStartShowTime = 0;//广告实际显示时间
    /**
     * Selected dot is opaque white; the others are white with 0x33 alpha.
     */
    private final static String BOTTOM_TIP_SELECT_BG = "#FFFFFF";
    private final static String BOTTOM_TIP_UNSELECT_BG = "#33FFFFFF";

    /**
     * Layout for the subclass banner: full width less 200 scaled units on each side, 764 units
     * tall, centred. It is only prepared in initView, not attached there.
     */
    public RelativeLayout.LayoutParams pagerLayoutParams;
    /**
     * True unless showAD got time == 2. When true, monitorReport sends every time it is called.
     * When false, each monitor kind is sent at most once per ad (once per custom index for custom
     * monitors).
     */
    private boolean isMonitorReportPer;

    /**
     * Messages posted by the monitor methods are handled here in the order they were posted. The
     * callback always returns false.
     */
    private final LBHandler mHandler = new LBHandler(TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            SinkLog.i(TAG, "handleMessage what:" + msg.what);
            switch (msg.what) {
                // Sets the baseline that later end, custom and click monitors measure from.
                case WHAT_START_AD:
                    //监测上报，点击时间数据记录
                    mADStartShowTime = System.currentTimeMillis();
                    break;
                case WHAT_END_AD:
                    mADStartShowTime = 0;
                    break;
                // Arguments were packed by startMonitorCustom.
                case WHAT_CUSTOM_AD:
                    exeMonitorCustomReport(msg.arg1, msg.arg2);
                    break;
            }
            return false;
        }
    });
    /**
     * Set once by release. Asynchronous image and web callbacks check it and skip UI work and
     * reports after release; startMonitorCustom checks it too.
     */
    public boolean isRelease = false;
    /**
     * Chooses how openApp dispatches its intent: broadcast, service, or startActivity for any
     * other value. Only the broadcast and service cases assign it.
     */
    private int mStartType = 0;

    private final FrameLayout mRootView;

    /**
     * @param context      活动实例
     * @param data         广告数据
     * @param rootView     根布局
     * @param outParameter 投屏基本参数
     */
    public BasePostADController(Context context, List<PostADBean.ADBean> data,
                                FrameLayout rootView, OutParameters outParameter) {
        super(context);
        // The list reference is kept as given, so releaseData later empties the caller's list too.
        this.mContext = context;
        this.mRootView = rootView;
        this.mDataList = data;
        this.mOutParameters = outParameter;
    }

    @Override
    public int getADType() {
        // Fixed type code for this controller.
        return 12;
    }

    @Override
    public boolean canSkipAD() {
        // This ad type cannot be skipped.
        return false;
    }

    public void showAD(String bottomTitle, int time) {
        SinkLog.i(TAG, "showAD");
        // A null or empty list closes the screen at once, without drawing anything.
        if (mDataList == null || mDataList.size() <= 0) {
            SinkLog.w(TAG, "showAD,data is invalid");
            finishActivity();
            return;
        }
        // Example: time 2 turns on de-duplicated monitoring; time 0 or 5 reports on every call.
        if (time == 2) {
            isMonitorReportPer = false;
        } else {
            isMonitorReportPer = true;
        }
        initView(bottomTitle);
    }


    public void initView(String bottomTitle) {
        GradientDrawable mGd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00020F23, 0x000B2244});
        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(mGd);
        } else {
            setBackground(mGd);
        }
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Attaches the controller itself to the root, filling it. Later addView calls add children
        // to the controller.
        mRootView.addView(this, rootLayoutParams);

        TextView textView = new TextView(mContext);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // TextUtils.isEmpty is also true for null, so a missing title falls back to the resource
        // string.
        textView.setText(TextUtils.isEmpty(bottomTitle) ? Resource.getString("KEY_tip_video_post_title") : bottomTitle);
        textLayoutParams.topMargin = Utils.getRelativeWidth(47);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        addView(textView, textLayoutParams);

        //添加banner画面
        pagerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(764));
        // The subclass applies these params when it adds its banner.
        pagerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pagerLayoutParams.leftMargin = Utils.getRelativeWidth(200);
        pagerLayoutParams.rightMargin = Utils.getRelativeWidth(200);

        // Turns off child clipping on every device except the one matched by
        // Feature.isLETVX60Device.
        if (!Feature.isLETVX60Device()) {
            setClipChildren(false);
        }
    }

    public void initData() {
        // Order matters: the label views must exist before setAdTextTip and setPressOkTextTip
        // touch them. monitorStartReport(0) then sends the start monitor, posts the timestamp and
        // schedules custom timers for the first ad.
        initBottomView();
        initPressKeyTipView();
        setAdTextTip(0);
        setPressOkTextTip(0);
        monitorStartReport(0);
    }

    /**
     * 初始化banner视图，由子类实现
     */
    protected abstract void initBannerView();

    /**
     * 绘制banner，由于banner样式不同，绘制也不同
     */
    protected abstract void drawBanner();

    /**
     * 初始化关键的提示信息
     */
    public void initPressKeyTipView() {
        // Hint for the OK-key action, placed at the top right.
        mPressKeyTxt = new TextView(mContext);
        mPressKeyTxt.setPadding(Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16));
        mPressKeyTxt.setBackgroundColor(Color.parseColor("#66000000"));
        mPressKeyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        mPressKeyTxt.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams mBottomTipParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBottomTipParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBottomTipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBottomTipParam.topMargin = Utils.getRelativeWidth(180);
        mBottomTipParam.rightMargin = Utils.getRelativeWidth(230);
        addView(mPressKeyTxt, mBottomTipParam);


        // "ad" watermark label, placed at the top left; setAdTextTip shows or hides it.
        mAdTxt = new TextView(mContext);

        mAdTxt.setPadding(Utils.getRelativeWidth(12), Utils.getRelativeWidth(3), Utils.getRelativeWidth(12), Utils.getRelativeWidth(3));
        mAdTxt.setBackgroundColor(Color.parseColor("#33000000"));
        mAdTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        mAdTxt.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams mAdTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mAdTextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAdTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAdTextParam.topMargin = Utils.getRelativeWidth(180);
        mAdTextParam.leftMargin = Utils.getRelativeWidth(230);
        addView(mAdTxt, mAdTextParam);
    }

    //初始化底部广告栏
    public void initBottomView() {
        // Assumes mDataList is non-null; showAD has already rejected null or empty lists.
        int adCount = mDataList.size();
        //如果不足两个，不显示底部树
        if (adCount < 2) {
            SinkLog.i(TAG, "initBottomView,length is short,not show bottom view");
            return;
        }
        // One dot per ad. Dot 0 starts white because focus starts at index 0.
        mBottomViews = new ArrayList<>();
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams mLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLParams.bottomMargin = Utils.getRelativeWidth(24);
        mLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        for (int i = 0; i < adCount; i++) {
            View view = new View(mContext);
            if (i == 0) {
                view.setBackgroundColor(Color.parseColor(BOTTOM_TIP_SELECT_BG));
            } else {
                view.setBackgroundColor(Color.parseColor(BOTTOM_TIP_UNSELECT_BG));
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(Utils.getRelativeWidth(48), Utils.getRelativeWidth(12));
            // The right margin spaces the dots apart; the last dot also carries it.
            layoutParams.rightMargin = Utils.getRelativeWidth(24);
            mLinearLayout.addView(view, layoutParams);
            mBottomViews.add(view);
        }
        addView(mLinearLayout, mLParams);
    }

    /**
     * 重新加载图片
     *
     * @param url      图片地址
     * @param imageView 对应显示的控件
     * @param index    图片索引
     */
    public void loadImageAgain(String url, final ImageView imageView, final int index) {
        // Empty or null URL, or a null view, means no load.
        if (TextUtils.isEmpty(url) || imageView == null) {
            SinkLog.w(TAG, "loadImageAgain,value is invalid");
            return;
        }
        // The callback runs after the asynchronous load, possibly after release, so both branches
        // check isRelease first.
        ImageProxy.with(mContext).load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                //释放以后不用操作页面
                if (isRelease) {
                    return;
                }
                // Only ad 0 reports its load result here. Other ads get their "310" report from
                // setBottomTip when they gain focus.
                if (index == 0) {
                    SinkLog.i(TAG, "loadImageAgain,second load ad ok");
                    dataReport(index, "310", true);
                }
            }

            @Override
            public void onError() {
                //释放以后不用操作页面
                if (isRelease) {
                    return;
                }
                SinkLog.i(TAG, "loadImageAgain,second load ad error, position " + index);
                // On failure the bundled placeholder image replaces the ad picture.
                ImageProxy.with(mContext).load(Resource.getImagePath("video_post_load_fail")).noFade().into(imageView);
                if (index == 0) {
                    dataReport(index, "310", false);
                }
            }
        });
    }

    /**
     * banner页面选中改变，更新底部标记样式
     */
    public void setBottomTip() {
        // Example: focus moving from 0 to 1. Dot 1 turns white and dot 0 dims; "310" is reported
        // for ad 1 and "320" for ad 0. The end monitor for ad 0 runs before the start monitor for
        // ad 1. That order cancels ad 0's pending custom timers and posts WHAT_END_AD before
        // WHAT_START_AD, so the baseline ends up set for ad 1.
        SinkLog.i(TAG, "setBottomTip,mFocusIndex: " + mFocusIndex + " ,mLastFocusIndex: " + mLastFocusIndex);
        if (mBottomViews == null) {
            SinkLog.i(TAG, "setBottomTip,mBottomViews is null");
            return;
        }
        if (!checkPosition(mFocusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value is invalid");
            return;
        }
        if (!checkPosition(mLastFocusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value1 is invalid");
            return;
        }
        mBottomViews.get(mFocusIndex).setBackgroundColor(Color.parseColor(BOTTOM_TIP_SELECT_BG));
        mBottomViews.get(mLastFocusIndex).setBackgroundColor(Color.parseColor(BOTTOM_TIP_UNSELECT_BG));
        dataReport(mFocusIndex, "310", true);
        dataReport(mLastFocusIndex, "320", true);
        monitorEndReport(mLastFocusIndex);
        monitorStartReport(mFocusIndex);

    }

    /**
     * While no web page is open, ACTION_DOWN of DPAD left or right returns true before any other
     * handling.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && mWebView == null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        SinkLog.i(TAG, "handleKeyEvent," + event.getKeyCode());
        // The other actions fire on key up. Back closes an open web page first, or else closes the
        // screen. OK clicks the focused ad only when no page is open, but returns true either way.
        // Any other key returns false.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //处理返回键，正常打开关闭网页
                SinkLog.i(TAG, "handleKeyEvent,press back");
                if (mWebView != null) {
                    removeView(mWebView);
                    mWebView = null;
                    return true;
                }
                finishActivity();
                return true;
            } else if (Utils.isCenterKey(event)) {
                if (mWebView == null) {
                    onClickItem(mFocusIndex);
                }
                return true;
            }
        }
        return false;
    }

    //监听广告被点击后的操作
    private void onClickItem(final int position) {
        // skip_type 2 opens the H5 URL, 0 does nothing, and any other value launches an app.
        SinkLog.i(TAG, "onClickItem,position " + position);
        if (!checkPosition(position)) {
            //位置值异常，不再做其他操作
            SinkLog.w(TAG, "onClickItem,no work");
            return;
        }
        PostADBean.ADBean ad = mDataList.get(position);
        if (ad.skip_type == 2) {
            //打开网页跳转H5
            if (TextUtils.isEmpty(ad.h5_url)) {
                SinkLog.w(TAG, "onClickItem, value is invalid");
                //上报
                dataReport(position, "330", false);
                return;
            }
            openWebView(position, ad.h5_url);
        } else if (ad.skip_type == 0) {
            //静态广告无需跳转app或者h5，直接忽略
        } else {
            //打开app跳转应用
            openApp(position, ad);
        }

    }

    /**
     * Returns false for a null list or an index outside 0..size-1. Example: with 3 ads, only 0, 1
     * and 2 pass.
     */
    public boolean checkPosition(int position) {
        if (mDataList == null || !(position >= 0 && position < mDataList.size())) {
            SinkLog.w(TAG, "checkPosition,position is invalid");
            return false;
        }
        return true;
    }

    //构造intent需要数据
    private void openApp(int position, PostADBean.ADBean ad) {
        if (ad == null) {
            SinkLog.w(TAG, "openApp,value is invalid");
            return;
        }
        SinkLog.i(TAG, "openApp,app open type : " + ad.app_open_type + " app open info: " + ad.app_open);
        boolean isOpenAppSuccess = false;
        Intent intent = null;
        try {
            // The switch builds the intent from app_open; broadcast and service also set
            // mStartType, which chooses the dispatch call below.
            int appOpenType = ad.app_open_type;
            String appOpenInfo = ad.app_open;
            String appParamInfo = ad.app_params;
            switch (appOpenType) {
                case APP_OPEN_TYPE_ACTIVITY:
                    // Explicit component: package from app_pkg, class name from app_open.
                    ComponentName comp = new ComponentName(ad.app_pkg, appOpenInfo);
                    intent = new Intent();
                    intent.setComponent(comp);
                    break;
                case APP_OPEN_TYPE_ACTION:
                    // app_open is used as the action string.
                    intent = new Intent(appOpenInfo);
                    break;
                case APP_OPEN_TYPE_URI:
                    // Defaults to ACTION_VIEW, replaced by a non-empty "action" from the app_ext
                    // JSON. A parse error keeps ACTION_VIEW.
                    String action = Intent.ACTION_VIEW;
                    String ext = ad.app_ext;
                    if (!TextUtils.isEmpty(ext)) {
                        try {
                            JsonObjectWrapper tempObj = new JsonObjectWrapper(ext);
                            String actionT = tempObj.optString("action");
                            if (!TextUtils.isEmpty(actionT)) {
                                action = actionT;
                            }
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                    intent = new Intent(action);
                    // A null app_open throws here and reaches the outer catch, which leads to the
                    // package fallback. For the tenvideo2 scheme, package and action are set
                    // explicitly, overriding the action chosen above.
                    if (appOpenInfo.startsWith("tenvideo2://")) {
                        //如果跳转腾讯视频，需要配置规则
                        intent.setPackage(ad.app_pkg);
                        intent.setAction("com.tencent.qqlivetv.open");
                    }
                    intent.setData(Uri.parse(appOpenInfo));
                    break;
                case APP_OPEN_TYPE_BROADCAST:
                    mStartType = APP_OPEN_TYPE_BROADCAST;
                    intent = new Intent(appOpenInfo);
                    break;
                case APP_OPEN_TYPE_SERVICE:
                    mStartType = APP_OPEN_TYPE_SERVICE;
                    intent = new Intent(appOpenInfo);
                    intent.setPackage(ad.app_pkg);
                    break;
            }
            // A null intent (unknown open type) leaves isOpenAppSuccess false.
            if (intent != null) {
                if (!TextUtils.isEmpty(appParamInfo)) {
                    // app_params must be a JSON object. Each value is cast to String, so a number
                    // or nested object throws ClassCastException, which is caught below and
                    // counted as a failed open.
                    JSONObject paramObj = new JSONObject(appParamInfo);
                    SinkLog.i(TAG, "param json: " + paramObj.toString());
                    Iterator<String> paramKey = paramObj.keys();
                    if (paramKey != null) {
                        Bundle bundle = new Bundle();
                        boolean isConfig = false;
                        while (paramKey.hasNext()) {
                            String key = paramKey.next();
                            // For that one package the values go into a Bundle as CharSequence and
                            // are attached in one putExtras call; for any other package each value
                            // is added directly as a String extra.
                            if (!TextUtils.isEmpty(ad.app_pkg) && ad.app_pkg.equals("com.huanwang.activityapi")) {
                                bundle.putCharSequence(key, (String) paramObj.get(key));
                                isConfig = true;
                            } else {
                                intent.putExtra(key, (String) paramObj.get(key));
                            }
                        }
                        if (isConfig) {
                            intent.putExtras(bundle);
                        }
                    }
                }
                // NEW_TASK is required when starting an activity from a non-Activity context. It
                // is added before every dispatch mode.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switch (mStartType) {
                    case APP_OPEN_TYPE_BROADCAST:
                        // Lets the broadcast reach apps that are in the stopped state.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        mContext.sendBroadcast(intent);
                        break;
                    case APP_OPEN_TYPE_SERVICE:
                        // SDK above 25 means API 26 or later, where startForegroundService exists.
                        if (Build.VERSION.SDK_INT > 25) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                        break;
                    default:
                        mContext.startActivity(intent);
                        break;
                }
                // Success means only that the dispatch call did not throw; it does not confirm
                // that anything handled the intent.
                isOpenAppSuccess = true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Always called: it either reports success or tries the launcher fallback.
        openAppByDefault(position, ad.app_pkg, isOpenAppSuccess);
    }

    /**
     * 按照pkg打开app，需要app是安卓的，不能跨平台
     *
     * @param packageName app包名
     */
    private void openAppByDefault(int position, String packageName, boolean isOpenAppSuccess) {
        SinkLog.i(TAG, "openAppByDefault,packageName: " + packageName + " isOpenAppSuccess:" + isOpenAppSuccess);
        // The fallback runs only when the typed open failed.
        if (!isOpenAppSuccess) {
            if (TextUtils.isEmpty(packageName)) {
                SinkLog.w(TAG, "openAppByDefault,value is invalid");
                //上报
                dataReport(position, "330", false);
                return;
            }
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; that path shows a toast and returns without a "330" report.
            Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                //未安装app,进行提示
                SinkLog.w(TAG, "openAppByDefault,get app fail");
                Toast.makeText(mContext, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launchIntent);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                //上报
                dataReport(position, "330", false);
                Toast.makeText(mContext, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //上报
        dataReport(position, "330", true);
        // Both the typed open and the fallback reach here on success: report "330" success and the
        // click monitor with the time since the ad started showing.
        monitorReport(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - mADStartShowTime);

        //唤起app后，关闭广告
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "close video post ad,after open app");
                finishActivity();
            }
        }, 2000);
    }

    /**
     * 如果是app，提示确认打开
     */
    public void setPressOkTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setPressOkTextTip,value is invalid");
            return;
        }
        // skip_type 0 hides the hint. 1 shows the app hint, and any other value shows the H5 hint;
        // a non-empty btn_text replaces either default.
        if (mDataList.get(position).skip_type == 0) {
            mPressKeyTxt.setVisibility(View.GONE);
            return;
        }
        mPressKeyTxt.setVisibility(View.VISIBLE);
        String btnText = mDataList.get(position).btn_text;
        if (mDataList.get(position).skip_type == 1) {
            mPressKeyTxt.setText(TextUtils.isEmpty(btnText) ? Resource.getString("KEY_press_ok_to_app") : btnText);
        } else {
            mPressKeyTxt.setText(TextUtils.isEmpty(btnText) ? Resource.getString("KEY_press_ok_to_h5") : btnText);
        }

    }


    /**
     * 广告提示
     *
     * @param position 当前位置
     */
    public void setAdTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setAdTextTip,value is invalid");
            return;
        }
        // wm_sw 0 hides the watermark; any other value shows it.
        if (mDataList.get(position).wm_sw == 0) {
            mAdTxt.setVisibility(View.GONE);
            return;
        }
        mAdTxt.setText(Resource.getString("ad"));
        mAdTxt.setVisibility(View.VISIBLE);
    }


    /**
     * 打开网页跳转H5
     *
     * @param position 当前选中位置
     * @param url      地址
     */
    private void openWebView(final int position, String url) {
        SinkLog.i(TAG, "openWebView,url " + url);
        try {
            // mWebView is assigned before loading so handleKeyEvent treats the page as open; Back
            // removes it. Both load callbacks dismiss the loading dialog before checking
            // isRelease.
            mWebView = new CommonWebView(mContext);
            mWebView.setOnLoadListener(new CommonWebView.LoadListener() {

                @Override
                public void onProgressChanged(WebView webView, int i) {
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Page finished counts as a successful click: report "330" true and the click
                    // monitor.
                    UILife.getInstance().dismiss();
                    //释放以后不用操作页面
                    if (isRelease) {
                        return;
                    }
                    //上报
                    dataReport(position, "330", true);
                    monitorReport(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - mADStartShowTime);
                }

                @Override
                public void onReceivedError() {
                    // Load error counts as a failed click.
                    UILife.getInstance().dismiss();
                    //释放以后不用操作页面
                    if (isRelease) {
                        return;
                    }
                    //上报
                    dataReport(position, "330", false);
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mWebView, layoutParams);
            mWebView.loadUrl(url);
            mWebView.requestFocus();
            //显示loading对话框
            UILife.getInstance().show(mContext);
        } catch (Exception e) {
            // Any exception while creating or loading is reported as a failed click and closes the
            // loading dialog.
            SinkLog.w(TAG, e);
            //上报
            dataReport(position, "330", false);
            UILife.getInstance().dismiss();
        }
    }

    //释放，不可重复调用
    @Override
    public void release() {
        // super.release runs on every call; the isRelease guard only stops the final reports from
        // being sent twice.
        super.release();
        SinkLog.i(TAG, "release " + isRelease);
        if (isRelease) {
            return;
        }
        isRelease = true;
        try {
            // Sends the leave report ("320") and the end monitor for the ad that has focus at
            // close time.
            dataReport(mFocusIndex, "320", true);
            monitorEndReport(mFocusIndex);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    //activity关闭逻辑
    final void finishActivity() {
        // With a UI entry, closing is handed to it. Otherwise the controller releases itself and
        // finishes mContext as an Activity; a ClassCastException from a non-Activity context is
        // caught and logged.
        if (UILife.getInstance().getUIEntry() != null) {
            UILife.getInstance().getUIEntry().finallyFinish();
        } else {
            //直接关闭activity，无需postDelay
            release();
            if (mContext == null) {
                return;
            }
            try {
                ((Activity) mContext).finish();
                SinkLog.i(TAG, "finishActivity,force close activity");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    //释放集合，可重复调用
    public void releaseData() {
        SinkLog.i(TAG, "releaseData " + isRelease);
        // Cancels pending start, end and custom-timer messages. Clearing the shared list makes
        // checkPosition fail for every index, so later reports are dropped.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDataList != null) {
            mDataList.clear();
        }
        if (mBottomViews != null) {
            mBottomViews.clear();
        }
        // Only drops the reference; the web view is not removed from the layout.
        if (mWebView != null) {
            mWebView = null;
        }
    }

    /**
     * @param position   页面显示
     * @param reportType 上报点击类型
     * @param status     是否成功
     */
    public void dataReport(int position, String reportType, boolean status) {
        // Report codes as used here: "310" on image load or gaining focus, "320" on losing focus
        // or release, "330" for the click or open outcome.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "dataReport,position is invalid");
            return;
        }
        //统计上报
        SinkDataReport.getInstance().onVideoPostADReport(mOutParameters, mDataList.get(position), reportType, status);
    }


    /*****************************************监测上报******************************************************************/
    private void startMonitorCustom(int position) {
        // No new timers after release.
        if (isRelease) {
            return;
        }
        SinkLog.i(TAG, "startMonitorCustom,position " + position);
        //自定义监测，开始倒计时
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "startMonitorCustom,position is invalid");
            return;
        }
        // An ad without custom monitors schedules nothing.
        if (mDataList.get(position).cust_mtors == null || mDataList.get(position).cust_mtors.size() <= 0) {
            return;
        }
        //判断出了监测结束和监测开始的监测类型
        int customLength = mDataList.get(position).cust_mtors.size();
        // Only entries with mtor_type 1 get a timer, delayed by mtor_time seconds. Example:
        // mtor_time 5 at index 2 posts WHAT_CUSTOM_AD after 5000 ms with arg1 = position and arg2
        // = 2.
        for (int i = 0; i < customLength; i++) {
            if (mDataList.get(position).cust_mtors.get(i).mtor_type == 1) {
                Message customMsg = Message.obtain();
                customMsg.what = WHAT_CUSTOM_AD;
                customMsg.arg1 = position;
                customMsg.arg2 = i;
                mHandler.sendMessageDelayed(customMsg, mDataList.get(position).cust_mtors.get(i).mtor_time * 1000);
            }
        }
    }

    /**
     * 单独执行自定义监测上报
     *
     * @param position    当前选中的对象位置
     * @param customIndex 当前自定义监测的对象位置
     */
    final void exeMonitorCustomReport(int position, int customIndex) {
        // The duration is measured from the baseline set by WHAT_START_AD.
        SinkLog.i(TAG, "exeMonitorCustomReport,position " + position + " customIndex:" + customIndex);
        monitorReport(position, MONITOR_TYPE_CUSTOM_AD
                , System.currentTimeMillis() - mADStartShowTime, customIndex);
    }

    /**
     * 开始监测
     *
     * @param position 页面显示位置
     */
    private void monitorStartReport(int position) {
        SinkLog.i(TAG, "monitorStartReport,position " + position);
        // The start monitor always reports a duration of 0. The baseline is set only when
        // WHAT_START_AD is handled afterwards.
        monitorReport(position, MONITOR_TYPE_START_AD, 0);
        mHandler.sendEmptyMessage(WHAT_START_AD);
        //自定义监测，开始倒计时
        startMonitorCustom(position);
    }

    /**
     * 结束监测
     *
     * @param position 页面显示位置
     */
    private void monitorEndReport(int position) {
        SinkLog.i(TAG, "monitorEndReport,position " + position);
        // The duration is computed before WHAT_END_AD resets the baseline to 0.
        monitorReport(position, MONITOR_TYPE_END_AD
                , System.currentTimeMillis() - mADStartShowTime);
        mHandler.sendEmptyMessage(WHAT_END_AD);
        // Removes every pending custom timer, whichever ad scheduled it.
        mHandler.removeMessages(WHAT_CUSTOM_AD);//移除自定义监测
    }

    /**
     * @param position    页面显示位置
     * @param monitorType 对应监测类型
     * @param monitorTime 监测时长
     */
    final void monitorReport(int position, int monitorType, long monitorTime) {
        // Non-custom kinds pass index 0, which only the custom branch reads.
        monitorReport(position, monitorType, monitorTime, 0);
    }

    private void monitorReport(int position, int monitorType, long monitorTime, int customIndex) {
        List<String> mMonitors = null;
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "monitorReport,position is invalid");
            return;
        }
        //常规来源，非常规来源，不再进行去重
        if (!isMonitorReportPer && isMonitored(position, monitorType, customIndex)) {
            SinkLog.i(TAG, "monitorReport, has monitored");
            return;
        }
        SinkLog.i(TAG, "monitorReport," + "position:" + position + " monitorType:" + monitorType + " adPlayTime:" + monitorTime + " custIndex:" + customIndex);

        switch (monitorType) {
            case MONITOR_TYPE_START_AD:
                //广告开始展示监测上报
                mMonitors = mDataList.get(position).show_st_mtors;
                if (mMonitors != null && mMonitors.size() > 0) {
                    mDataList.get(position).isMonitorStart = true;
                }
                break;
            case MONITOR_TYPE_END_AD:
                //广告结束展示监测上报
                mMonitors = mDataList.get(position).show_en_mtors;
                if (mMonitors != null && mMonitors.size() > 0) {
                    mDataList.get(position).isMonitorEnd = true;
                }

                break;
            case MONITOR_TYPE_CUSTOM_AD:
                //终端配置的自定义上报
                if (mDataList.get(position).cust_mtors != null && customIndex >= 0 && customIndex < mDataList.get(position).cust_mtors.size()) {
                    mMonitors = mDataList.get(position).cust_mtors.get(customIndex).mtors;
                    if (mMonitors != null && mMonitors.size() > 0) {
                        mDataList.get(position).cust_mtors.get(customIndex).isMonitorCustom = true;
                    }
                }
                break;
            case MONITOR_TYPE_CLICK:
                //广告点击时监测上报
                mMonitors = mDataList.get(position).click_mtors;
                if (mMonitors != null && mMonitors.size() > 0) {
                    mDataList.get(position).isMonitorClick = true;
                }
        }
        PostADBean.ADBean mAD = mDataList.get(position);
        // The user agent is sent only when the ad's mtor_ua_sw is 1; otherwise null is passed.
        VideoPostADMonitor.monitorReport(mMonitors, monitorTime, mAD != null && mAD.mtor_ua_sw == 1 ? mOutParameters.userAgent : null);
    }

    /**
     * 判断对应位置的监测类型是否已上报
     *
     * @param position    广告位置
     * @param monitorType 监测类型
     * @return true 已上报
     */
    private boolean isMonitored(int position, int monitorType, int custIndex) {
        // An invalid position, or an unknown monitor type, counts as not yet reported.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "isMonitored,position is invalid");
            return false;
        }
        boolean isMonitored = false;
        switch (monitorType) {
            case MONITOR_TYPE_START_AD:
                isMonitored = mDataList.get(position).isMonitorStart;
                break;
            case MONITOR_TYPE_END_AD:
                isMonitored = mDataList.get(position).isMonitorEnd;
                break;
            case MONITOR_TYPE_CUSTOM_AD:
                //终端配置的自定义上报
                if (mDataList.get(position).cust_mtors != null && custIndex >= 0 && custIndex < mDataList.get(position).cust_mtors.size()) {
                    isMonitored = mDataList.get(position).cust_mtors.get(custIndex).isMonitorCustom;
                }
                break;
            case MONITOR_TYPE_CLICK:
                isMonitored = mDataList.get(position).isMonitorClick;
                break;
        }
        return isMonitored;
    }
}
