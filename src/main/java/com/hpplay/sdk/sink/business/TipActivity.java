package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.bpi.IActivity;

/**
 * The tip activity (buy, auth and notice pages), started with an int extra "type". It hosts the
 * tip entity the module loader put in LelinkManager (iTipActivity).
 */
public class TipActivity extends BusinessActivity {

    @Override
    protected IActivity getEntity() {
        return LelinkManager.getInstance().iTipActivity;
    }
}
