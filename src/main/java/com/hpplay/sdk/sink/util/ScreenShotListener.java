package com.hpplay.sdk.sink.util;

public interface ScreenShotListener {
    /**
     * 回传截图文件的地址。
     *
     * @param shotPath 截取到的屏幕截图文件的完整路径
     */
    void onScreenShotFileCreate(String shotPath);
}
