package com.hpplay.sdk.sink.jsonwrapper;

/**
 * JsonWrapper under the name the 003 callers use.
 */
public class JsonConverter extends JsonWrapper {
}
