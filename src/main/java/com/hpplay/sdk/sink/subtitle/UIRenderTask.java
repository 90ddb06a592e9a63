/*
 * Delivers a subtitle to the change listener on the main thread. execute stores the subtitle and
 * posts this same instance to the main-thread executor, whose run hands the subtitle to the
 * listener.
 */
package com.hpplay.sdk.sink.subtitle;

import com.hpplay.sdk.sink.subtitle.model.Subtitle;
import com.hpplay.sdk.sink.subtitle.runtime.AppTaskExecutor;

/**
 * Subtitle UI渲染任务，放到主线程中执行UI渲染任务，防止UI异常
 */
public class UIRenderTask implements Runnable {

    private Subtitle mSubtitle;
    private SubtitleEngine.OnSubtitleChangeListener mOnSubtitleChangeListener;

    public UIRenderTask(SubtitleEngine.OnSubtitleChangeListener onSubtitleChangeListener) {
        mOnSubtitleChangeListener = onSubtitleChangeListener;
    }

    @Override
    public void run() {
        // The listener is read once into a local, so the null check and the call use the same
        // reference. The subtitle delivered is whatever the last execute stored before run.
        SubtitleEngine.OnSubtitleChangeListener listener = mOnSubtitleChangeListener;
        if (listener != null) {
            listener.onSubtitleChanged(mSubtitle);
        }
    }

    public void execute(Subtitle subtitle) {
        mSubtitle = subtitle;
        AppTaskExecutor.mainThread().execute(this);
    }
}
