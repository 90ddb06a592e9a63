/*
 * Relays the reverse-control start result to the owning PassParser. It replies on the describe
 * bean captured at construction, with status 0 on success and -1 on failure.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlStartListener;

class StartResultCallback implements ReverseControlStartListener {

    final PassParser owner;
    DescribeBean describeBean;

    public StartResultCallback(PassParser owner, DescribeBean describeBean) {
        this.owner = owner;
        this.describeBean = describeBean;
    }

    @Override
    public void onStartSuccess() {
        owner.sendReverseControlMessage(describeBean, 0);
    }

    @Override
    public void onStartFailed() {
        owner.sendReverseControlMessage(describeBean, -1);
    }
}
