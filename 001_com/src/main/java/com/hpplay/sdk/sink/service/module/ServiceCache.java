package com.hpplay.sdk.sink.service.module;

public class ServiceCache {
}
