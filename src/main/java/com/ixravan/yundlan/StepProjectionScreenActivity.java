/*
 * Shows the step-by-step casting screen: it picks a layout from the screen type, fills in Wi-Fi
 * and device details, and starts the helper's casting server, first bringing up a hotspot where
 * the mode needs one. Once the helper reports a QR URL through onDirectionQRReady, the code
 * renders a rounded QR image, starts a per-second expiry countdown and requests a short URL to
 * display. Incoming authentication broadcasts open one confirmation dialog per MAC. All dialogs
 * share a single one-second tick on the Handler, and an answer goes back as a package-scoped
 * broadcast. onDestroy stops the server, unregisters the receiver and drops all pending Handler
 * messages.
 */
package com.ixravan.yundlan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.permissionx.guolindev.PermissionX;
import com.ixravan.BaseHomeActivity;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.ConfirmationDialogBean;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.lelink.LelinkUtils;
import com.ixravan.yundlan.utils.AppUtils;
import com.ixravan.yundlan.utils.QRUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ixravan.yundlan.utils.WifiApUtils;
import com.ixravan.yundlan.views.ImageTextSpan;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 无线投屏、扫码投屏界面
 */
public class StepProjectionScreenActivity extends BaseHomeActivity implements ILelinkDirectionListener {

    private static final String TAG = "StepProjectionScreen";
    // 1: 无线, 2: 扫码, 其他: wifi四合一
    private int mode = 2;
    /**
     * Screen configuration read from the launching Intent; when it is null, onCreate stops before
     * setupUI, so no receiver, helper or server is ever set up.
     */
    private ProjectionScreen dataBean;
    private WifiManager wifiManager;
    private TextView tvWifiName, tvWifiPwd, tvDeviceName;
    private TextView tvWxScan;
    private ImageView ivQRCode;
    private ImageView ivBg;

    private ILelinkHelper mHelper;
    private String redirectUrl;
    private String errorUrl;
    private TextView mTvProjectionUrl;
    private TextView mTvCountdown;
    private TextView mTvVideoStepZh;
    private TextView mTvVideoStepEn;
    private TextView mIphoneStepZh;
    private TextView mAndroidStepZh;
    private TextView mIphoneStepEn;
    private TextView mAndroidStepEn;
    private TextView mTvVersion;
    /**
     * Selects the layout and QR size: 3 uses the first step layout with the smaller QR, and any
     * other value uses the second layout, which also shows the app version.
     */
    private int mScreenType = 3;
    /**
     * Number of seconds a connection confirmation dialog stays open before it closes itself
     * unanswered.
     */
    private final int CONFIRMATION_MAX_SHOW_TIME = 30;

    /**
     * Open confirmation dialogs keyed by the requesting device's MAC, so a repeated request from
     * the same MAC does not open a second dialog.
     */
    private HashMap<String, ConfirmationDialogBean> mConfirmationDialogList = new HashMap<>();

