/*
 * Carries one remote key press, an Android key code plus a KeyEvent action. formJson reads it from
 * incoming JSON, and toJson writes it back with manifest version 1.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class RemoteControlEventBean extends BaseBean {
    public static final String TAG = "RemoteControlEventBean";

    public int keyCode;
    //KeyEvent.KEYCODE_DPAD_DOWN = 20    下
    //KeyEvent.KEYCODE_DPAD_UP = 19   上
    //KeyEvent.KEYCODE_MENU = 82; 菜单键
    //KeyEvent.KEYCODE_DPAD_LEFT = 21 左
    //KeyEvent.KEYCODE_DPAD_RIGHT=22 右
    //KeyEvent.KEYCODE_DPAD_CENTER=23 中
    //KeyEvent.KEYCODE_BACK=4 返回
    //KeyEvent.KEYCODE_ENTER = 66; 键盘enter
    //KeyEvent.KEYCODE_SPACE = 62; 空格
    public int action;

    //KeyEvent.ACTION_UP = 1; 长按事件抬起
    //KeyEvent.ACTION_DOWN = 0; 长按事件按下

    public RemoteControlEventBean() {
        manifestVer = 1;
    }

    public static RemoteControlEventBean formJson(String value) {
        RemoteControlEventBean bean = null;
        try {
            // manifestVer is not read from the message, so a parsed bean keeps the 1 set by the
            // constructor. A missing action becomes 0, which reads as ACTION_DOWN, and malformed
            // input returns null.
            JSONObject j = new JSONObject(value);
            bean = new RemoteControlEventBean();
            bean.keyCode = j.optInt("keyCode");
            bean.action = j.optInt("action");
        } catch (Exception e) {
            SinkLog.w("RemoteControlEventBean ", e);
        }
        return bean;
    }

    public String toJson() {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("manifestVer", manifestVer);
            j.put("keyCode", keyCode);
            j.put("action", action);
            result = j.toString();
        } catch (Exception e) {
            // On failure the error is logged and the empty string is returned.
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
