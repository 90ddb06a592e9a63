/*
 * Holds one row of level limits keyed by name, level_idc and constraint_set3_flag. The constructor
 * copies its eleven arguments, in order, into the same-named public fields. Ten of them are ints,
 * so swapped arguments still compile, and table entries must follow the parameter order exactly.
 */
package com.hpplay.sdk.sink.util.bean;

/**
 *
 sps参数表
 */
public class H264LevelDescriptorBean {
    public  String name;
    public int level_idc;
    public int constraint_set3_flag;
    public int max_mbps;
    public int max_fs;
    public int max_dpb_mbs;
    public int max_br;
    public int max_cpb;
    public int max_v_mv_r;
    public int min_cr;
    public int max_mvs_per_2mb;

    public H264LevelDescriptorBean(String name, int level_idc,int constraint_set3_flag,
                                   int max_mbps, int max_fs, int max_dpb_mbs, int max_br,
                                   int max_cpb, int max_v_mv_r, int min_cr, int max_mvs_per_2mb) {
        this.name = name;
        this.level_idc = level_idc;
        this.constraint_set3_flag = constraint_set3_flag;
        this.max_mbps = max_mbps;
        this.max_fs = max_fs;
        this.max_dpb_mbs = max_dpb_mbs;
        this.max_br = max_br;
        this.max_cpb = max_cpb;
        this.max_v_mv_r = max_v_mv_r;
        this.min_cr = min_cr;
        this.max_mvs_per_2mb = max_mvs_per_2mb;
    }
}
