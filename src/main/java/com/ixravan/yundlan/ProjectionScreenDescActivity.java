/*
 * Shows a projection help page over an optional background image, with a button that sets a fixed
 * fingerprint value and then finishes and relaunches the app.
 */
package com.ixravan.yundlan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.utils.AppUtils;

/**
 * <p>描述：投屏说明页面</p>
 */

public class ProjectionScreenDescActivity extends AppCompatActivity {

    private ImageView ivBg;
    private Button btnRelaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection_screen_desc);
        ivBg = findViewById(R.id.iv_bg);
        btnRelaunch = findViewById(R.id.btn_relaunch);
        // The URL comes from the private projection screen's button. When it is missing or empty,
        // nothing is loaded into ivBg.
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(ivBg);
        }
        btnRelaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fingerprint is set before finishAll and relaunchApp so the new value is
                // already in place when the app restarts.
                MyApp.setFingerprint("123456");
                AppUtils.finishAll();
                AppUtils.relaunchApp(true);//杀死当前应用并重新启动
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the shared location label whenever this page comes to the foreground.
        MyApp.LOCATION = "投屏说明";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
