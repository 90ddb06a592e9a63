/*
 * Callback invoked with the CastInfo of a cast when its video finishes.
 */
package com.hpplay.sdk.sink.business.vod;

import com.hpplay.sdk.sink.api.CastInfo;

public interface IVodListener {
    void onCastVideoFinish(CastInfo info);
}
