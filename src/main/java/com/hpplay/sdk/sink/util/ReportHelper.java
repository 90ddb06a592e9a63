/*
 * Builds usage reports for URL casts and writes them as a single debug log line, but only after
 * enableLog has been called. Each public report method filters on the cast parameters and picks a
 * type or value code. It then calls one of three builders, which set the sub-class, load the app
 * version once, fill a detail map, and pass it on with an action code. sendReport flattens the
 * version, the action and the detail entries into "key=value;" pairs inside a pipe-separated
 * header. All state is static.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 数据上报工具类
 */
public class ReportHelper {
    private static final String LOG_TAG = "CH_ER_COLLECT";
    /**
     * kv分隔符
     */
    private static final String KEY_VALUE_SEPARATOR = "=";
    /**
     * 分组分隔符
     */
    private static final String PAIR_SEPARATOR = ";";
    /**
     * 项目名
     */
    private static final String PROJECT_NAME = "SmartAirPlay";

    private static final String KEY_TIME = "time";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FROM = "from";

    public static final char REPORT_GROUP1_A = '1';
    public static final char REPORT_GROUP1_B = '2';
    public static final char REPORT_GROUP1_C = '3';
    /**
     * Action codes: 0 for a type alone, 1 for a bare value, 2 for a type with its source.
     */
    private static final char ACTION_CODE_0 = '0';
    private static final char ACTION_CODE_1 = '1';
    private static final char ACTION_CODE_2 = '2';

    public static final char REPORT_GROUP2_A = '1';
    public static final char REPORT_GROUP2_B = '2';
    public static final char REPORT_GROUP2_C = '3';

    public static final char REPORT_GROUP3_A = '1';
    public static final char REPORT_GROUP3_B = '2';

    public static final char REPORT_GROUP4_A = '1';
    public static final char REPORT_GROUP4_B = '2';
    public static final char REPORT_GROUP4_C = '3';
    public static final char REPORT_GROUP4_D = '4';
    /**
     * The text "null" marks the version as not loaded. It also appears in reports until a real
     * value replaces it.
     */
    private static String subClass = "null";
    private static String versionName = "null";
    /**
     * Off by default, so every public report method returns at once until enableLog is called.
     */
    private static boolean logEnabled = false;

    public static void enableLog() {
        if (!logEnabled) {
            SinkLog.i("ReportInfo", "enableLog");
            logEnabled = true;
        }
    }

    public static void disableLog() {
        if (logEnabled) {
            SinkLog.i("ReportInfo", "disableLog");
            logEnabled = false;
        }
    }

    private static void setSubClass(String subClass) {
        ReportHelper.subClass = subClass;
    }

