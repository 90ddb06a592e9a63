/*
 * Holds the server-issued feature switches in a SwitchBean and answers feature questions from
 * them. parseSwitch is the only writer. It parses the response JSON, XOR-decodes its sw_list with
 * the session app secret, parses the result into mSwitchBean, and pushes the wr flag to
 * ServerTaskManager. Most getters combine a server flag with a stored preference. Several also
 * turn off for a non-zero conference type, and data report and IM also turn off when auth has
 * failed. Until a parse succeeds, the getters read a default-constructed SwitchBean.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.XorUtils;

public final class CloudSwitch {
    private final String tag = "SWI";
    private static CloudSwitch instance;
    /**
     * The server switch version as text, taken from ver on every parse attempt that passes JSON
     * validation.
     */
    public String switchVersion = "";
    public int switchState = 0;
    /**
     * This class never leaves it null: it starts as a default bean, and a failed parse of the
     * decoded text replaces it with a new default. A failed decode keeps the previous bean.
     */
    private SwitchBean mSwitchBean = new SwitchBean();

    private CloudSwitch() {
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls share
     * one object.
     */
    public static synchronized CloudSwitch getInstance() {
        if (instance == null) {
            instance = new CloudSwitch();
        }
        return instance;
    }

    /**
     * Returns false, leaving the switches untouched, when result is empty, has no sw_list, or
     * cannot be decoded. Returns true once the decoded switches are applied, even if they fell
     * back to defaults.
     */
    public boolean parseSwitch(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        AuthSDKBean.DataEntity.SwitchEntity switchEntity = JsonWrapper.fromJson(result, AuthSDKBean.DataEntity.SwitchEntity.class);
        // A missing or empty sw_list counts as invalid, so both the switches and the version stay
        // unchanged.
        if (switchEntity == null || TextUtils.isEmpty(switchEntity.sw_list)) {
            SinkLog.w(tag, "analyzeSwitch invalid sw data");
            return false;
        }
        Session session = Session.getInstance();
        // The version is recorded before decoding, so it changes even when the decode below fails
        // and the old switches stay in place.
        switchVersion = switchEntity.ver + "";
        String realSwi = null;
        try {
            // A decode failure is caught and reported as false, and mSwitchBean keeps its previous
            // value.
            realSwi = XorUtils.xorTextWrapper(switchEntity.sw_list, session.mAppSecret);
        } catch (Exception e) {
            SinkLog.w(tag, "analyzeSwitch decode failed " + e);
            return false;
        }
        SinkLog.i(tag, "analyzeSwitch after: " + realSwi);
        // The decoded text is JSON for the full switch set. It replaces the previous bean entirely
        // rather than merging into it.
        mSwitchBean = JsonWrapper.fromJson(realSwi, SwitchBean.class);
        if (mSwitchBean == null) {
            SinkLog.w(tag, "analyzeSwitch failed,create default SwitchBean");
            mSwitchBean = new SwitchBean();
        }
        // The wr switch is applied on every successful parse, including when defaults were
        // substituted.
        applyWrSwitch();
        return true;
    }


    private void applyWrSwitch() {
        if (mSwitchBean == null) {
            SinkLog.w(tag, "updateWrSwitch mSwitchBean is null");
            return;
        }
        ServerTaskManager.getInstance().updateWrSwitch(mSwitchBean.wr);
    }

    public void clearState() {

    }

    /**
     * Local mode without a report host, or a non-zero conference type, blocks reporting outright.
     * Otherwise reporting needs either source to allow it and auth not to have failed.
     */
    public final boolean isDataReportAllowed() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.rpHost))) {
            SinkLog.i(tag, "dr tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "dr return false");
            return false;
        }
        boolean adbr = PreferenceStore.getDataReportFlag() != 0;
        if (!adbr) {
            SinkLog.i(tag, "dr disable");
        }
        // The server switch pattern used throughout: it counts as on unless the bean explicitly
        // holds 0, so a missing bean or any non-zero value allows the feature.
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.datareport == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "dr tip");
        }
        // Example: stored flag 0 with server datareport 0 gives false. Stored flag 0 with server
        // value 1 gives true, unless AuthSdkManager reports that auth failed.
        return (brSwitch || adbr) && !isAuthAvailable();
    }

    /**
     * Either the stored preference or the server switch is enough to enable the logo, and both
     * must be off to disable it. The mirror logo, mirror setting, DLNA, free play and ad getters
     * follow the same OR rule.
     */
    public final boolean isVideoLogoEnabled() {
        boolean adVideoLogo = PreferenceStore.getVideoLogo() != 0;
        if (!adVideoLogo) {
            SinkLog.i(tag, "vlogo disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.videologo == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "vlogo tip");
        }
        return adVideoLogo || brSwitch;
    }

    public final boolean isMirrorLogoEnabled() {
        boolean adMirrorLogo = PreferenceStore.getMirrorLogo() != 0;
        if (!adMirrorLogo) {
            SinkLog.i(tag, "mlogo disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.mirrorlogo == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "mlogo tip");
        }
        return adMirrorLogo || brSwitch;
    }

    public final boolean isMirrorSetEnabled() {
        boolean adMirrorSet = PreferenceStore.getMirrorSetting() != 0;
        if (!adMirrorSet) {
            SinkLog.i(tag, "ms disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.mirrorset == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "ms tip");
        }
        return adMirrorSet || brSwitch;
    }

    /**
     * Depends only on the stored mirror-loading-view preference; no server switch is read.
     */
    public final boolean isMultiLinkEnabled() {
        boolean adMultiLink = PreferenceStore.getMirrorLoadingView() != 0;
        if (!adMultiLink) {
            SinkLog.i(tag, "ml disable");
        }
        return adMultiLink;
    }

    /**
     * DLNA reads a stored boolean rather than an integer preference, but combines it with the
     * server dlna switch by the same OR rule.
     */
    public final boolean isDlnaEnabled() {
        boolean adbr = PreferenceStore.isDlnaEnabled();
        if (!adbr) {
            SinkLog.i(tag, "dlna disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.dlna == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "dlna tip");
        }
        return brSwitch || adbr;
    }

    public final boolean isLeFreePlayEnabled() {
        boolean adbr = PreferenceStore.isLeLinkFpEnabled();
        if (!adbr) {
            SinkLog.i(tag, "lefp disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.lelinkfp == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "lefp tip");
        }
        return adbr || brSwitch;
    }

    /**
     * A server-only switch: only an explicit 0 denies mirroring, and no local preference can
     * override it.
     */
    public final boolean isMirrorAllowed() {
        boolean result = true;
        if (mSwitchBean != null && mSwitchBean.mirror == 0) {
            SinkLog.i(tag, "m tip");
            result = false;
        }
        return result;
    }

    /**
     * An opt-in switch: unlike most getters, it needs the server value to be exactly 1, so a
     * default flag leaves it off.
     */
    public final boolean isFixUpdateEnabled() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.fixHost))) {
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "hfe return false");
            return false;
        }
        if (mSwitchBean != null && mSwitchBean.fixupdate == 1) {
            return true;
        }
        return false;
    }

    /**
     * IM needs every check to pass: a host if in local mode, conference type 0, a server im value
     * other than 0, and no auth failure.
     */
    public final boolean isImEnabled() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.imHost))) {
            SinkLog.i(tag, "im tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "im return false");
            return false;
        }
        if (mSwitchBean != null && mSwitchBean.im == 0) {
            SinkLog.i(tag, "im tip");
            return false;
        }
        return !isAuthAvailable();
    }

    /**
     * There is no server switch here; only local mode without a host, or a non-zero conference
     * type, turns it off.
     */
    public final boolean isGslbEnabled() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.gslbHost))) {
            SinkLog.i(tag, "gslb tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "gslb return false");
            return false;
        }
        return true;
    }

    /**
     * Local mode disables it whatever hosts are set, unlike the other host-gated getters.
     */
    public final boolean isCastControlEnabled() {
        if (isLocalMode()) {
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "cstc return false");
            return false;
        }
        if (mSwitchBean != null && mSwitchBean.castControl == 0) {
            return false;
        }
        return true;
    }


    public final boolean isPlayConfigEnabled() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.confHost))) {
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(tag, "pcfg return false");
            return false;
        }
        return true;
    }

    public final boolean isAsEnabled() {
        if ((isLocalMode() && TextUtils.isEmpty(CloudApiConfig.slHost))) {
            return false;
        }
        return true;
    }

    /**
     * Local mode overrides both sources. Outside it, either the stored flag or the server ad
     * switch enables ads.
     */
    public final boolean isAdEnabled() {
        if (isLocalMode()) {
            return false;
        }
        boolean adAd = PreferenceStore.getAdEnableFlag() != 0;
        if (!adAd) {
            SinkLog.i(tag, "ad disable");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.ad == 0);
        if (!brSwitch) {
            SinkLog.i(tag, "ad tip");
        }
        return adAd || brSwitch;
    }

    /**
     * Server-only: on unless the bean explicitly holds 0.
     */
    public final boolean isKfcEnabled() {
        return mSwitchBean == null || mSwitchBean.kfc != 0;
    }

    /**
     * Decided only by the stored video setting preference.
     */
    public final boolean isCloudAcEnabled() {
        return PreferenceStore.getVideoSetting() != 0;
    }

    /**
     * The same OR rule as the logo getters, but the final disable is logged only when both sources
     * are off.
     */
    public final boolean isLePlayerEnabled() {
        boolean adLep = PreferenceStore.isLelinkPlayerUsable();
        if (!adLep) {
            SinkLog.i(tag, "lep disable by a");
        }
        boolean brSwitch = !(mSwitchBean != null && mSwitchBean.lelinkplayer == 0);
        if (adLep || brSwitch) {
            return true;
        } else {
            SinkLog.i(tag, "lep disable");
            return false;
        }
    }

    public final boolean isStoreSwitchOn() {
        return PreferenceStore.isAdPlayerEnabled();
    }

    /**
     * Opt-in: it needs a playTimeOut entry whose enable is exactly 1.
     */
    public final boolean isPlayTimeOutEnabled() {
        if (mSwitchBean != null && mSwitchBean.playTimeOut != null && mSwitchBean.playTimeOut.enable == 1) {
            SinkLog.i(tag, "pt enable");
            return true;
        }
        return false;
    }

    /**
     * Returns the server timeOut whenever the entry exists, even if isPlayTimeOutEnabled is false;
     * 90 is returned only when there is no entry.
     */
    public final int getPlayTimeOut() {
        if (mSwitchBean != null && mSwitchBean.playTimeOut != null) {
            return mSwitchBean.playTimeOut.timeOut;
        }
        return 90;
    }

    public final boolean isAkEnabled() {
        return PreferenceStore.getMultipleSpeed() == 1;
    }

    /**
     * Returns null when the bean has no invalidDev entry, so callers must check.
     */
    public final SwitchBean.InvalidDevBean getInvalidDev() {
        SwitchBean.InvalidDevBean bean = null;
        if (mSwitchBean != null) {
            bean = mSwitchBean.invalidDev;
        }
        return bean;
    }

    public final boolean isLocalMode() {
        return false;
    }

    /**
     * True when AuthSdkManager reports that auth failed. Callers negate it, so a failed auth turns
     * off data report and IM.
     */
    private boolean isAuthAvailable() {
        return AuthSdkManager.isAuthFailed();
    }

    /**
     * Unlike the OR getters, both sides must allow it: an explicit server enable of 0, or a stored
     * native control switch of 0, each disables it.
     */
    public final boolean isCibnBkEnabled() {
        if (mSwitchBean != null && mSwitchBean.CIBN_BK != null && mSwitchBean.CIBN_BK.enable == 0) {
            return false;
        }
        if (PreferenceStore.getNativeCibnControlSwitch() == 0) {
            return false;
        }
        return true;
    }

    public final boolean isCibnLocalControl() {
        if (mSwitchBean != null && mSwitchBean.CIBNLocalControl == 0) {
            return false;
        }
        return true;
    }

    public final boolean isCibnFailControl() {
        if (mSwitchBean != null && mSwitchBean.CIBNFailControl == 0) {
            return false;
        }
        return true;
    }

    public boolean isYimEnabled() {
        if (mSwitchBean != null && mSwitchBean.yim == 0) {
            SinkLog.i(tag, "yim disable");
            return false;
        }
        return true;
    }

    /**
     * Server-only: shown unless msshow is explicitly 0.
     */
    public final boolean isMsShow() {
        return !(mSwitchBean != null && mSwitchBean.msshow == 0);
    }

    /**
     * Opt-in: only an explicit server value of 1 enables USB.
     */
    public final boolean isUsbEnabled() {
        return (mSwitchBean != null && mSwitchBean.usb == 1);
    }

    /**
     * Needs the mDNS preference on, no custom setting in the session, and either the server
     * brsearch switch at 1 or a stored broadcast state of 1.
     */
    public boolean isBrSearchEnabled() {
        return (PreferenceStore.getMdnsEnable() != 0
                && Session.getInstance().getCustomSetting() == null
                && ((mSwitchBean != null && mSwitchBean.brsearch == 1) || PreferenceStore.getBroadcastState() == 1));
    }

    /**
     * The fallback 5 here, like 1 in getDls and 0 in getPlayer, applies only when mSwitchBean is
     * null; otherwise the bean's own value is returned.
     */
    public int getSlimit() {
        if (mSwitchBean != null) {
            return mSwitchBean.slimit;
        }
        return 5;
    }

    public final boolean isDisabledFeature() {
        return false;
    }

    public final boolean isNotSupported() {
        if (ConfigControl.IS_LEBO_APK) {
            return false;
        }
        return false;
    }

    public final int getDls() {
        if (mSwitchBean != null) {
            return mSwitchBean.dls;
        }
        return 1;
    }

    public final boolean hasLogoPath() {
        return !TextUtils.isEmpty(PreferenceStore.getPhotoDir());
    }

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
     * Drops the singleton so the next getInstance builds a new one, with a default SwitchBean and
     * an empty switchVersion, discarding the parsed switches.
     */
    public static void resetInstance() {
        instance = null;
    }
}
