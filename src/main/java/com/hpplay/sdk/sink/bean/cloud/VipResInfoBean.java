package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/**
 * @ClassName VipResInfoBean
 * @Description tv vip
 **/
public class VipResInfoBean {

    public int status;
    public List<DataEntity> data;

    public static class DataEntity {

        public String sourceId; // 视频源ID
        public String sourceName; // 视频源名称
        public String context; // 简介
        public String imageUrl; // 图片地址
        /**
         * 1 means the button opens a subscription and 2 means it tops up a balance.
         */
        public int button;  // 按钮: 1-开通/2-充值
        public String url;
    }
}
