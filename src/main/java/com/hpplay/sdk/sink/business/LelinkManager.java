/*
 * Process-wide holder of shared interface references for the service, activities, player and BPI.
 * They are public fields on one eagerly created instance that callers read and assign directly.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.player.IHappyPlayer;

public class LelinkManager {
    private static LelinkManager instance = new LelinkManager();
    public IService iService;
    public IActivity iActivity;
    public IActivity iTipActivity;
    public IHappyPlayer iPlayer;
    public IBPI iBPI;

    public static synchronized LelinkManager getInstance() {
        return instance;
    }
}
