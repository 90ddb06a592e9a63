/*
 * Decides whether a video cast should be handed to another app by matching its play url against
 * JSON-configured rules. dispatchRedirect finds the first matching rule and checks whether that
 * rule's app is installed at the required version. It then asks the session's redirectListener
 * either to play or to offer a download. redirectToOtherApp turns the outcome code into event
 * numbers sent through RedirectDataReport. The rule set lives in the static redirectConfig, set by
 * setRedirectConfig. Later host outcomes come back through resultControl.
 */
package com.hpplay.sdk.sink.redirect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class RedirectManager {
    /**
     * The RESULT_* codes are what redirectToOtherApp returns. STATE_NONE (0) means no rule matched
     * or no listener is set.
     */
    public static final int RESULT_DOWNLOAD_NOT_HANDLED = 1;
    public static final int RESULT_DOWNLOAD_HANDLED = 2;
    public static final int RESULT_PLAY_NOT_HANDLED = 3;
    public static final int RESULT_PLAY_HANDLED = 4;
    public static final int RESULT_CODE_1000 = 1000;
    public static final int RESULT_CODE_1001 = 1001;
    public static final int STATE_NONE = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_ACTIVE = 2;
    private static final String logTag = "RedirectManager";
    private static final int NO_CAST_TYPE = 0;
    private static final int VIDEO_CAST_TYPE = 1;
    /**
     * Shared static. It is null until setRedirectConfig gets non-empty text, and while null no
     * cast matches.
     */
    private static RedirectConfig redirectConfig;
    /**
     * The host reports later download and open outcomes through this object, which turns them into
     * report events.
     */
    public static IRedirectAppResultControl resultControl = new RedirectResultControl();

    /**
     * Returns the first {@link RedirectRule} whose domain and, if the rule has flags, one of its flags
     * occur in the play url.
     */
    private static RedirectRule matchRedirectRule(OutParameters outParameters, RedirectConfig config) {
        RedirectRule targetRule = null;
        // Only casts with castType 1 and a play url are considered. A missing or empty rule list
        // returns null.
        if (outParameters == null || TextUtils.isEmpty(outParameters.getPlayUrl()) || outParameters.castType != VIDEO_CAST_TYPE || config == null || config.rules == null || config.rules.size() < 1) {
            SinkLog.w(logTag, "checkRedirectVideo,value is invalid");
            return targetRule;
        }
        // Rules are tried in config order, and the first full match wins.
        for (RedirectRule domainList : config.rules) {
            if (domainList.domainList == null || domainList.domainList.size() < 1) {
                continue;
            }
            boolean isDomainSucc = false;
            for (String item : domainList.domainList) {
                // This is a plain substring test on the whole url, not a host comparison. A rule
                // with domain "vd" and flag "hd" matches any url containing both substrings
                // anywhere.
                if (outParameters.getPlayUrl().contains(item)) {
                    isDomainSucc = true;
                    break;
                }
            }
            if (!isDomainSucc) {
                SinkLog.w(logTag, "checkRedirectVideo,domain is invalid ");
                continue;
            }
            boolean isTag = false;
            if (domainList.flagList == null || domainList.flagList.size() == 0) {
                // A rule without flags matches on its domain alone
                isTag = true;
            } else {
                for (String item : domainList.flagList) {
                    if (outParameters.getPlayUrl().contains(item)) {
                        isTag = true;
                        break;
                    }
                }
            }
            if (isTag) {
                targetRule = domainList;
                break;
            }
        }
        return targetRule;
    }

    /**
     * Returns true only when the package exists and its version code is at least the rule's
     * versionCode. A missing package throws inside the try, is logged, and gives false.
     */
    private static boolean isRedirectAppInstalled(Context context, RedirectRule redirectRule) {
        boolean hasInstalled = false;
        if (context == null || redirectRule == null || TextUtils.isEmpty(redirectRule.appPackage)) {
            SinkLog.w(logTag, "isInstallRedirectApp,value is invalid");
            return hasInstalled;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(redirectRule.appPackage, 0);
            long versionCode;
            // API 28 and later use the long version code. Older releases use the int field.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            if (versionCode >= redirectRule.versionCode) {
                SinkLog.i(logTag, "isInstallRedirectApp,had installed bili app");
                hasInstalled = true;
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
        return hasInstalled;
    }

    /**
     * Fills the bean only when both a listener and a rule exist, and otherwise returns STATE_NONE.
     * The listener's boolean says whether the host handled the play or download request.
     */
    private static int dispatchRedirect(OutParameters outParameters, Context context, RedirectBean redirectBean, RedirectConfig config) {
        RedirectRule targetRule = matchRedirectRule(outParameters, config);
        int checkResult = STATE_NONE;
        if (SessionManager.getInstance().redirectListener != null && targetRule != null) {
            redirectBean.appType = targetRule.appFlagID;
            // The media assets are copied into a String, or null when absent.
            redirectBean.metaData = outParameters.mediaAssets == null ? null : new String(outParameters.mediaAssets);
            redirectBean.appVersionCode = targetRule.versionCode;
            if (isRedirectAppInstalled(context, targetRule)) {
                if (SessionManager.getInstance().redirectListener.onNotifyPlay(redirectBean)) {
                    checkResult = RESULT_PLAY_HANDLED;
                } else {
                    checkResult = RESULT_PLAY_NOT_HANDLED;
                }
            } else {
                if (SessionManager.getInstance().redirectListener.onNotifyDownloadApp(redirectBean)) {
                    checkResult = RESULT_DOWNLOAD_HANDLED;
                } else {
                    checkResult = RESULT_DOWNLOAD_NOT_HANDLED;
                }
            }
        }
        return checkResult;
    }

    /**
     * Checks whether the cast should be redirected to another app and reports the outcome.
     */
    public static int redirectToOtherApp(Context context, OutParameters outParameters) {
        // outParameters must be non-null, because getPlayUrl is called here before any null check.
        RedirectBean redirectBean = new RedirectBean();
        redirectBean.url = outParameters.getPlayUrl();
        redirectBean.sessionKey = SinkUtils.getSessionId(outParameters);
        redirectBean.key = outParameters.urlID;

        int result = dispatchRedirect(outParameters, context, redirectBean, redirectConfig);
        SinkLog.i(logTag, "isRedirectToOtherApp,checkRedirectResult " + result);
        // The download path always reports event 1, plus 9 when not handled. The play path reports
        // 4, plus 10 when not handled. Every other case, including a missing listener, reports 8.
        switch (result) {
            case RESULT_DOWNLOAD_NOT_HANDLED:
                RedirectDataReport.getInstance().report(1, redirectBean);
                RedirectDataReport.getInstance().report(9, redirectBean);
                break;
            case RESULT_DOWNLOAD_HANDLED:
                RedirectDataReport.getInstance().report(1, redirectBean);
                break;
            case RESULT_PLAY_HANDLED:
                RedirectDataReport.getInstance().report(4, redirectBean);
                break;
            case RESULT_PLAY_NOT_HANDLED:
                RedirectDataReport.getInstance().report(4, redirectBean);
                RedirectDataReport.getInstance().report(10, redirectBean);
                break;
            default:
                RedirectDataReport.getInstance().report(8, redirectBean);
                break;
        }
        return result;
    }

    public static void setDataReportUrl(String url) {
        SinkLog.debug(logTag, "setDataReportUrl," + url);
        RedirectDataReport.getInstance().setReportUrl(url);
    }

    /**
     * Empty text keeps the previous config. Malformed JSON still produces a config with null
     * rules, so nothing matches.
     */
    public static void setRedirectConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.i(logTag, "setRedirectConfig,value is invalid");
            return;
        }
        redirectConfig = RedirectConfig.parse(value);
    }
}
