/*
 * Initialises P2PController only when Feature2.isLegacyFlagB() returns true.
 */
package com.hpplay.sdk.sink.service.publish;

import com.hpplay.sdk.sink.adapter.Feature2;

public class P2PProxy {
    public static void init() {
        if (Feature2.isLegacyFlagB()) {
            P2PController.getInstance().init();
        }
    }
}
