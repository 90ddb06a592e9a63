/*
 * Shows the Wi-Fi name, password and instructions for the projection device passed in as a
 * ProjectionScreen extra, then starts an ILelinkHelper server for that device and displays the QR
 * code and short URL the helper produces. onCreate fills the views and builds success and error
 * URLs from the device sn. initDataAndStartServer then gives those URLs to the helper, registers
 * this activity as its direction listener and starts the server. The helper later calls
 * onDirectionQRReady, which draws the QR bitmap and sends an asynchronous short-URL request whose
 * reply is shown in tvPcProjectDomain. onDestroy stops the server started here.
 */
package com.ixravan.yundlan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixravan.BaseHomeActivity;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.lelink.LelinkUtils;
import com.ixravan.yundlan.utils.AppUtils;
import com.ixravan.yundlan.utils.QRUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p>描述：投屏</p>
 */

public class PrivateProjectionScreenActivity extends BaseHomeActivity implements ILelinkDirectionListener {

    private static final String TAG = "PrivateProjectionScreen";
    /**
     * Read from the "dataBean" extra in onCreate. When it is null, no device views are filled, no
     * URLs are built and no server is started.
     */
    private ProjectionScreen dataBean;
    private TextView tvNetName, tvNetPwd, tvDesc4, tvDesc5, tvScan, tvAppVersion, tvPcProjectDomain;
    private ImageView ivBg, ivQRCode;
    private Button btnProjectionDesc;
    /**
     * The success page URL and the errorUrl below are built from dataBean.sn and passed together
     * to setCustomSetting. Both stay null when dataBean is missing.
     */
    private String redirectUrl;
    private String errorUrl;
    /**
     * Set only in initDataAndStartServer. It stays null if data was missing or LelinkUtils
     * returned no helper, which is why onDestroy checks it.
     */
    private ILelinkHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_projection_screen);
        tvNetName = findViewById(R.id.tv_net_name);
        tvNetPwd = findViewById(R.id.tv_net_pwd);
        tvDesc4 = findViewById(R.id.tv_desc_4);
        tvDesc5 = findViewById(R.id.tv_desc_5);
        btnProjectionDesc = findViewById(R.id.btn_projection_desc);
        ivBg = findViewById(R.id.iv_bg);
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvScan = findViewById(R.id.tv_scan);
        tvAppVersion = findViewById(R.id.tv_app_version_name);
        tvPcProjectDomain = findViewById(R.id.tv_pc_projection_domain);
        tvAppVersion.setText("当前版本：" + AppUtils.getAppVersionName());
        dataBean = getIntent().getParcelableExtra("dataBean");
        if (dataBean != null) {
            tvNetName.setText("Wi-Fi：" + dataBean.wifi_name);
            tvNetPwd.setText("密码：" + dataBean.wifi_password);
            tvDesc4.setText("请选择智能电视投屏(" + dataBean.name + ")设备，开始投屏");
            tvDesc5.setText("投屏过程中请保持手机与Wi-Fi：" + dataBean.wifi_name + "的连接");
            // Any auth_type other than 1 sets the inherited mNeedSwitchModel flag and adds the
            // scan-to-pay label to the version text.
            if (dataBean.auth_type != 1) {//需要扫码版本
                mNeedSwitchModel = true;
                tvAppVersion.setText("当前版本：" + AppUtils.getAppVersionName() + "(扫码付费版)");
            }
            Log.i(TAG, "onCreate: dataBean.isShowBtn=" + dataBean.isShowBtn);
            if (dataBean.isShowBtn) {
                Log.i(TAG, "onCreate: 显示投屏描述按钮。");
                btnProjectionDesc.setVisibility(View.VISIBLE);
                btnProjectionDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PrivateProjectionScreenActivity.this, ProjectionScreenDescActivity.class);
                        if (dataBean != null) {
                            // Passes the same background image URL so the description page shows
                            // the same backdrop. The extra is simply absent when background_img is
                            // null.
                            intent.putExtra("imageUrl", dataBean.background_img);
                        }
                        startActivity(intent);
                    }
                });
            } else {
                Log.i(TAG, "onCreate: 不显示投屏描述按钮。");
                btnProjectionDesc.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(dataBean.background_img)) {
                Glide.with(this).load(dataBean.background_img).into(ivBg);
            } else {//没有背景图时使用固定的背景色
                ivBg.setBackgroundColor(Color.parseColor("#D1D0C7"));
            }
            // The sn is appended as the whole raw query string, so sn ABC gives success.html?ABC.
            // Both URLs must exist before initDataAndStartServer, because it hands them to the
            // helper.
            redirectUrl = "http://projection.example:8183/index/success.html?" + dataBean.sn;
            errorUrl = "http://projection.example:8183/index/error.html?" + dataBean.sn;
            Log.i(TAG, "onCreate: redirectUrl=" + redirectUrl + ", errorUrl=" + errorUrl);
            initDataAndStartServer();
        } else {
            ToastUtils.showLong("获取数据为空！");
        }
    }

    private void initDataAndStartServer() {
        if (dataBean == null) {
            Log.w(TAG, "initDataAndStartServer: ProjectionScreen is null");
        } else {
            Log.i(TAG, "initDataAndStartServer: redirectUrl=" + redirectUrl);
            // The helper is chosen by auth_type and may be null. In that case only an error is
            // logged, and no QR code or short URL ever appears.
            mHelper = LelinkUtils.getInstance(this, dataBean.auth_type);
            if (mHelper != null) {
                // Custom URLs and the listener are set before startServer, so the QR callback
                // already reaches this activity when the server comes up.
                mHelper.setCustomSetting(redirectUrl, errorUrl);
                mHelper.setDirectionListener(this);
                mHelper.startServer(dataBean.name);
            } else {
                Log.e(TAG, "sdk 获取失败");
            }
        }
    }

    @Override
    public void onDirectionQRReady(String url) {
        Log.i(TAG, "onDirectionQRReady: " + url);
        if (!TextUtils.isEmpty(url)) {
            // The same px250 size is used for width and height, so the QR image is square.
            int size = getResources().getDimensionPixelSize(R.dimen.px250);
            Bitmap qrCode = QRUtils.buildQRCode(url, size, size);
            // The scan hint is shown only when a bitmap was built, but the short-URL request is
            // sent either way.
            if (qrCode != null) {
                ivQRCode.setImageBitmap(qrCode);
                tvScan.setVisibility(View.VISIBLE);
            }
            requestShortUrl(url);
        }
    }

    private void requestShortUrl(String url) {
        String encodeUrl = null;
        try {
            // The URL is Base64-encoded without line breaks and then URL-encoded, because Base64
            // output can contain '+', '/' and '=', which would change meaning in a query string;
            // '+' becomes %2B, for example. getBytes uses the platform default charset.
            encodeUrl = URLEncoder.encode(new String(Base64.encode(url.getBytes(), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "requestShortUrl: encodeUrl=" + encodeUrl);

        // If encoding threw, encodeUrl is still null and no request is sent.
        if (TextUtils.isEmpty(encodeUrl)) {
            Log.w(TAG, "requestShortUrl: encodeUrl is empty");
            return;
        }
        // The encoded value is appended straight to Api.URL_SHORT. The reply body is shown as-is,
        // and a failure shows the exception message in the same view.
        OkHttpUtils.get().url(Api.URL_SHORT + encodeUrl)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                Log.e(TAG, "requestShortUrl onError: " + e.toString());
                if (tvPcProjectDomain != null) {
                    tvPcProjectDomain.setText("请求短域名异常：" + e.getMessage());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "短域名请求结果: " + response);
                if (tvPcProjectDomain != null) {
                    tvPcProjectDomain.setText(response);
                }
            }
        });

    }

    @Override
    public void onBroadcastResult(int startResult, String url, int keyCode) {
        Log.i(TAG, "onBroadcastResult: " + url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen's label in the shared MyApp.LOCATION each time the activity returns
        // to the foreground.
        MyApp.LOCATION = "扫码";
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // mHelper is non-null only when initDataAndStartServer got a helper and called
        // startServer, so stopServer runs only in that case.
        if (mHelper != null) {
            mHelper.stopServer();
        }
        super.onDestroy();
    }
}
