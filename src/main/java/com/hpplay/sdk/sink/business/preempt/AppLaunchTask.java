/*
 * Runnable that launches the stored package through StartAppUtil when run, typically off the
 * caller's thread.
 */
package com.hpplay.sdk.sink.business.preempt;

import com.hisense.hitv.hicloud.StartAppUtil;

/**
 * 此类是抢占之后启动应用的操作
 */
class AppLaunchTask implements Runnable {
    final PreemptProcessor processor;
    final String packageName;

    AppLaunchTask(PreemptProcessor processor, String packageName) {
        this.processor = processor;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // The processor's context is read when the task runs, not when it is built.
        StartAppUtil.getInstance().startApp(processor.mContext, packageName);
    }
}
