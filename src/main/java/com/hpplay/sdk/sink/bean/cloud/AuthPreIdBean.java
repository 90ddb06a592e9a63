package com.hpplay.sdk.sink.bean.cloud;

/**
 * Reply of the pre-id auth request.
 */
public class AuthPreIdBean {
    public int status;
}
