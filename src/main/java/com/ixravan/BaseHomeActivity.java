/*
 * Adds a hidden arrow-key code to any activity that extends this class and sets mNeedSwitchModel.
 * dispatchKeyEvent records D-pad presses into strGroup, and a matching sequence opens
 * UnauthorizedActivity. Key events still reach the normal handling afterwards. On destroy it stops
 * HeartBeatService, so the service ends with the subclass's lifetime.
 */
package com.ixravan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravan.yundlan.UnauthorizedActivity;
import com.ixravan.yundlan.service.HeartBeatService;

public class BaseHomeActivity extends AppCompatActivity {

    /**
     * Arrow symbols pressed so far, at most 8; cleared on a timeout, on a non-arrow key, or when a
     * press arrives while full.
     */
    private StringBuilder strGroup = new StringBuilder();
    /****** 用户切换请求认证Activity标记 ******/
    protected boolean mNeedSwitchModel;
    /**
     * Time of the last key-down in ms; starting at 0 makes the first press always clear the empty
     * buffer.
     */
    private long mLastKeyDown = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events count, and only when a subclass enables the flag; counting up
        // events too would record each arrow twice.
        if(mNeedSwitchModel) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int kCode = event.getKeyCode();
                //按键间隔超过4000ms 清空一次
                if ((System.currentTimeMillis() - mLastKeyDown) > 4000) {
                    strGroup.setLength(0);
                }
                mLastKeyDown = System.currentTimeMillis();
                boolean isdigit = false;

                if (kCode == KeyEvent.KEYCODE_DPAD_UP
                        || kCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || kCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || kCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    isdigit = true;
                }
                //最长不能超过8个
                if (isdigit && strGroup.length() < 8) {
                    switch (kCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            strGroup.append("↑");
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            strGroup.append("←");
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            strGroup.append("→");
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            strGroup.append("↓");
                            break;
                    }
                } else {
                    strGroup.setLength(0);
                }
                String keyString = strGroup.toString();
                if (!TextUtils.isEmpty(keyString)) {
                    // Checked after every press without clearing. After ←→←→←→ matches, a seventh
                    // arrow makes a 7-symbol string that matches nothing.
                    if (keyString.equals("←→←→←→")
                            || keyString.equals("↑↓↑↓←→←→")
                            || keyString.equals("↑↓↑↓↑↓")) {
                        startActivity(new Intent(this, UnauthorizedActivity.class));
                    }
                }
            }
        }

        // Always passed on, so arrows still move focus while a code is being typed.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this,HeartBeatService.class));
    }
}
