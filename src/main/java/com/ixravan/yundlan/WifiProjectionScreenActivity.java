/*
 * Builds the wifi projection screen from the ProjectionScreen passed as the dataBean extra and
 * starts the Lelink receiver once wifi is up. In mode 1 it turns on the TV's hotspot and waits for
 * the hotspot-status broadcast before startServer; any other mode broadcasts a wifi-on request and
 * starts the server after ten seconds. The helper reports a URL through onDirectionQRReady, which
 * is drawn as a QR code, and onDestroy cancels the pending start, stops the server, unregisters
 * the receiver and, for mode 3 only, broadcasts wifi off.
 */
package com.ixravan.yundlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.ixravan.BaseHomeActivity;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.yundlan.lelink.LelinkUtils;
import com.ixravan.yundlan.utils.AppUtils;
import com.ixravan.yundlan.utils.QRUtils;
import com.ixravan.yundlan.utils.WifiApUtils;

/**
 * <p>描述：wifi投屏（1 电视开启wifi热点，3 四合一盒子开启wifi），手机连上wifi后搜索设备投屏</p>
 */
public class WifiProjectionScreenActivity extends BaseHomeActivity implements ILelinkDirectionListener {

    private static final String TAG = "WifiProjection";
    private ImageView ivBg, ivQRCode;
    private TextView tvWifiName, tvWifiPwd, tvDeviceName, tvAppVersion;
    private ProjectionScreen dataBean;
    private ILelinkHelper mHelper;
    /**
     * Defaults to 1 when the intent has no mode extra; only 1 selects the hotspot path.
     */
    private int mode = 1;
    /**
     * Set only when the receiver was registered, since unregistering one that never was throws
     * IllegalArgumentException.
     */
    private boolean mReceiverRegistered;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection_screen_wifi);
        ivBg = findViewById(R.id.iv_bg);
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvWifiPwd = findViewById(R.id.tv_wifi_pwd);
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        tvAppVersion.setText("当前版本：" + AppUtils.getAppVersionName());
        dataBean = getIntent().getParcelableExtra("dataBean");
        mode = getIntent().getIntExtra("mode", 1);
        // Returning here leaves mHelper null and no receiver registered, which the null and flag
        // checks in onDestroy rely on.
        if (dataBean == null) {
            ToastUtils.showLong("获取数据为空！");
            return;
        }
        if (!TextUtils.isEmpty(dataBean.background_img)) {
            Glide.with(this).load(dataBean.background_img).into(ivBg);
        }
        // True for every auth_type other than 1.
        mNeedSwitchModel = dataBean.auth_type != 1;
        tvWifiName.setText("手机连接Wi-Fi：" + dataBean.wifi_name);
        tvWifiPwd.setText("Wi-Fi密码：" + dataBean.wifi_password);
        tvDeviceName.setText("搜索设备名称：" + dataBean.name);

        // getInstance may return null, so every later use of mHelper is null-checked.
        mHelper = LelinkUtils.getInstance(this, dataBean.auth_type);
        if (mHelper != null) {
            mHelper.setCustomSetting(null, null);
            mHelper.setDirectionListener(this);
        }
        if (mode == 1) {
            // 电视开启wifi热点，热点开启后启动投屏服务
            registerReceiver(mReceiver, new IntentFilter(ConstantValue.ACTION_WIFI_AP_STATUS));
            mReceiverRegistered = true;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiApUtils.setWifiHotspot(dataBean.wifi_name, dataBean.wifi_password, wifiManager);
        } else {
            // 四合一盒子，广播开启wifi，延迟启动投屏服务
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.on");
            intent.putExtra("status", "on");
            intent.putExtra("name", dataBean.wifi_name);
            intent.putExtra("pwd", dataBean.wifi_password);
            intent.putExtra("mode", "WPA2-PSK");
            sendBroadcast(intent);
            // Ten-second delay before starting; onDestroy removes it so a closed screen does not
            // start the server.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHelper != null) {
                        mHelper.startServer(dataBean.name);
                    }
                }
            }, 10000);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOpen = intent.getBooleanExtra(ConstantValue.WIFI_AP_STATUS, false);
            Log.i(TAG, "onReceive: wifi热点是否开启=" + isOpen);
            // startServer runs on each open-status broadcast, so repeated broadcasts call it
            // again.
            if (isOpen && mHelper != null) {
                mHelper.startServer(dataBean.name);
            }
        }
    };

    @Override
    public void onDirectionQRReady(String url) {
        Log.i(TAG, "onDirectionQRReady: " + url);
        if (!TextUtils.isEmpty(url)) {
            // The same px250 size is used for width and height, giving a square code; a null
            // bitmap leaves the image unchanged.
            int size = getResources().getDimensionPixelSize(R.dimen.px250);
            Bitmap qrCode = QRUtils.buildQRCode(url, size, size);
            if (qrCode != null) {
                ivQRCode.setImageBitmap(qrCode);
            }
        }
    }

    @Override
    public void onBroadcastResult(int startResult, String url, int keyCode) {
        Log.i(TAG, "onBroadcastResult: " + url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records 无线 for the hotspot mode and wifi四合一 for any other.
        MyApp.LOCATION = mode == 1 ? "无线" : "wifi四合一";
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the delayed start cannot run after stopServer.
        mHandler.removeCallbacksAndMessages(null);
        if (mHelper != null) {
            mHelper.stopServer();
        }
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        // Only mode 3 broadcasts wifi off; mode 1 sends nothing here.
        if (mode == 3) {
            Intent intent = new Intent("com.ixravan.yundlan.dlan.wifi.off");
            intent.putExtra("status", "off");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
