/*
 * Holds one profile_idc with its VCL and NAL CPB bit-rate factors in public fields set by the
 * constructor.
 */
package com.hpplay.sdk.sink.util.bean;

public class H264BrFactorBean {
    public H264BrFactorBean(int profile_idc,int cpb_br_vcl_factor,int cpb_br_nal_factor){
        this.profile_idc = profile_idc;
        this.cpb_br_vcl_factor = cpb_br_vcl_factor;
        this.cpb_br_nal_factor = cpb_br_nal_factor;
    }
    public int profile_idc;
    public  int cpb_br_vcl_factor;
    public  int cpb_br_nal_factor;
}
