/*
 * Parsed plugin reply: a status, a tip mode, a list of disabled plugin id and version pairs, and a
 * list of plugin entries with version, md5 and downUrl.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

public class PluginInfoBean {
    /**
     * 仅限提示一次
     */
    public static final int PLUGIN_TIP_TYPE_ONE = 1;
    /**
     * 注册盒子2提示，并且仅限提示一次
     */
    public static final int PLUGIN_TIP_TYPE_TWO = 2;
    /**
     * 注册盒子2提示
     */
    public static final int PLUGIN_TIP_TYPE_DEFAULT = 0;
    public DataBean data;
    public int status;
    /**
     * Its default value of 0 is PLUGIN_TIP_TYPE_DEFAULT.
     */
    public int pluginTipType;

    public static class DataBean {

        public List<DisabledListBean> disabledList;
        public List<PluginInfoListBean> pluginInfoList;

        public static class DisabledListBean {
            public String pluginId;
            public String pluginVersion;
        }

        public static class PluginInfoListBean {
            public int isAuto;
            /**
             * An int here but a String in DisabledListBean, so matching the two lists by version
             * needs a conversion.
             */
            public int pluginVersion;
            public String md5;
            public String pluginGroupId;
            public String channelId;
            public String pluginId;
            public String downUrl;
        }
    }
}