    private static void loadVersionName(Context context) {
        // Loaded once per process. A null context or a failure keeps "null", which is written into
        // reports and retried on the next call.
        if (!versionName.equals("null")) {
            // 已加载
            return;
        }

        if (context == null) {
            return;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "setVersionNmae error " + e);
        }
    }

    private static String currentTimeText() {
        long currentTime = System.currentTimeMillis();
        // A new SimpleDateFormat per call keeps it unshared between threads. It yields only hours
        // and minutes, e.g. "14:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return format.format(new Date(currentTime));
    }

    public static void reportCastType(Context context, OutParameters parameters) {
        if (!logEnabled) {
            return;
        }
        // Unlike the numbered variants, this reads parameters without a null check, so callers
        // pass a non-null value.
        if (parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        // Media types map to type codes: video 1, audio 2, photo 3. Any other mime type returns
        // without a report.
        int typeValue = 1;
        switch (parameters.mimeType) {
            case Bridge.MIMETYPE_AUDIO:
                typeValue = 2;
                break;
            case Bridge.MIMETYPE_VIDEO:
                typeValue = 1;
                break;
            case Bridge.MIMETYPE_PHOTO:
                typeValue = 3;
                break;
            default:
                return;
        }
        // Lelink FP reports the type alone under action 0. DLNA adds a source under action 2: 1
        // when the URL looks local, 2 otherwise. Other protocols report nothing.
        switch (parameters.protocol) {
            case Bridge.PROTOCOL_LELINK_FP:
                reportTypeOnly(context, typeValue + "");
                break;
            case Bridge.PROTOCOL_DLNA:
                String ip = Session.getInstance().getIPAddress(context);
                if (isLocalUrl(parameters.getPlayUrl(), ip)) {
                    // 与当前IP同网段
                    reportTypeWithSource(context, typeValue + "", "1");
                } else {
                    reportTypeWithSource(context, typeValue + "", "2");
                }
                break;
            default:
                break;
        }
    }

    private static boolean isLocalUrl(String playUrl, String ip) {
        boolean isLocal = false;
        if (TextUtils.isEmpty(playUrl) || TextUtils.isEmpty(ip)) {
            return isLocal;
        }
        //判断IP是否同网段
        try {
            String prefix = ip.substring(0, ip.lastIndexOf("."));
            if (playUrl.contains(prefix)) {
                isLocal = true;
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "isLocalUrl error " + e);
        }
        return isLocal;
    }

    public static void reportCastTypeOne(Context context, OutParameters parameters) {
        if (!logEnabled) {
            return;
        }
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        // The four numbered variants differ only in the value they send under action 1: 1 to 4.
        reportValueOnly(context, "1");
    }

    public static void reportCastTypeTwo(Context context, OutParameters parameters) {
        if (!logEnabled) {
            return;
        }
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        reportValueOnly(context, "2");
    }

    public static void reportCastTypeThree(Context context, OutParameters parameters) {
        if (!logEnabled) {
            return;
        }
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        reportValueOnly(context, "3");
    }

    public static void reportCastTypeFour(Context context, OutParameters parameters) {
        if (!logEnabled) {
            return;
        }
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        reportValueOnly(context, "4");
    }

    private static void reportTypeOnly(Context context, String type) {
        // All three builders set the sub-class before sending, so the header names the project.
        setSubClass(PROJECT_NAME);
        loadVersionName(context);
        Map<String, String> detail = new HashMap<>();
        detail.put(KEY_TYPE, type);
        detail.put(KEY_TIME, currentTimeText());
        reportAction(String.valueOf(ACTION_CODE_0), detail);
    }

    private static void reportTypeWithSource(Context context, String type, String source) {
        setSubClass(PROJECT_NAME);
        loadVersionName(context);
        Map<String, String> detail = new HashMap<>();
        detail.put(KEY_TYPE, type);
        detail.put(KEY_TIME, currentTimeText());
        detail.put(KEY_FROM, source);
        reportAction(String.valueOf(ACTION_CODE_2), detail);
    }

    private static void reportValueOnly(Context context, String value) {
        setSubClass(PROJECT_NAME);
        loadVersionName(context);
        Map<String, String> detail = new HashMap<>();
        detail.put(KEY_VALUE, value);
        reportAction(String.valueOf(ACTION_CODE_1), detail);
    }

    /**
     * message = version=版本名;action=0-2;type=1-3;...
     */
    private static void reportAction(String code, Map<String, String> detail) {
        // The report type is fixed to "action" and lands in the header.
        sendReport("action", code, detail);
    }

    private static void sendReport(String reportType, String code, Map<String, String> detail) {
        // Version and action come first. The detail entries follow in HashMap iteration order, not
        // insertion order. For example, version 2.0 and action 2 start the message as
        // "version=2.0;action=2;", and the type, time and from pairs follow.
        String message = keyValuePair("version", versionName) + keyValuePair("action", code);
        if (detail != null) {
            Set<Map.Entry<String, String>> entrySet = detail.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            StringBuffer sb = new StringBuffer();
            sb.append(message);
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(keyValuePair(entry.getKey(), entry.getValue()));
            }
            message = sb.toString();
        }
        try {
            String finalMessage = buildReportText(reportType, message);
            // Encoding to UTF-8 and decoding straight back gives the same text. The try also
            // covers the UnsupportedEncodingException that the named-charset calls declare.
            String text = new String(finalMessage.getBytes("UTF-8"), "UTF-8");
            // This debug log line is the report's only output.
            Log.d(LOG_TAG, text);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "reportInfo error " + e);
        }

    }

    /**
     * A null value becomes the text "null". Every pair ends with the separator, e.g. ("from", "1")
     * gives "from=1;".
     */
    private static String keyValuePair(String key, String value) {
        StringBuilder pair = new StringBuilder();
        pair.append(key);
        pair.append(KEY_VALUE_SEPARATOR);
        pair.append(value);
        pair.append(PAIR_SEPARATOR);
        return pair.toString();
    }

    private static String buildReportText(String reportType, String message) {
        StringBuilder sb = new StringBuilder();
        // Full shape:
        // "reportType:action|saveType:append|sort:CH_APP|subClass:SmartAirPlay|reportInfo:"
        // followed by the pairs.
        sb.append("reportType:");
        sb.append(reportType);
        sb.append("|");
        sb.append("saveType:append|");
        sb.append("sort:CH_APP|");

        sb.append("subClass:");
        sb.append(subClass);
        sb.append("|");
        sb.append("reportInfo:");
        sb.append(message);
        return sb.toString();
    }
}
