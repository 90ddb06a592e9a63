package com.hpplay.sdk.sink.player;

import android.content.Context;

/**
 * Player that the host loads by class name: createPlayer makes the player that does the work, and
 * setDataSource takes a plain HappyDataSource instead of OutParameters.
 */
public interface IHappyPlayer extends IPlayer {
    IHappyPlayer createPlayer();

    void setDataSource(Context context, HappyDataSource dataSource);
}
