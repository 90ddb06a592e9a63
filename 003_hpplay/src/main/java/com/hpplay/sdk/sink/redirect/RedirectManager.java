/*
 * Decides whether a video cast should be handed to another installed app, and reports the outcome.
 * setRedirectConfig parses a config string into the static sRedirectConfig. redirectToOtherApp
 * then builds a RedirectBean from the cast parameters, and findMatchedRule picks the first rule
 * whose domain and flag lists match the play URL. isAppInstalled checks that rule's package and
 * minimum version, and the listener held in Session is asked to play or to download. Without a
 * config set first, every call ends in result 0.
 */
package com.hpplay.sdk.sink.redirect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class RedirectManager {
    private static final String TAG = "RedirectManager";
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 1;
    public static final int MODE_LEGACY = 2;
    public static final int STATUS_REDIRECT_START = 1000;
    public static final int STATUS_REDIRECT_END = 1001;
    private static final int CAST_TYPE_NONE = 0;
    private static final int CAST_TYPE_VIDEO = 1;
    /**
     * Result codes returned by redirectToOtherApp; 0, which has no constant, means no rule matched
     * or no listener is registered.
     */
    public static final int RESULT_APP_NOT_INSTALLED = 1;
    public static final int RESULT_DOWNLOAD_STARTED = 2;
    public static final int RESULT_APP_INSTALLED_NOT_PLAYED = 3;
    public static final int RESULT_PLAYING_IN_APP = 4;
    private static MessageCreator sRedirectConfig;

    /**
     * Public and non-final, so it can be replaced; the default forwards download and open results
     * to RedirectDataReport.
     */
    public static IRedirectAppResultControl resultControl = new DefaultRedirectResultControl();

    /**
     * 是否是视频投屏-需要路由场景
     */
    private static PassSendListener findMatchedRule(OutParameters outParameters, MessageCreator redirectConfig) {
        // Rejects anything that is not a video cast (castType 1) with a non-empty URL, and rejects
        // a missing or empty rule list.
        if (outParameters == null || TextUtils.isEmpty(outParameters.getPlayUrl())
                || outParameters.castType != CAST_TYPE_VIDEO
                || redirectConfig == null
                || redirectConfig.rules == null || redirectConfig.rules.size() < 1) {
            SinkLog.w(TAG, "checkRedirectVideo,value is invalid");
            return null;
        }

        // Rules are tried in list order and the first full match wins. A rule needs at least one
        // domain that appears as a substring of the URL. If it also lists flags, one of them must
        // appear too; otherwise the domain match alone suffices. Example: domains [a.com] with
        // empty flags accepts any URL containing a.com.
        for (PassSendListener item : redirectConfig.rules) {
            // Rules with no domains are skipped and can never match.
            if (item.domainList == null || item.domainList.size() < 1) {
                continue;
            }
            boolean flag1 = false;
            for (String domain : item.domainList) {
                if (outParameters.getPlayUrl().contains(domain)) {
                    flag1 = true;
                    break;
                }
            }

            if (!flag1) {
                SinkLog.w(TAG, "checkRedirectVideo,domain is invalid ");
                continue;
            }

            if (item.flagList == null || item.flagList.size() == 0) {
                return item;
            }

            boolean flag2 = false;
            for (String flag : item.flagList) {
                if (outParameters.getPlayUrl().contains(flag)) {
                    flag2 = true;
                    break;
                }
            }
            if (flag2) {
                return item;
            }
        }

        return null;
    }

    private static boolean isAppInstalled(Context context, PassSendListener item) {
        boolean installFlag = false;
        if (context == null || item == null || TextUtils.isEmpty(item.appPackage)) {
            SinkLog.w(TAG, "isInstallRedirectApp,value is invalid");
            return false;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(item.appPackage, 0);
            // On API 28 and later the long version code, which includes the major version,
            // replaces the int field.
            long versionCode = info.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            }
            // The app only counts as installed if its version is at least the rule's minimum. A
            // missing package throws NameNotFoundException, which is caught below and treated as
            // not installed.
            if (versionCode >= item.versionCode) {
                SinkLog.i(TAG, "isInstallRedirectApp,had installed bili app");
                installFlag = true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return installFlag;
    }

    private static int redirectToApp(OutParameters outParameters, Context context, RedirectBean bean, MessageCreator redirectConfig) {
        int result = 0;
        PassSendListener redirectObj = findMatchedRule(outParameters, redirectConfig);
        // Both a matching rule and a registered listener are needed; otherwise the bean is left
        // unfilled and 0 is returned.
        if (Session.getInstance().mRedirectListener != null && redirectObj != null) {
            bean.appType = redirectObj.appFlagID;
            bean.metaData = outParameters.mediaAssets == null ? null : new String(outParameters.mediaAssets);
            bean.appVersionCode = redirectObj.versionCode;
            boolean installFlag = isAppInstalled(context, redirectObj);
            if (installFlag) {
                // The listener's boolean picks between the two results of each branch. From
                // onNotifyPlay, true gives 4 and false gives 3; from onNotifyDownloadApp, true
                // gives 2 and false gives 1.
                result = Session.getInstance().mRedirectListener.onNotifyPlay(bean)
                        ? RESULT_PLAYING_IN_APP : RESULT_APP_INSTALLED_NOT_PLAYED;
            } else {
                result = Session.getInstance().mRedirectListener.onNotifyDownloadApp(bean)
                        ? RESULT_DOWNLOAD_STARTED : RESULT_APP_NOT_INSTALLED;
            }
        }
        return result;
    }

    public static int redirectToOtherApp(Context context, OutParameters outParameters) {
        RedirectBean data = new RedirectBean();
        data.url=outParameters.getPlayUrl();
        data.sessionKey=Utils.getSessionID(outParameters);
        data.key=outParameters.urlID;

        int checkResult = redirectToApp(outParameters, context, data, sRedirectConfig);
        SinkLog.i(TAG, "isRedirectToOtherApp,checkRedirectResult " + checkResult);
        // Each result maps to one or two report calls in a fixed order. For example,
        // RESULT_APP_NOT_INSTALLED sends "1" then "9", and 0 falls to the default and sends "8".
        switch (checkResult) {
            case RESULT_PLAYING_IN_APP:
                RedirectDataReport.getInstance().reportRedirectApp("4", data);
                break;
            case RESULT_APP_NOT_INSTALLED:
                RedirectDataReport.getInstance().reportRedirectApp("1", data);
                RedirectDataReport.getInstance().reportRedirectApp("9", data);
                break;
            case RESULT_APP_INSTALLED_NOT_PLAYED:
                RedirectDataReport.getInstance().reportRedirectApp("4", data);
                RedirectDataReport.getInstance().reportRedirectApp("10", data);
                break;
            case RESULT_DOWNLOAD_STARTED:
                RedirectDataReport.getInstance().reportRedirectApp("1", data);
                break;
            default:
                RedirectDataReport.getInstance().reportRedirectApp("8", data);
                break;
        }

        return checkResult;
    }

    public static void setDataReportUrl(String url){
        SinkLog.debug(TAG,"setDataReportUrl,"+url);
        RedirectDataReport.getInstance().setDataReportUrl(url);
    }

    /**
     * Empty input is ignored and keeps the previous config; otherwise whatever parse returns
     * replaces it.
     */
    public static void setRedirectConfig(String config) {
        if (TextUtils.isEmpty(config )) {
            SinkLog.i(TAG, "setRedirectConfig,value is invalid");
        } else {
            sRedirectConfig = MessageCreator.parse(config );
        }
    }
}
