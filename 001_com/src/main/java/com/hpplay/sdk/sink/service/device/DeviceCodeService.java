package com.hpplay.sdk.sink.service.device;

public class DeviceCodeService {
}
