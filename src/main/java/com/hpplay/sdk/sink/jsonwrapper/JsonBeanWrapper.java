package com.hpplay.sdk.sink.jsonwrapper;

/**
 * JsonWrapper under the name PassParser calls it by.
 */
public class JsonBeanWrapper extends JsonWrapper {
}
