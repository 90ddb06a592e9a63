/*
 * Handles messages for custom monitor reports. A message with what 1 carries a monitor index in
 * arg1, and each URL of that monitor is reported through ADRequest.reportEndAd with the
 * controller's effective bean.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

class CustomMonitorHandler implements Handler.Callback {
    final VideoADController controller;

    CustomMonitorHandler(VideoADController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int index = msg.arg1;
                // Nothing is reported unless the controller accepts the index.
                if (controller.isMonitorIndexValid(index)) {
                    List<String> urls = controller.effectiveBean.monitors.get(index).mtors;
                    // Reports are sent only when the URL list has at least one entry.
                    // Each URL then gets the monitor's time converted from seconds to
                    // milliseconds.
                    if (urls != null && urls.size() > 0) {
                        for (String url : urls) {
                            SinkLog.i(controller.tag, "custom monitor report");
                            // The cast truncates: a time of 1.2345 s reports 1234 ms.
                            ADRequest.reportEndAd(controller.context, controller.effectiveBean, url, (int) (controller.effectiveBean.monitors.get(index).time * 1000.0));
                        }

                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
