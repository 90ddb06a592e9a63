package com.hpplay.sdk.sink.preempt;

import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;

import java.util.Comparator;

/**
 * Orders the saved senders of a PreemptSaver list newest first, by their last update time.
 */
public class BeanComparator implements Comparator<CachedPreemptBean> {
    private final PreemptSaver saver;

    public BeanComparator(PreemptSaver saver) {
        this.saver = saver;
    }

    @Override
    public int compare(CachedPreemptBean first, CachedPreemptBean second) {
        return Long.compare(second.updateTime, first.updateTime);
    }
}
