/*
 * Holds a response status and message, plus nested data with a VIP flag, a code and a code time.
 */
package com.hpplay.sdk.sink.pincode.bean;

public class PinCodeBean {
    public int status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int isvip;
        public String code;
        public int codeTime = 1440;
    }

}
