/*
 * Extends IPlayer with a way to open media from an OutParameters, which may throw on bad input,
 * permissions or state.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.protocol.OutParameters;

import java.io.IOException;

public interface ILelinkPlayer extends IPlayer {
    void setDataSource(final OutParameters playInfo) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
}
