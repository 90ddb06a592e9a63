/*
 * Callback through which a listener receives a ReceiverPropertyBean.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;

public interface IReceiverPropertyListener {
    /**
     * 接收端属性回调
     */
    void onReceiverPropertyArrived(ReceiverPropertyBean bean);
}
