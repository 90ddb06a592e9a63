package com.hpplay.sdk.sink.core;

public class CoreTimerManager {
}
