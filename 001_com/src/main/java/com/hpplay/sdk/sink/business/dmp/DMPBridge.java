package com.hpplay.sdk.sink.business.dmp;

public class DMPBridge {
}
