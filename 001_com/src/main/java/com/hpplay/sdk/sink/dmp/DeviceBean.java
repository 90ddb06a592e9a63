package com.hpplay.sdk.sink.dmp;

public class DeviceBean {
}
