/*
 * Runnable that shows a toast with the "sdcard_short" resource text on the application context
 * from APIFileUtil each time it is run.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;

// sdcard空间不足
class SdcardShortToastTask implements Runnable {
    final PluginDownLoader mPluginDownloader;

    SdcardShortToastTask(PluginDownLoader pluginDownLoader) {
        mPluginDownloader = pluginDownLoader;
    }

    @Override
    public void run() {
        ToastUtils.showToast(APIFileUtil.getApplication(), Resource.getString("sdcard_short"), 1);
    }
}
