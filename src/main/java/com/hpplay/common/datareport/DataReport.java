package com.hpplay.common.datareport;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends statistics reports through AsyncManager. initDataReport gives the report key; a report sent
 * with insertDefaultParameter carries that key and its format version as headers.
 */
public class DataReport {
    private static final String TAG = "DataReport";
    private static String sReportKey = "";

    public static void initDataReport(Context context, String reportKey) {
        sReportKey = reportKey == null ? "" : reportKey;
    }

    public static void onDataReport(ReportBean bean, boolean insertDefaultParameter) {
        if (bean == null || bean.httpParameter == null) {
            LeLog.w(TAG, "onDataReport ignore, no request");
            return;
        }
        if (insertDefaultParameter) {
            // A copy, since callers may share one header map between reports.
            Map<String, String> headers = bean.httpParameter.in.requestHeaders == null
                    ? new HashMap<String, String>() : new HashMap<>(bean.httpParameter.in.requestHeaders);
            if (!TextUtils.isEmpty(sReportKey)) {
                headers.put("report_key", sReportKey);
            }
            if (!TextUtils.isEmpty(bean.encryptVersion)) {
                headers.put("ev", bean.encryptVersion);
            }
            bean.httpParameter.in.requestHeaders = headers;
        }
        AsyncManager.getInstance().exeHttpTask("dtRpt", bean.httpParameter, bean.listener);
    }
}
