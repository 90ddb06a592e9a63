package com.hpplay.sdk.sink.api;

/**
 * Public form of business.vod.IVodListener, set with setOption(65673).
 */
public interface IVodListener extends com.hpplay.sdk.sink.business.vod.IVodListener {
    void onCastVideoPrepare(CastInfo info);
}