    /**
     * Set only after registerReceiver runs in setupUI, so onDestroy does not unregister a receiver
     * that was never registered when dataBean was missing.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Handles two actions: a hotspot status report, which starts the casting server once the
     * hotspot is on, and an authentication request, which opens a confirmation dialog for the MAC
     * carried in the Intent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action=" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ConstantValue.ACTION_WIFI_AP_STATUS)) {
                // 接收广播
                boolean mIsOpen = intent.getBooleanExtra(ConstantValue.WIFI_AP_STATUS, false);
                Log.i(TAG, "onReceive: 接收到广播，wifi热点是否开启=" + mIsOpen);
                // A report that the hotspot is off is only logged, and the server is not stopped.
                if (mIsOpen) {
                    if (mHelper != null && dataBean != null) {
                        Log.i(TAG, "onReceive: 接收到广播，wifi热点已开启，启动投屏服务。");
                        if (mHelper != null) {
                            mHelper.startServer(dataBean.name, dataBean.preemptModel, dataBean.netType);
                        }
                    } else {
                        Log.i(TAG, "onReceive: LelinkHelper is " + mHelper + ", ProjectionScreen=" + dataBean);
                    }
                }
            } else if (ConstantValue.ACTION_PROJECTION_AUTHENTICATION.equals(action)) {
                // 需要授权
                Log.i(TAG, "收到心跳消息");
                // showDialog ignores a MAC that already has an open dialog, so repeated heartbeat
                // broadcasts do not stack dialogs.
                showDialog(intent.getStringExtra(ConstantValue.MAC));
            }
        }
    };
    /**
     * One Handler drives both the QR expiry countdown and the shared confirmation countdown;
     * onDestroy nulls it, and every later use checks for null.
     */
    private Handler mHandle = new StepHandler(this);
    private final int WHAT_QR_COUNT_DOWN = 0x00;
    private final int WHAT_CONFIRMATION = 0x01;
    /**
     * Seconds elapsed in the current QR validity period, compared against
     * dataBean.expiration_time.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen type has to be known before setContentView, because it picks which layout is
        // inflated.
        dataBean = getIntent().getParcelableExtra("dataBean");
        if (dataBean != null) {
            mScreenType = dataBean.screen_type;
        }
        if (mScreenType == 3) {
            setContentView(R.layout.activity_projection_screen_step);
        } else {
            setContentView(R.layout.activity_projection_screen_step2);
            mTvVersion = findViewById(R.id.tv_app_version);
            mTvVersion.setText(AppUtils.getAppVersionName());
        }
        ivBg = findViewById(R.id.iv_bg);
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvWifiPwd = findViewById(R.id.tv_wifi_pwd);
        tvDeviceName = findViewById(R.id.tv_device_name);
        ivQRCode = findViewById(R.id.iv_qr_code);
        mTvVideoStepZh = findViewById(R.id.tv_video_projection_step_fourth_zh);
        mTvVideoStepEn = findViewById(R.id.tv_video_projection_step_fourth_en);
        mIphoneStepZh = findViewById(R.id.tv_iphone_projection_step_third_zh);
        mIphoneStepEn = findViewById(R.id.tv_iphone_projection_step_third_en);
        mAndroidStepZh = findViewById(R.id.tv_android_projection_step_third_zh);
        mAndroidStepEn = findViewById(R.id.tv_android_projection_step_third_en);
        mTvProjectionUrl = findViewById(R.id.tv_projection_url);
        mTvCountdown = findViewById(R.id.tv_scan_countdown);
        // Read after the views are bound; setupUI branches on this value to decide how the hotspot
        // and server are started.
        mode = getIntent().getIntExtra("mode", 2);
        if (dataBean == null) {
            ToastUtils.showLong("获取数据为空！");
            return;
        }
        // Raises the QR validity to at least 300 seconds, so a value of 120 becomes 300 while 600
        // is kept as is.
        if (dataBean.expiration_time < 300) {
            dataBean.expiration_time = 300;
        }
        setupUI();
    }

    private void setupUI() {
        setupImageText();
        Log.i(TAG, "setupUI: 背景图片地址=" + dataBean.background_img);
        if (!TextUtils.isEmpty(dataBean.background_img)) {
            Glide.with(this).load(dataBean.background_img).into(ivBg);
        }
        // Set to true for every auth_type other than 1.
        mNeedSwitchModel = dataBean.auth_type != 1;

        tvWifiName.setText(dataBean.wifi_name);
        tvWifiPwd.setText(dataBean.wifi_password);
        tvDeviceName.setText(dataBean.name);

        if (dataBean.loop_img != null) {
            initBanner(dataBean.loop_img);
        } else {
            Log.w(TAG, "setupUI: dataBean.loop_img is null");
        }

        // Both URLs end with the device serial, and initProjectionData passes them to the helper
        // as its custom setting.
        redirectUrl = "http://cast.vendor.example:8183/index/success.html?" + dataBean.sn;
        errorUrl = "http://cast.vendor.example:8183/index/error.html?" + dataBean.sn;
        Log.i(TAG, "onCreate: redirectUrl=" + redirectUrl + ", errorUrl=" + errorUrl);
        // Must run before the mode branches below, because they call startServer on the mHelper
        // that this creates.
        initProjectionData();

        // The authentication action is always listened for; the hotspot status action is added
        // only in mode 1.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.ACTION_PROJECTION_AUTHENTICATION);

        // Mode 1 runs the phone's own hotspot, mode 2 starts the server directly, and any other
        // mode asks an external hotspot via broadcast.
        if (mode == 1) {
            requestNeedPermissions();
            // 需要监听wifi的情况
            if (mReceiver != null) {
                Log.i(TAG, "onCreate: 注册监听wifi热点开启状态的广播。");
                intentFilter.addAction(ConstantValue.ACTION_WIFI_AP_STATUS);
            }

            // wifi无线适配
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.w(TAG, "onCreate: get wifiManager is null");
            } else {
                // The permission is checked right away, so a grant coming from the asynchronous
                // request started above does not affect this check.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // With the hotspot off, the server is not started here; it starts when the
                    // receiver gets a hotspot status broadcast that reports it open.
                    if (!WifiApUtils.isWifiApEnabled(wifiManager)) {
                        // wifi热点未开启
                        Log.i(TAG, "onCreate: 当前wifi热点没有开启，去开启wifi热点。");
                        WifiApUtils.setWifiHotspot(dataBean.wifi_name, dataBean.wifi_password, wifiManager);
                    } else {
                        // wifi热点已开启
                        Log.i(TAG, "onCreate: wifi热点已经开启了，直接启动投屏服务。");
                        // The hotspot settings are applied even when the hotspot is already on,
                        // and the server then starts at once because no status broadcast will
                        // follow.
                        WifiApUtils.setWifiHotspot(dataBean.wifi_name, dataBean.wifi_password, wifiManager);
                        if (mHelper != null) {
                            mHelper.startServer(dataBean.name, dataBean.preemptModel, dataBean.netType);
                        }
                    }
                } else {
                    ToastUtils.showLong("需要开启wifi权限以自动打开wifi热点！");
                }
            }

        } else if (mode == 2) { // 启动投屏服务
            // For any mode other than 3, initProjectionData does not start the server, so this
            // call is the only start in mode 2.
            if (mHelper != null) {
                mHelper.startServer(dataBean.name, dataBean.preemptModel, dataBean.netType);
            }
        } else {
            // 四合一盒子，启动wifi热点
            Log.i(TAG, "onCreate: 四合一盒子，发送广播开启wifi热点。");
            // For modes other than 1 and 2, the hotspot is requested by broadcast with the
            // configured name and password; onDestroy sends the matching off broadcast for mode 3.
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.on");
            intent.putExtra("status", "on");
            intent.putExtra("name", dataBean.wifi_name);
            intent.putExtra("pwd", dataBean.wifi_password);
            intent.putExtra("mode", "WPA2-PSK");
            sendBroadcast(intent);
        }

        // Registered after the branch so the filter already holds every action the mode needs.
        registerReceiver(mReceiver, intentFilter);
        mReceiverRegistered = true;
    }

    /**
     * 设置带图片的文本
     */
    private void setupImageText() {
        // An ImageTextSpan replaces one character with an icon: in "3.找到   图标", index 5 is the
        // middle of the three spaces, so the icon sits between them.
        SpannableStringBuilder video = new SpannableStringBuilder("3.找到   图标");
        ImageTextSpan videoImageTextSpan = new ImageTextSpan(this, R.drawable.ic_video_projection);
        video.setSpan(videoImageTextSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvVideoStepZh.setText(video);

        SpannableStringBuilder videoEn = new SpannableStringBuilder("3. Find the   icon");
        ImageTextSpan videoImageTextSpanEn = new ImageTextSpan(this, R.drawable.ic_video_projection);
        // In "3. Find the   icon", index 12 is the middle space of the three after "the", which
        // gives the same placement as the Chinese text.
        videoEn.setSpan(videoImageTextSpanEn, 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvVideoStepEn.setText(videoEn);
        // The iPhone and Android step views exist only in the layout for screen type 3.
        if (mScreenType == 3) {
            ImageTextSpan iPhoneImageTextSpan = new ImageTextSpan(this, R.drawable.ic_iphone_projection);
            video.setSpan(iPhoneImageTextSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mIphoneStepZh.setText(video);

            ImageTextSpan androidImageTextSpan = new ImageTextSpan(this, R.drawable.ic_android_projection);
            video.setSpan(androidImageTextSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAndroidStepZh.setText(video);

            ImageTextSpan iPhoneImageTextSpanEn = new ImageTextSpan(this, R.drawable.ic_iphone_projection);
            videoEn.setSpan(iPhoneImageTextSpanEn, 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mIphoneStepEn.setText(videoEn);

            ImageTextSpan androidImageTextSpanEn = new ImageTextSpan(this, R.drawable.ic_android_projection);
            videoEn.setSpan(androidImageTextSpanEn, 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAndroidStepEn.setText(videoEn);
        }
    }

    private void initProjectionData() {
        Log.i(TAG, "initProjectionData: ");
        // The helper instance depends on auth_type; if it comes back null, no listener is set and
        // no server is started anywhere on this screen.
        mHelper = LelinkUtils.getInstance(this, dataBean.auth_type);
        if (mHelper != null) {
            // Both branches apply the same custom setting and listener; only mode 3 also schedules
            // a server start.
            if (mode != 3) {
                mHelper.setCustomSetting(redirectUrl, errorUrl);
                mHelper.setDirectionListener(this);
            } else {
                mHelper.setCustomSetting(redirectUrl, errorUrl);
                mHelper.setDirectionListener(this);
                // In mode 3 the server starts 10 seconds later; this Runnable is also removed by
                // removeCallbacksAndMessages in onDestroy.
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.startServer(dataBean.name, dataBean.preemptModel, dataBean.netType);
                    }
                }, 10000);
            }
        }
    }

    /**
     * Builds a dialog for one MAC, stores it in the map, and starts the shared one-second tick
     * unless one is already pending.
     */
    private void showDialog(final String mac) {
        if (mConfirmationDialogList.containsKey(mac)) {
            Log.i(TAG, "showDialog: 该" + mac + "已弹窗");
            return;
        }
        final ConfirmationDialogBean model = new ConfirmationDialogBean();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirmation_projection, null);
        TextView tvConfirmationText = view.findViewById(R.id.tv_confirmation_text);

        View refuse = view.findViewById(R.id.tv_refuse);
        // The MAC rides on each button as a tag, so the click handlers read it back from the view
        // instead of relying on the captured variable.
        refuse.setTag(mac);
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = (String) view.getTag();
                Log.i(TAG, "拒绝连接请求：" + address);
                setConfirmationResult(address, false);
            }
        });
        final View allow = view.findViewById(R.id.tv_allow);
        allow.setTag(mac);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = (String) view.getTag();
                Log.i(TAG, "同意连接请求：" + address);
                setConfirmationResult(address, true);
            }
        });
        AlertDialog dialog = builder.setView(view).create();
        // The countdown starts at 0, so the first text shows 30 seconds remaining.
        model.countdown = 0;
        model.dialog = dialog;
        model.tvConfirmationHint = tvConfirmationText;
        mConfirmationDialogList.put(mac, model);
        setConfirmationText(mac, model);
        dialog.show();
        // A single WHAT_CONFIRMATION message serves every open dialog, and this check keeps a
        // second dialog from starting a second tick chain.
        if (mHandle != null && !mHandle.hasMessages(WHAT_CONFIRMATION)) {
            mHandle.sendEmptyMessageDelayed(WHAT_CONFIRMATION, 1000);
        }
    }

    /**
     * Returns true only when it has just dismissed a dialog that was still showing, which tells
     * the caller to drop the entry; otherwise it updates the remaining-seconds text.
     */
    private boolean setConfirmationText(String mac, ConfirmationDialogBean model) {
        if (model != null && model.tvConfirmationHint != null) {
            // Remaining seconds: with countdown 12 this is 30 - 12 = 18, shown as "(18S)"; at
            // countdown 30 it reaches 0 and the dialog closes.
            int showTime = CONFIRMATION_MAX_SHOW_TIME - model.countdown;
            if (showTime <= 0) {
                if (model.dialog != null && model.dialog.isShowing()) {
                    model.dialog.dismiss();
                    model.dialog = null;
                    return true;
                }
            } else {
                model.tvConfirmationHint.setText("有一台新设备(" + mac + ")请求连接\n是否允许?(" + showTime + "S)");
            }
        }
        return false;
    }

    /**
     * Sends the user's answer for the MAC, then closes and forgets that dialog; a dialog that
     * closes by timeout sends no answer.
     */
    private void setConfirmationResult(String mac, boolean result) {
        Intent intent = new Intent(ConstantValue.ACTION_PROJECTION_AUTHENTICATION_RESULT);
        // Limiting the broadcast to this app's package keeps the answer and MAC inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra(ConstantValue.PROJECTION_RESULT, result);
        intent.putExtra(ConstantValue.MAC, mac);
        sendBroadcast(intent);
        ConfirmationDialogBean model = mConfirmationDialogList.get(mac);
        if (model != null) {
            if (model.dialog != null && model.dialog.isShowing()) {
                model.dialog.dismiss();
            }
        }
        mConfirmationDialogList.remove(mac);
    }

    /******************************** 权限相关 start **********************************/

    /**
     * 申请需要的权限
     */
    private void requestNeedPermissions() {
        // Runs asynchronously; a denial only shows a toast and does not block the rest of setupUI.
        PermissionX.init(this).permissions(
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
        ).onExplainRequestReason((scope, deniedList) -> {
            scope.showRequestReasonDialog(deniedList, "需要您同意以下权限才能正常使用", "确定", "取消");
        }).request((allGranted, grantedList, deniedList) -> {
            Log.i(TAG, "requestNeedPermissions: allGranted=" + allGranted);
            if (!allGranted) {
                ToastUtils.showLong("若不能正常使用，请前往手机设置中开启相应的权限");
            }
        });
    }

    /******************************** 权限相关 end **********************************/

    @Override
    public void onDirectionQRReady(String url) {
        // An empty URL is ignored, so neither the countdown nor the short URL request starts.
        Log.i(TAG, "onDirectionQRReady: " + url);
        if (!TextUtils.isEmpty(url)) {
            int qrCodeSize;//二维码宽高
            // The QR size matches the chosen layout: px250 for screen type 3 and px320 for the
            // other layout.
            if (mScreenType == 3) {
                qrCodeSize = getResources().getDimensionPixelSize(R.dimen.px250);
            } else {
                qrCodeSize = getResources().getDimensionPixelSize(R.dimen.px320);
            }
            Bitmap qrBitMap = QRUtils.buildQRCode(url, qrCodeSize, qrCodeSize);
            if (qrBitMap != null)
                ivQRCode.setImageBitmap(roundBitmap(qrBitMap));
            // Calls the handler method directly instead of posting a message, so the countdown
            // text appears right away and the next tick comes one second later.
            Message message = Message.obtain();
            message.what = WHAT_QR_COUNT_DOWN;
            onHandleMessage(message);
            requestShortUrl(url);
        }
    }

    private void requestShortUrl(String url) {
        // Adds validity seconds, device MAC and serial to the QR URL; for example, a 300-second
        // validity adds "?timeliness=300&mac=...&sn=...".
        String realUrl = url + "?timeliness=" + dataBean.expiration_time + "&mac=" + MyApp.getDeviceMac() + "&sn=" + dataBean.sn;
        String encodeUrl = null;
        try {
            // Base64 without line wrapping can still contain '+', '/' and '=', so the result is
            // also URL-encoded before it is appended as a path or query part.
            encodeUrl = URLEncoder.encode(new String(Base64.encode(realUrl.getBytes(), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "requestShortUrl: encodeUrl=" + encodeUrl);
        if (TextUtils.isEmpty(encodeUrl)) {
            Log.w(TAG, "requestShortUrl: encodeUrl is empty");
            return;
        }
        // On success the raw response body is shown as the projection URL text; on failure only an
        // error is logged and the text stays unchanged.
        String newUrl = Api.URL_SHORT + encodeUrl;
        OkHttpUtils
                .get()
                .url(newUrl)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestShortUrl onError: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "短域名请求结果: " + response);
                        if (mTvProjectionUrl != null) {
                            mTvProjectionUrl.setText(response);
                        }
                    }
                });
    }

    /**
     * 绘制圆角
     */
    private Bitmap roundBitmap(Bitmap bitmap) {
        // Draws an opaque rounded rectangle the size of the QR and then draws the QR with SRC_IN,
        // so only QR pixels inside the rounded area are kept and the four corners become
        // transparent.
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The corner radius is 10 pixels; the fill color has no effect on the result beyond its
        // alpha, because SRC_IN keeps the source's colors.
        float roundPx = 10;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff26c73d);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return target;
    }

    @Override
    public void onBroadcastResult(int what, String ip, int state) {
        // Only logs the result; nothing on this screen changes in response.
        Log.i(TAG, "onBroadcastResult: " + ip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a label for the current mode in the app-wide MyApp.LOCATION: mode 1, mode 2, or
        // anything else.
        MyApp.LOCATION = mode == 1 ? "无线"
                : mode == 2 ? "扫码" : "wifi四合一";
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Stops the casting server before the receiver is removed and the hotspot is turned off.
        if (mHelper != null) {
            mHelper.stopServer();
        }

        if (mReceiver != null && mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        // Only mode 3 turns the external hotspot off, although setupUI requests it on for every
        // mode other than 1 and 2.
        if (mode == 3) {
            Log.i(TAG, "onDestroy: 四合一盒子，发送广播关闭wifi热点。");
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.off");
            intent.putExtra("status", "off");
            sendBroadcast(intent);
        }
        // Removing all callbacks and messages ends both countdowns and any delayed server start,
        // and nulling the field stops later ticks from rescheduling.
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
            mHandle = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by the Handler and by onDirectionQRReady; it routes each message type to its
     * countdown.
     */
    private void onHandleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_QR_COUNT_DOWN:
                setQrCountDown();
                break;
            case WHAT_CONFIRMATION:
                setConfirmationCountDown();
                break;
        }
    }

    /**
     * Advances every open dialog by one second and schedules the next tick while at least one
     * entry has not passed the time limit.
     */
    private void setConfirmationCountDown() {
        Set<Map.Entry<String, ConfirmationDialogBean>> entries = mConfirmationDialogList.entrySet();
        Iterator<Map.Entry<String, ConfirmationDialogBean>> iterator = entries.iterator();
        boolean isExistDialog = false;
        while (iterator.hasNext()) {
            Map.Entry<String, ConfirmationDialogBean> next = iterator.next();
            ConfirmationDialogBean model = next.getValue();
            model.countdown++;
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the map.
            if (setConfirmationText(next.getKey(), model)) {
                iterator.remove();
            }
            // An entry that has just reached 30 still counts, so one more tick is scheduled after
            // the last dialog closes; the extra tick finds nothing left to do.
            if (model.countdown <= CONFIRMATION_MAX_SHOW_TIME) {
                isExistDialog = true;
            }
        }

        if (isExistDialog && mHandle != null && !mHandle.hasMessages(WHAT_CONFIRMATION)) {
            mHandle.sendEmptyMessageDelayed(WHAT_CONFIRMATION, 1000);
        }
    }

    /**
     * Shows the seconds left, then either schedules the next tick or, at expiry, closes all
     * dialogs and asks the helper for a new QR.
     */
    private void setQrCountDown() {
        if (dataBean != null) {
            mTvCountdown.setText((dataBean.expiration_time - count) + "秒");
            // With expiration_time 300 the text runs from "300秒" down to "0秒"; at count 300 the
            // count resets to 0 and no further tick is scheduled here.
            if (count >= dataBean.expiration_time) {
                count = 0;
                dismissAllConfirmationDialog();
                if (mHelper != null) {
                    mHelper.refreshQRCode();
                }
            } else {
                ++count;
                if (mHandle != null) {
                    mHandle.sendEmptyMessageDelayed(WHAT_QR_COUNT_DOWN, 1000);
                }
            }
        }
    }

    /**
     * Stops the shared confirmation tick first so it cannot run against dialogs that are being
     * cleared, then dismisses each dialog and empties the map.
     */
    private void dismissAllConfirmationDialog() {
        if (mHandle != null && mHandle.hasMessages(WHAT_CONFIRMATION)) {
            mHandle.removeMessages(WHAT_CONFIRMATION);
        }
        Set<Map.Entry<String, ConfirmationDialogBean>> entries = mConfirmationDialogList.entrySet();
        Iterator<Map.Entry<String, ConfirmationDialogBean>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ConfirmationDialogBean> next = iterator.next();
            ConfirmationDialogBean model = next.getValue();
            if (model.dialog != null && model.dialog.isShowing()) {
                model.dialog.dismiss();
            }
            model.dialog = null;
        }
        mConfirmationDialogList.clear();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; messages that arrive
     * after the activity has been collected are ignored.
     */
    static class StepHandler extends Handler {
        private SoftReference<StepProjectionScreenActivity> mReference;

        public StepHandler(StepProjectionScreenActivity activity) {
            mReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() is checked before use because the activity may already have been collected.
            if (mReference != null && mReference.get() != null) {
                mReference.get().onHandleMessage(msg);
            }
        }
    }

    /**
     * The body is empty, so a loop image has no effect on the screen.
     */
    private void initBanner(ProjectionScreen.LoopImageBean bean) {
    }
}
