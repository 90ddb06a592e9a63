/*
 * Shows the device MAC from MyApp, formatted through the device_mac string, and marks
 * MyApp.LOCATION as 未授权.
 */
package com.ixravan.yundlan;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravan.yundlan.app.MyApp;

/**
 * <p>描述：设备未授权页面（认证返回201，或隐藏按键切换认证时显示），显示设备MAC供管理员开通</p>
 */
public class UnauthorizedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unauthorized);
        TextView tvDeviceMac = findViewById(R.id.tv_device_mac);
        tvDeviceMac.setText(getString(R.string.device_mac, MyApp.getDeviceMac()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, not once in onCreate, so it is restored after returning from another
        // screen.
        MyApp.LOCATION = "未授权";
    }
}
