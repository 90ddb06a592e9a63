/*
 * Callback that receives a ReceiverPropertyBean whenever receiver properties change.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;

public interface ReceiverPropertyListener {
    void onReceiverPropertyChanged(ReceiverPropertyBean bean);
}
