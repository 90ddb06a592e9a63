package com.hpplay.sdk.sink.feature;

public interface ILockSwitchCallback {
    boolean onLockSwitch();
}
