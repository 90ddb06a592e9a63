/*
 * Runs a simpler projection screen whose behaviour depends on the "mode" extra. Mode 1 turns on a
 * Wi-Fi hotspot on this device and starts the helper server once the hotspot is up. Mode 2 starts
 * the server right away. Any other value broadcasts a request to open a hotspot, and mode 3 also
 * starts the server after a ten-second delay. onCreate calls setupUI only when the
 * ProjectionScreen extra is present; setupUI fills the views and banner, builds the redirect URLs,
 * creates the helper through initProjectionData and then branches on mode. onDestroy undoes the
 * setup: it releases the banner, stops the server, unregisters the receiver and, for mode 3, sends
 * a hotspot-off broadcast.
 */
package com.ixravan.yundlan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.permissionx.guolindev.PermissionX;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.ixravan.BaseHomeActivity;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.lelink.LelinkUtils;
import com.ixravan.yundlan.utils.AppUtils;
import com.ixravan.yundlan.utils.GlideImageLoader7dp;
import com.ixravan.yundlan.utils.QRUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ixravan.yundlan.utils.WifiApUtils;

import java.util.List;

/**
 * <p>描述：简约投屏</p>
 */

public class SimpleProjectionScreenActivity extends BaseHomeActivity implements ILelinkDirectionListener {

    private static final String TAG = "SimpleProjection";
    private ImageView ivBg, ivQRCode;
    private Banner imageBanner;
    private TextView tvWifiName, tvWifiPwd, tvWxScan, tvDeviceName, tvAppVersion;
    private ProjectionScreen dataBean;
    private ILelinkHelper mHelper;
    private String redirectUrl;
    private String errorUrl;

