/*
 * Shows the sdcard_short string as a toast from the application context, using duration value 1,
 * whenever the task is run.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;

class SdcardShortTipTask implements Runnable {
    final PluginDownLoader downloader;

    SdcardShortTipTask(PluginDownLoader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        ToastUtils.showToast(APIFileUtil.getApplication(), Resource.getString("sdcard_short"), 1);
    }
}
