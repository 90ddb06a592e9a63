/*
 * Single-method callback that hands a PlayerConfigBean result to its implementer.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;

public interface PlayerConfigCallback {
    void onResult(PlayerConfigBean bean);
}
