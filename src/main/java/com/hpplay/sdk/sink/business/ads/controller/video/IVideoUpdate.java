/*
 * Hooks a video ad controller calls on its timing helper: loading started, prepared, resume and
 * pause with player and ad data, then release.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;

public interface IVideoUpdate {
    void onVideoStartLoad(VideoADController adController);

    void onVideoPrepared(AbsPlayerView absPlayerView, EffectiveBean effectiveBean);

    void onVideoResume(AbsPlayerView absPlayerView, EffectiveBean effectiveBean);

    void onVideoPause(AbsPlayerView absPlayerView, EffectiveBean effectiveBean);

    void releaseUpdate();
}
