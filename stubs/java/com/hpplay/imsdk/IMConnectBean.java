/* Stand-in for the IM client library's connect settings (com.hpplay.imsdk); the real library is not available. */
package com.hpplay.imsdk;

public class IMConnectBean {
    public String imUrl;
    public String uid;
    public String appid;
    public int sdkVersion;
    public String token;
    public String capability;
}
