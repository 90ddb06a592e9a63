/*
 * Callback that receives each IMMsgBean as one message arrives.
 */
package com.hpplay.sdk.sink.api;

public interface IMMsgCallback {
    void onMsgReceived(IMMsgBean bean);
}
