/*
 * Dispatches the play controller's handler messages to controller actions: loading tips and
 * timeouts, the float layer, delayed finish and player init, the decrypted URL and the
 * player-ready flag. It returns false for every message, so the Handler's own handleMessage still
 * runs afterwards.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.ads.bridge.AdDataBridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PlayMessageCallback implements Handler.Callback {

    final PlayController controller;

    PlayMessageCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0: // loading 提示
                if (controller.mMirrorTip != null) {
                    controller.mMirrorTip.checkLoading();
                }
                break;
            case 1: // 分步 loading 超时
                // Step timeouts escalate by arg1: steps 1 and 2 show tip texts, step 3 reports a
                // play error, and other values do nothing.
                switch (message.arg1) {
                    case 1:
                        controller.showMirrorTips(Resource.getString("timeout_loading_step_1"));
                        break;
                    case 2:
                        controller.showMirrorTips(Resource.getString("timeout_loading_step_2"));
                        break;
                    case 3:
                        controller.reportPlayError("100103002");
                        break;
                }
                break;
            case 2: // 添加浮层
                if (null != controller.mActivity && controller.mAdProcessor != null) {
                    controller.mAdProcessor.showFloat(controller.mActivity, controller, controller.mPlayInfo);
                    AdDataBridge.getInstance().setPlayInfo(controller.mPlayInfo);
                }
                break;
            case 100:
                SinkLog.w("PlayController", "WHAT_DELAY_FINISH");
                controller.finishActivity();
                break;
            case 4: // 延迟初始化播放器
                controller.initPlayer();
                break;
            case 3: // loading 超时
                SinkLog.w("PlayController", "loading timeout");
                // castType 1 reports a play error; any other type, including a null play info,
                // goes to the mirror error path.
                if (null != controller.mPlayInfo && controller.mPlayInfo.castType == 1) {
                    controller.reportPlayError("100103002");
                } else {
                    controller.handleMirrorError("100102005", -1);
                }
                break;
            case 200:
                String url = (String) message.obj;
                SinkLog.w("PlayController", "WHAT_URL_DECRYPT mPlayInfo:" + controller.mPlayInfo);
                // The URL is applied only for player type 2 with a play info present; a null or
                // empty URL is dropped and the video player is not initialised.
                if (BusinessManager.getInstance().getPlayerType() == 2 && controller.mPlayInfo != null) {
                    if (!TextUtils.isEmpty(url)) {
                        controller.mPlayInfo.url = url;
                        controller.initVideoPlayer();
                    }
                }
                break;
            case 300:
                SinkLog.i("PlayController", "WHAT_SHOW_VIDEO_POST");
                controller.mPlayerReady = true;
                break;
        }
        return false;
    }

}
