/*
 * Mutable holder for a single public url string describing a request.
 */
package com.hpplay.sdk.sink.server;

public class LBRequest {
    public String url;
}
