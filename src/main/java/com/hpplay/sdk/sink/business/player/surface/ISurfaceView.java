package com.hpplay.sdk.sink.business.player.surface;

/**
 * A view whose surface life ISurfaceListener reports.
 */
public interface ISurfaceView {
}
