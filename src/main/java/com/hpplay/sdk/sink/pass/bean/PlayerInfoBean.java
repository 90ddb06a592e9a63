package com.hpplay.sdk.sink.pass.bean;

/**
 * Player info a sender gives for one uri: request header, loop mode, media codes and the aes key
 * of an encrypted stream.
 */
public class PlayerInfoBean extends BaseBean {
    public String uri;
    public String header;
    public int loopMode = -1;
    public String tid;
    public String vuuid;
    public String vsession;
    public String mediaCode;
    public String mediaScode;
    public String mediaCpcode;
    public AesBean aes;

    public static class AesBean {
        public int mode;
        public String key;
        public String iv;
    }
}
