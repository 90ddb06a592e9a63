/*
 * Answers queries from the preempt module by request code. Code 1 checks whether a given String
 * names the same user, code 2 returns the processor's preempt state, and other codes return null.
 */
package com.hpplay.sdk.sink.business.preempt;

import com.hpplay.sdk.sink.preempt.PreemptListener;
import com.hpplay.sdk.sink.util.SinkUtils;

class PreemptCallback implements PreemptListener {
    final PreemptProcessor processor;

    PreemptCallback(PreemptProcessor preemptProcessor) {
        this.processor = preemptProcessor;
    }

    @Override
    public Object onCallback(int i, Object... objArr) {
        Boolean bool = null;
        switch (i) {
            case 1:
                // Code 1 needs at least one argument. A first argument that is not a String yields
                // null instead of a Boolean.
                if (objArr[0] != null && (objArr[0] instanceof String)) {
                    bool = SinkUtils.isTheSameUser(objArr[0].toString());
                }
                return bool;
            case 2:
                return this.processor.queryPreemptState();
            default:
                return bool;
        }
    }
}
