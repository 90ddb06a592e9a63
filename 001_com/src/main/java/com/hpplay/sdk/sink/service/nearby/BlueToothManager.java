package com.hpplay.sdk.sink.service.nearby;

public class BlueToothManager {
}
