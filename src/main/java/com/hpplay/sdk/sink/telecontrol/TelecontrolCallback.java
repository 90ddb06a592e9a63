/*
 * Callback through which the server runs commands and learns of a port change; callers in this
 * package read the result from the bean they pass in.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

public interface TelecontrolCallback {
    /**
     * 执行操作
     *
     * @param device 参数详情见TelecontrolBean
     * @return 参数详情见TelecontrolBean
     */
    TelecontrolBean onExecuteAction(TelecontrolBean device);

    /**
     * 服务更换端口时回调
     *
     * @param port 当前服务的端口
     */
    void onChangeServerPort(int port);
}
