package com.hpplay.sdk.sink.util;

class TimeOutCheckTask extends TimeOutTask {

    final TimeOutCheckUtil owner;

    TimeOutCheckTask(TimeOutCheckUtil util) {
        this.owner = util;
    }

    @Override
    public void run() {
        // Fires only if not removed from the handler first; reports RESULT_TIMEOUT, then drops
        // the bean.
        if (outCheckBean.timeOutListener != null) {
            outCheckBean.timeOutListener.onTimeOut(outCheckBean.id, TimeOutCheckUtil.RESULT_TIMEOUT);
        }
        owner.mTaskMap.remove(outCheckBean.id);
    }
}
