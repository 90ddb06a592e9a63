/*
 * Answers preemption queries by integer type: 2 returns the processor's casting state, 1 checks a
 * String uuid argument with the sink utilities, and any other type returns null.
 */
package com.hpplay.sdk.sink.business.preempt;

import com.hpplay.sdk.sink.preempt.PreemptCallbackListener;
import com.hpplay.sdk.sink.util.SinkUtils2;

/**
 * 此类是抢占时的回调等操作
 */
class PreemptCallback implements PreemptCallbackListener {
    final PreemptProcessor processor;

    PreemptCallback(PreemptProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Object onCallback(int type, Object... args) {
        Object ret = null;
        switch (type) {
            case 2:
                ret = processor.isCasting();
                break;
            case 1:
                // Only a non-null String first argument is checked; otherwise ret stays null
                // rather than false.
                if (args[0] != null && args[0] instanceof String) {
                    ret = SinkUtils2.isTheSameUserUuid(args[0].toString());
                }
                break;
        }
        return ret;
    }
}
