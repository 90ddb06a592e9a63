/*
 * Holds the cloud switch configuration for the sink as a process-wide singleton and answers
 * feature-enable questions from it. analyzeSwitch parses the switch JSON, decodes its sw_list with
 * the session's app secret and replaces mSwitchBean with the parsed SwitchBean. Every query method
 * reads that shared bean, usually combined with a local PreferenceStore value, the Feature
 * conference type, a CloudAPI root address or the auth state. Until analyzeSwitch succeeds,
 * queries see the default SwitchBean created with the instance.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Encode;

public final class Switch {
    private final String TAG = "SWI";
    /**
     * Version of the last payload that carried a non-empty sw_list, as text; it is set before
     * decoding, so it changes even when the decode then fails.
     */
    public String mSwitchVer = "";
    public int mRedirectSwitch = 0;
    /**
     * Parsed server switches read by the query methods; analyzeSwitch never leaves it null,
     * because a null parse result is swapped for a default bean.
     */
    private SwitchBean mSwitchBean = new SwitchBean();
    private static Switch sInstance;

    private Switch() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot build two
     * objects. After releaseInstance the next call builds a fresh instance with a default
     * SwitchBean and an empty version.
     */
    public static synchronized Switch getInstance() {
        if (sInstance == null) {
            sInstance = new Switch();
        }
        return sInstance;
    }

    /**
     * Returns true when a non-empty sw_list decodes without an exception, even if the decoded text
     * is not valid SwitchBean JSON; in that case the switches fall back to a default bean. Empty
     * input, an unparsable outer entity, an empty sw_list or a decode exception return false and
     * keep the previous bean.
     */
    public boolean analyzeSwitch(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        AuthSDKBean.DataEntity.SwitchEntity switchEntity = JsonWrapper.fromJson(result, AuthSDKBean.DataEntity.SwitchEntity.class);
        if (switchEntity != null && !TextUtils.isEmpty(switchEntity.sw_list)) {
            Session session = Session.getInstance();
            mSwitchVer = switchEntity.ver + "";
            String after = null;
            try {
                // sw_list is decoded with the app secret held in Session, so the session must
                // already hold that secret when this runs.
                after = Encode.decode(switchEntity.sw_list, session.mAppSecret);
            } catch (Exception e) {
                SinkLog.w("SWI", "analyzeSwitch decode failed " + e);
                return false;
            }
            SinkLog.i("SWI", "analyzeSwitch after: " + after);
            // Replaces the whole bean, so no value from an earlier payload survives a successful
            // parse.
            mSwitchBean = JsonWrapper.fromJson(after, SwitchBean.class);
            if (mSwitchBean == null) {
                SinkLog.w("SWI", "analyzeSwitch failed,create default SwitchBean");
                mSwitchBean = new SwitchBean();
            }
            return true;
        } else {
            SinkLog.w("SWI", "analyzeSwitch invalid sw data");
            return false;
        }
    }

    public void release() {
    }

    public final boolean isAbroad() {
        return false;
    }

    /**
     * Data reporting is off in conference mode, and also when both the local preference and the
     * server datareport field are 0; otherwise it is on unless authentication failed. Example:
     * local 0, server 1 with auth fine gives true.
     */
    public final boolean isDataReportEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sReportRoot)) {
            SinkLog.i("SWI", "dr tip a");
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "dr return false");
            return false;
        }
        boolean local = true;
        if (PreferenceStore.isDataReportEnable() == 0) {
            local = false;
            SinkLog.i("SWI", "dr disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.datareport == 0) {
            server = false;
            SinkLog.i("SWI", "dr tip");
        }
        if (!local && !server) {
            return false;
        }
        return !isAuthFailed();
    }


    /**
     * The feature stays on unless both the local preference and the server field are 0, so either
     * side alone keeps it enabled. Example: local 0, server 1 returns true; local 0, server 0
     * returns false. The other logo and mirror settings switches follow the same rule.
     */
    public final boolean isVideoLogoEnable() {
        boolean local = true;
        if (PreferenceStore.getVideoLogo() == 0) {
            local = false;
            SinkLog.i("SWI", "vlogo disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.videologo == 0) {
            server = false;
            SinkLog.i("SWI", "vlogo tip");
        }
        if (local || server) return true;
        return false;
    }

    public final boolean isMirrorLogoEnable() {
        boolean local = true;
        if (PreferenceStore.getMirrorLogo() == 0) {
            local = false;
            SinkLog.i("SWI", "mlogo disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.mirrorlogo == 0) {
            server = false;
            SinkLog.i("SWI", "mlogo tip");
        }
        if (local || server) return true;
        return false;
    }

    public final boolean isMirrorSetEnable() {
        boolean local = true;
        if (PreferenceStore.getMirrorSetting() == 0) {
            local = false;
            SinkLog.i("SWI", "ms disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.mirrorset == 0) {
            server = false;
            SinkLog.i("SWI", "ms tip");
        }
        if (local || server) return true;
        return false;
    }

    /**
     * Depends only on the local preference; the server bean is not consulted.
     */
    public final boolean isMirrorLoadingEnable() {
        boolean local = true;
        if (PreferenceStore.getMirrorLoadingView() == 0) {
            local = false;
            SinkLog.i("SWI", "ml disable");
        }
        if (local) return true;
        return false;
    }

    /**
     * Uses a boolean preference but the same rule: off only when the preference is false and the
     * server dlna field is 0.
     */
    public final boolean isDLNAEnable() {
        boolean local = true;
        if (!PreferenceStore.isDlnaEnabled()) {
            local = false;
            SinkLog.i("SWI", "dlna disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.dlna == 0) {
            server = false;
            SinkLog.i("SWI", "dlna tip");
        }
        if (local || server) return true;
        return false;
    }

    public final boolean isLelinkFpEnable() {
        boolean local = true;
        if (!PreferenceStore.isLelinkFpEnabled()) {
            local = false;
            SinkLog.i("SWI", "lefp disable");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.lelinkfp == 0) {
            server = false;
            SinkLog.i("SWI", "lefp tip");
        }
        if (local || server) return true;
        return false;
    }

    /**
     * Server-only switch; mirroring is disabled only by an explicit 0 in the bean.
     */
    public final boolean isMirrorEnable() {
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.mirror == 0) {
            server = false;
            SinkLog.i("SWI", "m tip");
        }
        return server;
    }

    /**
     * Opt-in, unlike most switches: the server must set fixupdate to exactly 1, and conference
     * mode blocks it regardless.
     */
    public final boolean isUpdateEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sUpdateRoot)) {
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "hfe return false");
            return false;
        }
        return mSwitchBean != null && mSwitchBean.fixupdate == 1;
    }

    public final boolean isHarassSoundPlayEnable() {
        return false;
    }

    /**
     * Conference mode, the server im flag and the auth state can each veto instant messaging;
     * local preferences play no part.
     */
    public final boolean isIMEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sIMDNSRoot)) {
            SinkLog.i("SWI", "im tip a");
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "im return false");
            return false;
        }
        if (mSwitchBean != null && mSwitchBean.im == 0) {
            SinkLog.i("SWI", "im tip");
            return false;
        }
        return !isAuthFailed();
    }

    public final boolean isGSLBValid() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sGLSBRoot)) {
            SinkLog.i("SWI", "gslb tip a");
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "gslb return false");
            return false;
        }
        return true;
    }

    public final boolean isHpplayControlEnable() {
        if (isAbroad()) {
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "cstc return false");
            return false;
        }
        return !(mSwitchBean != null && mSwitchBean.castControl == 0);
    }

    public final boolean isPlayerConfigEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sConfRoot)) {
            return false;
        } else if (Feature.getConferenceType() != 0) {
            SinkLog.i("SWI", "pcfg return false");
            return false;
        }
        return true;
    }

    public final boolean isShortUrlEnable() {
        return !(isAbroad() && TextUtils.isEmpty(CloudAPI.sShortLinkRoot));
    }

    /**
     * Ads stay enabled when either the local preference or the server ad field is non-zero.
     */
    public final boolean isADEnable() {
        if (isAbroad()) {
            return false;
        }

        boolean local = true;
        if (PreferenceStore.isAdEnable() == 0) {
            local = false;
            SinkLog.i("SWI", "ad disable");
        }

        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.ad == 0) {
            server = false;
            SinkLog.i("SWI", "ad tip");
        }

        if (local || server) {
            return true;
        }
        return false;
    }

    public final boolean isKFCEnable() {
        return mSwitchBean == null || mSwitchBean.kfc != 0;
    }

    public final boolean isVideoSettingEnable() {
        return (PreferenceStore.getVideoSetting() != 0);
    }

    /**
     * Off only when the local preference is false and the server lelinkplayer field is 0; the
     * final log line is written only in that case.
     */
    public final boolean isLelinkPlayerUseable() {
        boolean local = true;
        if (!PreferenceStore.isLelinkPlayerUsable()) {
            local = false;
            SinkLog.i("SWI", "lep disable by a");
        }
        boolean server = true;
        if (mSwitchBean != null && mSwitchBean.lelinkplayer == 0) server = false;
        if (!local && !server) {
            SinkLog.i("SWI", "lep disable");
            return false;
        }
        return true;
    }

    //播放广告是否使用SDK自带播放器
    public final boolean isPlayADWithLeboPlayer() {
        return PreferenceStore.isAdPlayerEnabled();
    }

    /**
     * Requires the server playTimeOut block to exist with enable exactly 1.
     */
    public final boolean isPlayerTimeOutEnable() {
        if (mSwitchBean != null
                && mSwitchBean.playTimeOut != null
                && mSwitchBean.playTimeOut.enable == 1) {
            SinkLog.i("SWI", "pt enable");
            return true;
        }
        return false;
    }

    /**
     * Returns the server timeout whenever the playTimeOut block exists, whether or not it is
     * enabled, so callers should check isPlayerTimeOutEnable first; 90 applies only when the block
     * is absent.
     */
    public final int getPlayerTimeOut() {
        if (mSwitchBean != null && mSwitchBean.playTimeOut != null) {
            return mSwitchBean.playTimeOut.timeOut;
        }
        return 90;
    }

    public final boolean isMultipleSpeedEnable() {
        return (PreferenceStore.getMultipleSpeed() == 1) ? true : false;
    }

    /**
     * Returns the server's invalidDev block as it is, so the caller must handle null.
     */
    public final SwitchBean.InvalidDevBean getInvalidDevBean() {
        if (mSwitchBean != null) {
            return mSwitchBean.invalidDev;
        }
        return null;
    }

    /**
     * Reads AuthSDK's static state on every call, so the data report and IM checks follow auth
     * changes without re-parsing switches.
     */
    private boolean isAuthFailed() {
        return AuthSDK.isAuthFailed();
    }

    /**
     * 服务器开关CIBN_BK配置且enable为0时返回false；
     * 否则由本地开关决定，本地开关为0时返回false
     */
    public final boolean isCIBNControlEnable() {
        boolean serverSwitch = true;
        if (mSwitchBean != null && mSwitchBean.CIBN_BK != null
                && mSwitchBean.CIBN_BK.enable == 0) { //服务器开关已配置，且不支持
            serverSwitch = false;
        }
        return (serverSwitch && (PreferenceStore.getNativeCibnControlSwitch() != 0));
    }

    /**
     * 只要服务器配置了这个值，并且为0，该方法返回false
     */
    public final boolean isCIBNLocalControlEnable() {
        boolean cibnLocalControlCapable = true;
        if (mSwitchBean != null && mSwitchBean.CIBNLocalControl == 0) {
            cibnLocalControlCapable = false;
        }
        return cibnLocalControlCapable;
    }

    /**
     * 只要服务器配置了这个值，并且为0，该方法返回false
     */
    public final boolean isCIBNServerFailControlEnable() {
        boolean cibnServerFailControlCapable = true;
        if (mSwitchBean != null && mSwitchBean.CIBNFailControl == 0) {
            cibnServerFailControlCapable = false;
        }
        return cibnServerFailControlCapable;
    }

    //是否启用YIM
    public boolean isYimEnable() {
        if (mSwitchBean != null && mSwitchBean.yim == 0) {
            SinkLog.i("SWI", "yim disable");
            return false;
        }
        return true;
    }


    public final boolean isShowMediaSource() {
        if (mSwitchBean == null || mSwitchBean.msshow != 0) {
            return true;
        }
        return false;
    }

    /**
     * Opt-in: USB is enabled only when the server sets usb to exactly 1.
     */
    public final boolean isUsbEnable() {
        if (mSwitchBean != null && mSwitchBean.usb == 1) {
            return true;
        }
        return false;
    }

    /**
     * 广播搜索是否打开
     */
    public boolean isBroadcastSearchEnable() {
        // The mDNS preference and any custom session setting veto broadcast search before the
        // server or local broadcast flags are considered; for example, brsearch 1 with a custom
        // setting present still returns false.
        if (PreferenceStore.getMdnsEnable() == 0) {
            return false;
        }
        if (Session.getInstance().getCustomSetting() != null) {
            return false;
        }
        //服务器开启或本地开启
        if ((mSwitchBean != null && mSwitchBean.brsearch == 1) || PreferenceStore.getBroadcastState() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getCompanyFreeSourceDevices() {
        if (mSwitchBean != null) {
            return mSwitchBean.slimit;
        }
        return 5; //默认值
    }

    public final boolean isServerMonitorEnable() {
        if (ConfigControl.isLeboApk) {
        }
        return false;
    }

    /**
     * dlna与lelink接收推送方式，无配置时返回1
     */
    public final int getDlnaLelinkSwitch() {
        if (mSwitchBean != null) {
            return mSwitchBean.dls;
        }
        return 1;
    }

    /**
     * 是否启用图片保存功能
     */
    public final boolean isPhotoSaveEnable() {
        // Photo saving depends only on whether a local save directory is configured; no server
        // switch is involved.
        return !TextUtils.isEmpty(PreferenceStore.getPhotoDir());
    }

    /**
     * 使用的播放器类型，无配置时返回0
     */
    public int getPlayer() {
        if (mSwitchBean != null) {
            return mSwitchBean.player;
        }
        return 0;
    }

    public SwitchBean getSwitchBean() {
        return mSwitchBean;
    }

    /**
     * Drops the singleton reference; callers that kept the old instance keep using its state,
     * while later getInstance calls create a new one.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
