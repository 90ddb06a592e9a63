package com.hpplay.sdk.sink.bean;

/**
 * One plugin download request: which plugin, for which source message, and how its progress is
 * shown.
 */
public class PluginBean {
    public String pluginID;
    public String sourceUid;
    public String msgID;
    public boolean isDownloadTip;                // 是否提示下载结果
    public boolean isNeedDownloadDeskPlugin;     // 镜像插件下载后是否还需下载桌面插件
    public int pluginTipType;                    // 提示类型

    public PluginBean(String pluginID, String sourceUid, String msgID, boolean isDownloadTip) {
        this.pluginID = pluginID;
        this.sourceUid = sourceUid;
        this.msgID = msgID;
        this.isDownloadTip = isDownloadTip;
    }

    @Override
    public String toString() {
        return "PluginBean{pluginID='" + pluginID + "', sourceUid='" + sourceUid + "', msgID='" + msgID
                + "', isDownloadTip=" + isDownloadTip + ", isNeedDownloadDeskPlugin=" + isNeedDownloadDeskPlugin
                + ", pluginTipType=" + pluginTipType + "}";
    }
}
