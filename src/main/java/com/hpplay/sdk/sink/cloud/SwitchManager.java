/*
 * Holds the cloud feature switches and answers feature queries for the sink. parseSwitch reads a
 * switch entity from JSON, decodes its sw_list with the session's pendingName and parses the
 * result into a SwitchBean. Each query then reads that bean, often together with local
 * SinkPreferences flags, the upgrade support level or the auth state. Several toggles stay on
 * unless both the local flag and the cloud value are 0, a few need the cloud to send 1, and
 * backend control needs both sides on.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.SdkFlags;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DecodeUtil;

public final class SwitchManager {
    /**
     * Created on the first getInstance call; resetInstance sets it back to null.
     */
    private static SwitchManager instance;
    private final String logTag = "SWI";

    /**
     * String form of the entity's ver. parseSwitch updates it as soon as the entity is valid, even
     * when decoding sw_list then fails.
     */
    public String version = "";
    public int syncState = 0;

    /**
     * Starts as a default bean, and parseSwitch swaps in a fresh default when the decoded text
     * does not parse, so none of the shown paths set it to null.
     */
    private SwitchBean switchBean = new SwitchBean();

    private SwitchManager() {

    }

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized SwitchManager getInstance() {
        if (instance == null) {
            instance = new SwitchManager();
        }
        return instance;
    }

    /**
     * Returns false and keeps the previous switches for empty input, unparsable or sw_list-less
     * JSON, or a decode exception. It returns true once decoding succeeds, even if the decoded
     * text is not a valid SwitchBean, in which case all switches fall back to defaults.
     */
    public boolean parseSwitch(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        AuthSDKBean.DataEntity.SwitchEntity switchEntity = JsonMapper.fromJson(source, AuthSDKBean.DataEntity.SwitchEntity.class);
        if (switchEntity == null || TextUtils.isEmpty(switchEntity.sw_list)) {
            SinkLog.w(logTag, "analyzeSwitch invalid sw data");
            return false;
        }
        SessionManager session = SessionManager.getInstance();
        version = "" + switchEntity.ver;
        String str = null;
        try {
            // The session's pendingName is passed as the decode key; any exception here is caught
            // and reported as false.
            str = DecodeUtil.decode(switchEntity.sw_list, session.pendingName);
        } catch (Exception e) {
            SinkLog.w(logTag, "analyzeSwitch decode failed " + e);
            return false;
        }
        SinkLog.i(logTag, "analyzeSwitch after: " + str);
        switchBean = JsonMapper.fromJson(str, SwitchBean.class);
        if (switchBean == null) {
            SinkLog.w(logTag, "analyzeSwitch failed,create default SwitchBean");
            switchBean = new SwitchBean();
        }
        return true;
    }

    public void clear() {

    }

    // 投屏心跳开关
    public final boolean isMirrorHeartEnabled() {
        // Opt-in: only an enable value of exactly 1 turns it on, and a missing mirrorheart block
        // means off.
        if (switchBean != null && switchBean.mirrorheart != null && switchBean.mirrorheart.enable == 1) {
            SinkLog.i(logTag, "mh enable");
            return true;
        }
        return false;
    }

    // 投屏心跳间隔，默认为-1
    public final int getMirrorHeartInterval() {
        // When the block exists its interval is returned as sent, so -1 appears only for a missing
        // block.
        if (switchBean != null && switchBean.mirrorheart != null) {
            return switchBean.mirrorheart.interval;
        }
        return -1;
    }

    // yim 心跳开关
    public final boolean isYimHeartEnabled() {
        if (switchBean != null && switchBean.yimht != null && switchBean.yimht.enable == 1) {
            SinkLog.i(logTag, "yim mh enable");
            return true;
        }
        return false;
    }

    // yim 心跳时间间隔，默认为60
    public final int getYimHeartInterval() {
        // 60 is used only when the yimht block is missing; otherwise the sent interval is returned
        // unchanged.
        if (switchBean != null && switchBean.yimht != null) {
            return switchBean.yimht.interval;
        }
        return 60;
    }

    // 数据上报开关
    public final boolean isDataReportEnabled() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.dataReportUrl)) {
            SinkLog.i(logTag, "dr tip a");
            return false;
        }
        // Any nonzero upgrade support level disables reporting before the flags are checked.
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "dr return false");
            return false;
        }
        boolean flag1 = true;
        boolean flag2 = true;
        if (SinkPreferences.getDataReportFlag() == 0) {
            SinkLog.i(logTag, "dr disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.datareport == 0) {
            SinkLog.i(logTag, "dr tip");
            flag2 = false;
        }
        // Off only when both sides say 0. For example, local flag 0 with cloud datareport 1 gives
        // false || true, which is enabled unless AuthManager reports auth failed.
        boolean isEnable = flag1 || flag2;
        return isEnable && !isAuthFailed();
    }

    // 视频 logo 开关
    public final boolean isVideoLogoEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (SinkPreferences.getVideoLogo() == 0) {
            SinkLog.i(logTag, "vlogo disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.videologo == 0) {
            SinkLog.i(logTag, "vlogo tip");
            flag2 = false;
        }
        // Same either-side rule: the video logo is hidden only when the local preference and the
        // cloud videologo are both 0.
        return flag1 || flag2;
    }

    // 镜像 logo 开关
    public final boolean isMirrorLogoEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (SinkPreferences.getMirrorLogo() == 0) {
            SinkLog.i(logTag, "mlogo disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.mirrorlogo == 0) {
            SinkLog.i(logTag, "mlogo tip");
            flag2 = false;
        }
        // Enabled unless the local mirror logo preference and the cloud mirrorlogo are both 0.
        return flag1 || flag2;
    }

    // 镜像设置开关
    public final boolean isMirrorSetEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (SinkPreferences.getMirrorSetting() == 0) {
            SinkLog.i(logTag, "ms disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.mirrorset == 0) {
            SinkLog.i(logTag, "ms tip");
            flag2 = false;
        }
        return flag1 || flag2;
    }

    // 镜像加载页开关
    public final boolean isMlEnabled() {
        // Depends only on the local preference; the cloud bean is not consulted.
        if (SinkPreferences.getMirrorLoadingView() == 0) {
            SinkLog.i(logTag, "ml disable");
            return false;
        }
        return true;
    }

    // dlna开关
    public final boolean isDlnaEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (!SinkPreferences.isDlnaEnable()) {
            SinkLog.i(logTag, "dlna disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.dlna == 0) {
            SinkLog.i(logTag, "dlna tip");
            flag2 = false;
        }
        // DLNA stays on if either the local preference or the cloud dlna value allows it.
        return flag1 || flag2;
    }

    // lelinkfp 开关
    public final boolean isLelinkFpEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (!SinkPreferences.isLelinkFpEnable()) {
            SinkLog.i(logTag, "lefp disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.lelinkfp == 0) {
            SinkLog.i(logTag, "lefp tip");
            flag2 = false;
        }
        return flag1 || flag2;
    }

    // 镜像功能开关
    public final boolean isMirrorEnabled() {
        // Cloud only: any value except 0 keeps mirroring on.
        if (switchBean != null && switchBean.mirror == 0) {
            SinkLog.i(logTag, "m tip");
            return false;
        }
        return true;
    }

    // fixupdate 开关
    public final boolean isFixUpdateEnabled() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.fixUpdateUrl)) {
            return false;
        }
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "hfe return false");
            return false;
        }
        // Opt-in: after the level check, only a cloud fixupdate of exactly 1 enables it.
        return switchBean != null && switchBean.fixupdate == 1;
    }

    // im 开关
    public final boolean isImEnabled() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.imUrl)) {
            SinkLog.i(logTag, "im tip a");
            return false;
        }
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "im return false");
            return false;
        }
        // Unlike the either-side toggles, a cloud value of 0 alone turns IM off, and auth failure
        // also turns it off.
        if (switchBean != null && switchBean.im == 0) {
            SinkLog.i(logTag, "im tip");
            return false;
        }
        return !isAuthFailed();
    }

    // gslb开关
    public final boolean isGslbEnabled() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.gslbUrl)) {
            SinkLog.i(logTag, "gslb tip a");
            return false;
        }
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "gslb return false");
            return false;
        }
        // No cloud switch is read; the upgrade support level alone decides.
        return true;
    }

    // castControl 开关
    public final boolean isCastControlEnabled() {
        if (isAuthFailedTip()) {
            return false;
        }
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "cstc return false");
            return false;
        }
        // A cloud castControl of 0 disables it; any other value keeps it on.
        if (switchBean != null && switchBean.castControl == 0) {
            return false;
        }
        return true;
    }

    // pcfg 开关
    public final boolean isPcfgEnabled() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.pcfgUrl)) {
            return false;
        }
        if (ConfigControl.getUpgradeSupportLevel() != 0) {
            SinkLog.i(logTag, "pcfg return false");
            return false;
        }
        return true;
    }

    /**
     * Only the auth failure tip combined with an empty check config URL stops the check.
     */
    public final boolean shouldCheckConfig() {
        if (isAuthFailedTip() && TextUtils.isEmpty(CloudUrls.checkConfigUrl)) {
            return false;
        }
        return true;
    }

    public final boolean isAdEnabled() {
        if (isAuthFailedTip()) {
            return false;
        }
        boolean flag1 = true;
        boolean flag2 = true;
        if (SinkPreferences.getAdEnableFlag() == 0) {
            SinkLog.i(logTag, "ad disable");
            flag1 = false;
        }
        if (switchBean != null && switchBean.ad == 0) {
            SinkLog.i(logTag, "ad tip");
            flag2 = false;
        }
        // Ads stay on unless the local ad flag and the cloud ad value are both 0.
        return flag1 || flag2;
    }

    // kfc 开关
    public final boolean isKfcEnabled() {
        // On unless the cloud sends kfc 0.
        return switchBean == null || switchBean.kfc != 0;
    }

    /**
     * Reads only the local video setting: any nonzero value enables it.
     */
    public final boolean isAcEnabled() {
        return SinkPreferences.getVideoSetting() != 0;
    }

    // lelinkplayer 开关
    public final boolean isLepEnabled() {
        boolean flag1 = true;
        boolean flag2 = true;
        if (!SinkPreferences.isLelinkPlayerUsable()) {
            SinkLog.i(logTag, "lep disable by a");
            flag1 = false;
        }
        if (switchBean != null && switchBean.lelinkplayer == 0) {
            flag2 = false;
        }
        // Either side allowing the player is enough; the disable log is written only when both
        // refuse.
        if (flag1 || flag2) {
            return true;
        }
        SinkLog.i(logTag, "lep disable");
        return false;
    }

    /**
     * Mirrors the local ad player preference exactly.
     */
    public final boolean isCacheEnabled() {
        if (SinkPreferences.isAdPlayer()) {
            return true;
        } else {
            return false;
        }
    }

    // 卡顿超时开关
    public final boolean isPlayTimeoutEnabled() {
        if (switchBean != null && switchBean.playTimeOut != null && switchBean.playTimeOut.enable == 1) {
            SinkLog.i(logTag, "pt enable");
            return true;
        }
        return false;
    }

    // 卡顿超时时长，默认为90
    public final int getPlayTimeout() {
        if (switchBean != null && switchBean.playTimeOut != null) {
            // 90 is used only when the block is missing; a present block returns timeOut as sent.
            return switchBean.playTimeOut.timeOut;
        }
        return 90;
    }

    /**
     * True only for auth mode 1; every other mode, including 0, gives false.
     */
    public final boolean isAkEnabled() {
        return SinkPreferences.getAuthMode() == 1;
    }

    //异常设备信息
    public final SwitchBean.InvalidDevBean getInvalidDev() {
        // Returns the bean's invalidDev as it is; the null return below covers only a missing
        // bean.
        if (switchBean != null) {
            return switchBean.invalidDev;
        }
        return null;
    }

    // 固定返回false
    public final boolean isAuthFailedTip() {
        return false;
    }

    /**
     * Delegates to the static AuthManager.isAuthFailed, so the value is read fresh on every query.
     */
    private boolean isAuthFailed() {
        return AuthManager.isAuthFailed();
    }

    // 云端与本地的后台控制开关都打开时才生效
    public final boolean isBackendControlEnabled() {
        boolean flag1 = true;
        // The cloud side counts as on when the CIBN_BK block is missing or enable is nonzero. For
        // example, enable 0 gives false whatever the local switch, and a local switch of 0 gives
        // false whatever the cloud sends.
        if (switchBean == null || switchBean.CIBN_BK == null || switchBean.CIBN_BK.enable != 0) {
            flag1 = true;
        } else {
            flag1 = false;
        }
        return flag1 && SinkPreferences.getNativeControlSwitch() != 0;
    }

    public final boolean isLocalControlEnabled() {
        // On unless the cloud sends CIBNLocalControl 0.
        return switchBean == null || switchBean.CIBNLocalControl != 0;
    }

    public final boolean isFailControlEnabled() {
        // On unless the cloud sends CIBNFailControl 0.
        return switchBean == null || switchBean.CIBNFailControl != 0;
    }

    // yim 开关
    public boolean isYimEnabled() {
        // Cloud only: yim 0 disables it, and anything else enables it.
        if (switchBean != null && switchBean.yim == 0) {
            SinkLog.i(logTag, "yim disable");
            return false;
        }
        return true;
    }

    public final boolean isMsshowEnabled() {
        // On unless the cloud sends msshow 0.
        return switchBean == null || switchBean.msshow != 0;
    }

    // usb开关
    public final boolean isUsbEnabled() {
        // Opt-in: only usb == 1 from the cloud enables it.
        return switchBean != null && switchBean.usb == 1;
    }

    /**
     * Needs a nonzero local mDNS flag, then either cloud brsearch 1 or a local detail cast info
     * flag of 1. For example, mDNS 1, brsearch 0 and detail 1 give true, while mDNS 0 gives false
     * whatever else is set.
     */
    public boolean isBrsearchEnabled() {
        boolean mdnsInfoEnable = SinkPreferences.getMdnsEnable() != 0;
        if (mdnsInfoEnable) {
            boolean cloudSwitchEnable = switchBean != null && switchBean.brsearch == 1;
            if (cloudSwitchEnable) {
                return true;
            } else if (SinkPreferences.getShowDetailCastInfo() == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public int getSessionLimit() {
        if (switchBean != null) {
            // Returns slimit as parsed; 5 is used only when no bean is present.
            return switchBean.slimit;
        }
        return 5;
    }

    public final boolean isNoLinkEnabled() {
        return false;
    }

    public final boolean isDebugMode() {
        if (SdkFlags.isApkBuild) {
        }
        return false;
    }

    /**
     * Returns dls as parsed; 1 is used only for a missing bean.
     */
    public final int getDls() {
        if (switchBean != null) {
            return switchBean.dls;
        }
        return 1;
    }

    /**
     * True when a non-empty auth tid has been stored.
     */
    public final boolean hasAppKey() {
        return !TextUtils.isEmpty(SinkPreferences.getAuthTid());
    }

    /**
     * Returns player as parsed; 0 is used only for a missing bean.
     */
    public int getPlayer() {
        if (switchBean != null) {
            return switchBean.player;
        }
        return 0;
    }

    /**
     * Returns the current bean object. A later parseSwitch assigns a new one, so a reference a
     * caller kept still holds the old switches.
     */
    public SwitchBean getSwitchBean() {
        return switchBean;
    }

    /**
     * The next getInstance builds a fresh instance with an empty version and default switches,
     * discarding the parsed data.
     */
    public static void resetInstance() {
        instance = null;
    }
}
