/*
 * One VIP entry: its type, its end time as a string, and an op value.
 */
package com.hpplay.sdk.sink.auth2;

public class VipInfo {
    public int vip_type;
    public String end_time;
    public int op;
}
