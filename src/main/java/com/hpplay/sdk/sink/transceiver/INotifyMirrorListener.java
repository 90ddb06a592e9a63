/*
 * Receives a sender's request for this receiver to start mirroring.
 */
package com.hpplay.sdk.sink.transceiver;

import com.hpplay.sdk.sink.transceiver.bean.SourceNotifySinkMirrorBean;

public interface INotifyMirrorListener {
    void onNotifyMirror(SourceNotifySinkMirrorBean bean);
}
