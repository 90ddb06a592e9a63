/*
 * Startup screen that verifies the device with a server and routes to the matching projection
 * activity. onCreate shows a start image and, on one device brand, binds a vendor service to read
 * and store the device MAC. Once onStart registers the connectivity receiver, a connected-network
 * broadcast schedules requestVerify. It posts an AES-encrypted device payload, falls back from the
 * base URL to the alternate URL and then to cached data, and hands a parsed ProjectionScreen to
 * setupData. setupData caches it, fills a Wi-Fi password, publishes fields to MyApp and calls
 * launcherActivity, which starts HeartBeatService and picks the next screen by mode and
 * screen_type.
 */
package com.ixravan.yundlan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tcl.customerapi.ICustomerApi;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.JsonResult;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.yundlan.service.HeartBeatService;
import com.ixravan.yundlan.utils.AppVerifyUtil;
import com.blankj.utilcode.util.EncryptUtils;
import com.ixravan.yundlan.utils.GsonUtil;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = "LaunchActivity";
    /**
     * Shows every error message of this flow; it is hidden again on success or when the network
     * comes back.
     */
    private TextView tvVerifyException;
    private ImageView mIvBg;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection_screen_launch);
        tvVerifyException = findViewById(R.id.tv_verify_exception);
        mIvBg = findViewById(R.id.iv_bg);

        // Only on this brand is the vendor customer API service bound. The comparison ignores
        // case, and an empty brand skips the binding.
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equalsIgnoreCase("TCL")) {
                Log.i(TAG, "onCreate: 当前设备为TCL电视，获取设备的MAC");
                bindTclService();
            }
        }
        initUI();
    }

    private void initUI() {
        // A saved start image URL is loaded with the bundled image as both placeholder and error
        // fallback. The memory cache is skipped, but the disk cache keeps all versions.
        String startImg = AppVerifyUtil.getStartImg();
        if (!TextUtils.isEmpty(startImg)) {
            Glide.with(this).asDrawable().load(startImg)
                    .placeholder(R.drawable.img_start_bg)
                    .error(R.drawable.img_start_bg)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mIvBg);
        } else {
            mIvBg.setImageResource(R.drawable.img_start_bg);
        }
    }

    /**
     * Receives the bound vendor service. Its MAC, when non-empty, is stored in SPUtils under
     * ConstantValue.DEVICE_MAC. Any failure is only logged, so startup continues without it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            Log.i(TAG, "bindTclService onServiceConnected: Connect success.");

            ICustomerApi accountManager;
            try {
                accountManager = ICustomerApi.Stub.asInterface(service);
                String mac = accountManager.getMac();
                Log.i(TAG, "bindTclService onServiceConnected: 获取设备MAC=" + mac);
                if (!TextUtils.isEmpty(mac)) {
                    SPUtils.getInstance().put(ConstantValue.DEVICE_MAC, mac);
                }

            } catch (Exception e) {
                Log.e(TAG, "bindTclService onServiceConnected: setCurrentInputSource error: " + e.toString());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "bindTclService onServiceDisconnected:  Connect fail");
        }
    };

    private void bindTclService() {
        // Both the action and the package are set to reach the other app's service. A failed bind
        // is only logged.
        Intent intent = new Intent("action.tvcustomer.api");
        intent.setPackage("com.tcl.customerapi");
        try {
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bindTclService error: " + e.toString());
        }
    }

    /**
     * Called first with Api.BASE_URL. On a transport error it calls itself once with
     * Api.ALTERNATE_URL. An error there falls back to the last cached ProjectionScreen, and the
     * message is shown only if no cached data exists.
     */
    private void requestVerify(final String baseUrl) {
        String deviceMac = MyApp.getDeviceMac();
        String sn = MyApp.getSn();
        String fingerprint = MyApp.getFingerprint();

        Log.i(TAG, "requestVerify: deviceMac=" + deviceMac + ", sn=" + sn + ", fingerprint=" + fingerprint);
        String url = baseUrl + Api.URL_VERIFY;
        Log.i(TAG, "requestVerify: url=" + url);

        String encryptData;
        // A missing fingerprint is replaced by a fixed value so the payload always carries the
        // field.
        if (TextUtils.isEmpty(fingerprint)) {
            fingerprint = "12345";
        }
        encryptData = createRequestAesData(deviceMac, sn, fingerprint);

        OkHttpUtils
                .post()
                .url(url)
                .addParam("data", encryptData)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.i(TAG, "onError: " + e.toString());
                        if (Api.ALTERNATE_URL.equals(baseUrl)) {
                            ProjectionScreen dataBean = AppVerifyUtil.getVerifyData();
                            if (dataBean != null) {
                                setupData(dataBean);
                            } else {
                                tvVerifyException.setText("请求认证异常：" + e.getMessage());
                                tvVerifyException.setVisibility(View.VISIBLE);
                            }
                        } else {
                            requestVerify(Api.ALTERNATE_URL);
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "请求认证: " + response);
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        // An unparseable body shows an error with the device MAC and stops here.
                        if (jsonResult == null) {
                            tvVerifyException.setText("获取数据异常！MAC=" + MyApp.getDeviceMac());
                            tvVerifyException.setVisibility(View.VISIBLE);
                            return;
                        }
                        // A 200 with data leads to setupData; 201 replaces this screen with
                        // UnauthorizedActivity; any other code stays here with the code shown. The
                        // data object is serialized back to JSON and parsed again to get a typed
                        // ProjectionScreen.
                        if (jsonResult.code == 200) {
                            if (jsonResult.data != null && !TextUtils.isEmpty(jsonResult.data.toString())) {
                                Object dataJson = jsonResult.data;
                                ProjectionScreen dataBean = GsonUtil.fromJson(GsonUtil.toJson(dataJson), ProjectionScreen.class);
                                if (dataBean != null) {
                                    setupData(dataBean);
                                } else {
                                    tvVerifyException.setText("解析数据异常！MAC=" + MyApp.getDeviceMac());
                                    tvVerifyException.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvVerifyException.setText("没有数据！MAC=" + MyApp.getDeviceMac());
                                tvVerifyException.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonResult.code == 201) {
                            Intent intent = new Intent(LaunchActivity.this, UnauthorizedActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            tvVerifyException.setText("获取数据异常，code=" + jsonResult.code + ", MAC=" + MyApp.getDeviceMac());
                            tvVerifyException.setVisibility(View.VISIBLE);

                        }
                    }
                });
    }

    /**
     * Caches the result so a later failed request on the alternate URL can reuse it. It then fills
     * the Wi-Fi password, clears the error text and publishes fingerprint, sn, room and mode to
     * MyApp before launcherActivity leaves this screen.
     */
    private void setupData(ProjectionScreen dataBean) {
        AppVerifyUtil.saveVerifyData(dataBean);
        checkPassword(dataBean);
        tvVerifyException.setText("");
        tvVerifyException.setVisibility(View.GONE);
        MyApp.setFingerprint(dataBean.fingerprint);
        MyApp.setSn(dataBean.sn);
        MyApp.setRoomNumber(dataBean.room);
        MyApp.setProjectionMode(dataBean.mode);
        launcherActivity(dataBean);
    }

    /**
     * Builds a JSON object of mac, sn and fingerprint and encrypts it with AES/CBC/PKCS5Padding,
     * using the key and IV from string resources. It returns Base64 text, or null if anything
     * throws.
     */
    private String createRequestAesData(String deviceMac, String sn, String fingerprint) {
        String encryptData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", deviceMac);
            jsonObject.put("sn", sn);
            jsonObject.put("fingerprint", fingerprint);
            String requestJson = jsonObject.toString();
            //AES加密
            String authKey = getString(R.string.auth_key);
            String authIV = getString(R.string.auth_iv);

            byte[] aes = EncryptUtils.encryptAES2Base64(requestJson.getBytes(), authKey.getBytes(), "AES/CBC/PKCS5Padding", authIV.getBytes());
            encryptData = new String(aes);

            // Remaps Base64 characters: '=' becomes '.', '+' becomes '*', '/' becomes '-'. E.g.
            // "ab+/==" turns into "ab*-..".
            encryptData = encryptData.replaceAll("=", "\\.");
            encryptData = encryptData.replaceAll("\\+", "\\*");
            encryptData = encryptData.replaceAll("/", "-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    @SuppressLint("SetTextI18n")
    private void launcherActivity(ProjectionScreen dataBean) {
        // HeartBeatService is started before routing, even when the mode is invalid and this
        // screen stays.
        Intent service = new Intent(this, HeartBeatService.class);
        startService(service);

        Intent intent = new Intent();
        // Modes 1 and 3 send screen_type 3 or 4 to StepProjectionScreenActivity, 2 to
        // SimpleProjectionScreenActivity, and anything else to WifiProjectionScreenActivity,
        // always with the mode extra.
        switch (dataBean.mode) {
            case 1:
            case 3:
                if (dataBean.screen_type == 4) {
                    intent.setClass(this, StepProjectionScreenActivity.class);
                } else if (dataBean.screen_type == 3) {
                    intent.setClass(this, StepProjectionScreenActivity.class);
                } else if (dataBean.screen_type == 2) {
                    intent.setClass(this, SimpleProjectionScreenActivity.class);
                } else {
                    intent.setClass(this, WifiProjectionScreenActivity.class);
                }
                intent.putExtra("mode", dataBean.mode);
                intent.putExtra("dataBean", dataBean);
                startActivity(intent);
                finish();
                break;

            // Mode 2 uses the same step and simple targets with mode 2. Any other screen_type goes
            // to PrivateProjectionScreenActivity without a mode extra; e.g. mode 2 with
            // screen_type 1 passes only dataBean.
            case 2:
                if (dataBean.screen_type == 4) {
                    intent.setClass(this, StepProjectionScreenActivity.class);
                    intent.putExtra("mode", 2);
                } else if (dataBean.screen_type == 3) {
                    intent.putExtra("mode", 2);
                    intent.setClass(this, StepProjectionScreenActivity.class);
                } else if (dataBean.screen_type == 2) {
                    intent.putExtra("mode", 2);
                    intent.setClass(this, SimpleProjectionScreenActivity.class);
                } else {
                    intent.setClass(this, PrivateProjectionScreenActivity.class);
                }
                intent.putExtra("dataBean", dataBean);
                startActivity(intent);
                finish();
                break;

            // For an unknown mode there is no navigation, and this screen stays with an error
            // shown.
            default:
                tvVerifyException.setText("投屏模式异常，请检查投屏管理平台数据配置！");
                tvVerifyException.setVisibility(View.VISIBLE);
                break;
        }


    }


    //检查密码
    private void checkPassword(ProjectionScreen dataBean) {
        // An empty password, or one containing "SMTP", is replaced by eight random decimal digits,
        // e.g. "40718253", one of 10^8 values. The bean is changed in place, so the next screen
        // receives the new password.
        if (TextUtils.isEmpty(dataBean.wifi_password)
                || dataBean.wifi_password == null
                || dataBean.wifi_password.contains("SMTP")) {
            //八位随机数
            SecureRandom rand = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(rand.nextInt(10));
            }

            dataBean.wifi_password = sb.toString();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed only in onDestroy; the connectivity broadcast is what
        // triggers verification.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log.i(TAG, "onReceive: 收到网络连接变化的通知。");
                //当网络发生变化，判断当前网络状态
                NetworkUtils.NetworkType netWorkState = NetworkUtils.getNetworkType();
                switch (netWorkState) {
                    case NETWORK_ETHERNET:
                        Log.i(TAG, "onReceive: 网络类型：有线网络");
                        break;
                    case NETWORK_WIFI:
                        Log.i(TAG, "onReceive: 网络类型：wifi");
                        break;
                    case NETWORK_2G:
                    case NETWORK_3G:
                    case NETWORK_4G:
                        Log.i(TAG, "onReceive: 网络类型：移动数据");
                        break;
                    case NETWORK_UNKNOWN:
                        Log.i(TAG, "onReceive: 网络类型：未知");
                        break;
                    default:
                        break;
                }

                //判断是否连接上网络
                if (NetworkUtils.isConnected() || NetworkUtils.isWifiConnected()) {
                    tvVerifyException.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestVerify(Api.BASE_URL);
                        }
                    }, 3000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvVerifyException.setText("网络不可用，请检查网线或WIFI设置！");
                            tvVerifyException.setVisibility(View.VISIBLE);
                        }
                    }, 10000);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

}
