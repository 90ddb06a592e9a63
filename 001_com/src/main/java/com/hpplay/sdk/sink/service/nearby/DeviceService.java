package com.hpplay.sdk.sink.service.nearby;

public class DeviceService {
}
