/*
 * Handles the play-end config reply for one cast started through ContentPostProcessor.onStartCast.
 * A null config or a nonzero code clears the cast's stored entry, loads the post-video ad and
 * reports failure with a value that depends on the code. A successful reply is stamped with the
 * cast start time and stored. It is then reported with its resource mode and, when it has a pId,
 * followed by a prepare dispatch. The ad is still loaded unless the config has priority 1 and a
 * pId. The stored entry is what ContentPostProcessor.onStopCast later reads.
 */
package com.hpplay.sdk.sink.business.contentpost;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ContentPostConfig;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPostADProcessor;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.MemoryInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;

class StartCastCallback implements ConfigCallback {
    final ContentPostProcessor processor;
    final OutParameters parameters;
    /**
     * Taken in onStartCast before the request was sent.
     */
    final long startTime;

    StartCastCallback(ContentPostProcessor processor, OutParameters parameters, long startTime) {
        this.processor = processor;
        this.parameters = parameters;
        this.startTime = startTime;
    }

    @Override
    public void result(ContentPostConfig config) {

        // Null comes from a failed request or from the listener's parse.
        if (config == null) {
            processor.setContentConfig(parameters.getKey(), null);
            VideoPostADProcessor.getInstance().loadVideoPostAD(parameters);
            // 上报结果
            CloudDataReport.getInstance().onPostSDKRequest("2", parameters, false, "100104001", "", "");
            SinkLog.i("ProcessContentPost", "processOnStartCast, show ad, config is null");
            return;
        }

        if (config.code != 0) {
            processor.setContentConfig(parameters.getKey(), null);
            VideoPostADProcessor.getInstance().loadVideoPostAD(parameters);
            // 上报结果
            String value = "";
            // Codes 210002 and 210008 report the source channel, 210005 the SDK int, and 210007
            // the memory total divided by 1024. Any other code reports an empty value.
            if (config.code == 210002 || config.code == 210008) {
                value = parameters.sourceChannel;
            } else if (config.code == 210005) {
                value = String.valueOf(DeviceProperties.getSdkInt());
            } else if (config.code == 210007) {
                value = "" + MemoryInfo.getMemTotal() / (1024);
            }
            CloudDataReport.getInstance().onPostSDKRequest("2", parameters, false, "" + config.code, value, "");
            SinkLog.i("ProcessContentPost", "processOnStartCast, show ad, wrong code:" + config.code);
            return;
        }

        // 4. 拉起成功
        config.contentStartTime = startTime;
        // Must be stored before dispatchAppPrepareSDK, which reads it back by key. In the reverse
        // order, postInfo would be null.
        processor.setContentConfig(parameters.getKey(), config);

        // 若有参数
        if (!TextUtils.isEmpty(config.pId)) {
            // Resource mode 0 is reported as "5" and any other value as "4". Both branches send
            // the same report, and only the one with a pId also prepares.
            CloudDataReport.getInstance().onPostSDKRequest("2", parameters, true, "" + config.code, "", config.resourceStartMode == 0 ? "5" : "4");
            processor.dispatchAppPrepareSDK(parameters);
        } else {
            CloudDataReport.getInstance().onPostSDKRequest("2", parameters, true, "" + config.code, "", config.resourceStartMode == 0 ? "5" : "4");
        }

        // 若内容优先级
        if (config.priority == 1 && !TextUtils.isEmpty(config.pId)) {
            // 1.sink侧主动关闭接收，2发射方主动停止投屏，3推流前遥控器打开关闭,都用标记
            SinkLog.i("ProcessContentPost", "processOnStartCast, show content, content priority");
        } else {
            // The ad loads when priority is not 1 or pId is empty. The stored config stays in
            // place either way, so onStopCast can still act on it.
            SinkLog.i("ProcessContentPost", "processOnStartCast, ad priority");
            // 广告优先，显示广告视频
            VideoPostADProcessor.getInstance().loadVideoPostAD(parameters);
        }
    }

}