    /**
     * Defaults to 2 and is overwritten from the intent in onCreate. Any value other than 1 or 2
     * takes the else branch in setupUI, but only exactly 3 gets the delayed start and the
     * hotspot-off broadcast.
     */
    private int mode = 2;//1 无线投屏 2 扫码投屏 3 四合一wifi投屏
    /**
     * Fetched only in mode 1, from the application context.
     */
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_screen_simple);
        ivBg = findViewById(R.id.iv_bg);
        imageBanner = findViewById(R.id.img_banner);
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvWifiPwd = findViewById(R.id.tv_wifi_pwd);
        tvWxScan = findViewById(R.id.tv_wx_scan);
        tvDeviceName = findViewById(R.id.tv_device_name);
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvAppVersion = findViewById(R.id.tv_app_version);
        dataBean = getIntent().getParcelableExtra("dataBean");
        // Read before setupUI runs, because setupUI and initProjectionData both branch on it.
        mode = getIntent().getIntExtra("mode", 2);
        tvAppVersion.setText("投屏版本：" + AppUtils.getAppVersionName());
        if (dataBean != null) {
            setupUI();
        } else {
            ToastUtils.showLong("获取数据为空！");
        }
    }

    private void setupUI() {
        Log.i(TAG, "setupUI: 背景图片地址=" + dataBean.background_img);
        if (!TextUtils.isEmpty(dataBean.background_img)) {
            Glide.with(this).load(dataBean.background_img).into(ivBg);
        }
        // Any auth_type other than 1 sets the inherited mNeedSwitchModel flag and replaces the
        // version text with the scan-to-pay label.
        if (dataBean.auth_type != 1) {//需要扫码版本
            mNeedSwitchModel = true;
            tvAppVersion.setText("当前版本：" + AppUtils.getAppVersionName() + "(扫码付费版)");
        }
        tvWifiName.setText("手机连接酒店网络：" + dataBean.wifi_name);
        tvWifiPwd.setText("网络密码：" + dataBean.wifi_password);
        tvDeviceName.setText("搜索设备名称：" + dataBean.name);
        // When loop_img is null, initBanner is skipped and the banner never starts.
        if (dataBean.loop_img != null) {
            initBanner(dataBean.loop_img);
        } else {
            Log.w(TAG, "setupUI: dataBean.loop_img is null");
        }
        // The sn becomes the whole query string, so sn ABC gives success.html?ABC. Both URLs must
        // be set before initProjectionData passes them to setCustomSetting.
        redirectUrl = "http://projection.example:8183/index/success.html?" + dataBean.sn;
        errorUrl = "http://projection.example:8183/index/error.html?" + dataBean.sn;
        Log.i(TAG, "onCreate: redirectUrl=" + redirectUrl + ", errorUrl=" + errorUrl);
        // This must run before the mode branch, because modes 1 and 2 call mHelper.startServer
        // right after it.
        initProjectionData();
        if (mode == 1) {//1 无线投屏
            // PermissionX asks asynchronously, so the CHANGE_WIFI_STATE check below sees the
            // permission state at this moment, not the user's answer.
            requestNeedPermissions();//特殊mode 这里才需要请求权限
            // The receiver is registered before the hotspot is switched on, so a status broadcast
            // sent when the hotspot comes up can start the server.
            if (mReceiver != null) {
                Log.i(TAG, "onCreate: 注册监听wifi热点开启状态的广播。");
                registerReceiver(mReceiver, new IntentFilter(ConstantValue.ACTION_WIFI_AP_STATUS));
            }
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // When the hotspot is off, the server is not started here. mReceiver starts it
                    // once ACTION_WIFI_AP_STATUS reports the hotspot as on.
                    if (!WifiApUtils.isWifiApEnabled(wifiManager)) {
                        Log.i(TAG, "onCreate: 当前wifi热点没有开启，去开启wifi热点。");
                        WifiApUtils.setWifiHotspot(dataBean.wifi_name, dataBean.wifi_password, wifiManager);
                    } else {
                        Log.i(TAG, "onCreate: wifi热点已经开启了，直接启动投屏服务。");
                        WifiApUtils.setWifiHotspot(dataBean.wifi_name, dataBean.wifi_password, wifiManager);
                        if (mHelper != null) {
                            mHelper.startServer(dataBean.name);
                        }
                    }
                } else {
                    ToastUtils.showLong("需要开启wifi权限以自动打开wifi热点！");
                }
            } else {
                Log.w(TAG, "onCreate: get wifiManager is null");
            }
        } else if (mode == 2) {
            //2 扫码投屏
            if (mHelper != null) {
                mHelper.startServer(dataBean.name);
            }
        } else {//mode == 3  四合一
            Log.i(TAG, "onCreate: 四合一盒子，发送广播开启wifi热点。");
            // The hotspot is left to whatever handles this action. The extras carry the SSID, the
            // password and WPA2-PSK as the security type, and in mode 3 the server start is the
            // delayed one set up in initProjectionData.
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.on");
            intent.putExtra("status", "on");
            intent.putExtra("name", dataBean.wifi_name);
            intent.putExtra("pwd", dataBean.wifi_password);
            intent.putExtra("mode", "WPA2-PSK");
            sendBroadcast(intent);
        }
    }

    private void initBanner(ProjectionScreen.LoopImageBean loopImageBean) {
        // jump is the slide interval in seconds. Zero or a negative value falls back to 5000 ms,
        // while jump 3 gives 3000 ms.
        List<?> images = loopImageBean.image;
        int jump = loopImageBean.jump;
        // A null or empty list returns early, so the banner is never started with nothing to show.
        if (images == null || images.size() == 0) {
            Log.e(TAG, "initBanner: 轮播图片数据为空。");
            return;
        }
        imageBanner.setImages(images)
                .setBannerStyle(1)
                .setBannerAnimation(Transformer.Default)
                .setImageLoader(new GlideImageLoader7dp())
                .setDelayTime(jump > 0 ? jump * 1000 : 5000)
                .isAutoPlay(images.size() > 0).start();
    }

    /**
     * Registered only in mode 1. It starts the projection server when the WIFI_AP_STATUS extra is
     * true; a false or missing flag is ignored.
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
                boolean wifiApOnFlag = intent.getBooleanExtra(ConstantValue.WIFI_AP_STATUS, false);
                Log.i(TAG, "onReceive: 接收到广播，wifi热点是否开启=" + wifiApOnFlag);
                if (wifiApOnFlag) {//wifi热点开启
                    if (mHelper != null && dataBean != null) {
                        Log.i(TAG, "onReceive: 接收到广播，wifi热点已开启，启动投屏服务。");
                        if (mHelper != null) {
                            mHelper.startServer(dataBean.name);
                        }
                    } else {
                        Log.i(TAG, "onReceive: LelinkHelper is " + mHelper + ", ProjectionScreen=" + dataBean);
                    }
                }
            }
        }
    };

    private void initProjectionData() {
        Log.i(TAG, "initProjectionData: ");
        mHelper = LelinkUtils.getInstance(this, dataBean.auth_type);
        if (mHelper != null) {
            // Both branches set the URLs and the listener the same way. Only mode 3 adds a
            // startServer call 10000 ms later, after the hotspot-on broadcast that setupUI sends
            // once this returns.
            if (mode != 3) {
                mHelper.setCustomSetting(redirectUrl, errorUrl);
                mHelper.setDirectionListener(this);
            } else {
                mHelper.setCustomSetting(redirectUrl, errorUrl);
                mHelper.setDirectionListener(this);
                //四合一模式延迟启动投屏服务
                Handler handler = new Handler();
                // The Handler is created on the thread running onCreate, so the delayed
                // startServer runs on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.startServer(dataBean.name);
                    }
                }, 10000);
            }
        }
    }

    /**
     * 动态权限申请
     */
    private void requestNeedPermissions() {
        // Asks for the three Wi-Fi permissions. Denied ones first get an explanation dialog, and
        // the final result only shows a toast; nothing is retried.
        PermissionX.init(this).permissions(
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE)
                .onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "需要您同意以下权限才能正常使用", "确定", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    Log.i(TAG, "requestNeedPermissions: allGranted=" + allGranted);
                    if (!allGranted) {
                        ToastUtils.showLong("若不能正常使用，请前往手机设置中开启相应的权限");
                    }
                });
    }

    @Override
    public void onDirectionQRReady(String url) {
        Log.i(TAG, "onDirectionQRReady: " + url);
        if (!TextUtils.isEmpty(url)) {
            // Draws a square QR code of px250 pixels. Unlike the private screen, no scan hint is
            // shown and no short URL is requested.
            int size = getResources().getDimensionPixelSize(R.dimen.px250);
            Bitmap qrCode = QRUtils.buildQRCode(url, size, size);
            if (qrCode != null) {
                ivQRCode.setImageBitmap(qrCode);
            }
        }
    }

    @Override
    public void onBroadcastResult(int startResult, String url, int keyCode) {
        // Only logs. Start results from the helper do not change the UI.
        Log.i(TAG, "onBroadcastResult: " + url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maps mode to the shared location label: 1 is wireless, 2 is scan, and any other value is
        // Wi-Fi four-in-one.
        MyApp.LOCATION = (mode == 1 ? "无线" : (mode == 2 ? "扫码" : "wifi四合一"));
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        if (imageBanner != null) {
            imageBanner.releaseBanner();
        }
        if (mHelper != null) {
            // mHelper is null when the extra was missing or LelinkUtils returned no helper, so
            // stopServer is skipped in those cases.
            mHelper.stopServer();
        }
        // the receiver is only registered in setupUI, which runs only with data
        if (mode == 1 && dataBean != null) {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        }
        // Matches the hotspot-on broadcast from setupUI. It depends only on mode, not on whether
        // dataBean was present.
        if (mode == 3) {
            Log.i(TAG, "onDestroy: 四合一盒子，发送广播关闭wifi热点。");
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.off");
            intent.putExtra("status", "off");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
