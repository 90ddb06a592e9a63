/*
 * Builds statistics records for cast playback and writes them to the Android log under the
 * CH_ER_COLLECT tag, behind a static flag that enableLog and disableLog switch. The public entry
 * points check the flag and whether the cast is URL based, map the event to a one-character code,
 * then pass a key/value map through reportActionInfo to reportInfo. reportInfo puts the version
 * and action pairs first, appends each map entry as key=value;, and wraps the result in the
 * pipe-separated layout built by makeString. CLASS_NAME and VERSION_NAME are static and shared by
 * all calls, and they are set just before each record is built.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class CHReportInfo {

    /*
    * 上报内容格式：
    * reportType:action|saveType:append|sort:CH_APP|subClass:类名|reportInfo:version=版本;action=行为;key1=value1;key2=value2;
    * */

    private static boolean sEnableCHLog;
    private static final String TAG = "CH_ER_COLLECT";
    /**
     * Action codes written into the action field: 0 for pushes on the Lelink FP path, 1 for remote
     * control events and 2 for DLNA pushes.
     */
    private static final char ACTION_AIRPLAY_PUSH = '0';
    private static final char ACTION_REMOTE_CONTROL = '1';
    private static final char ACTION_DLNA_PUSH = '2';

    private static String CLASS_NAME = "null";
    private static final String CLASSNAME_AIRPLAY = "SmartAirPlay";
    /**
     * Holds the literal text "null" until setVersionName reads the app's version name, and that
     * text doubles as the not-yet-loaded marker.
     */
    private static String VERSION_NAME = "null";

    private static final String STR_MID = "=";
    private static final String STR_END = ";";
    private static final String TYPE = "type";
    private static final String TIME = "time";
    private static final String FROM = "from";
    private static final String VALUE = "value";

    public static void enableLog() {
        // Logs only when the state actually changes, so repeated calls produce no log lines.
        if (!sEnableCHLog) {
            SinkLog.i("ReportInfo", "enableLog");
            sEnableCHLog = true;
        }
    }

    public static void disableLog() {
        if (sEnableCHLog) {
            SinkLog.i("ReportInfo", "disableLog");
            sEnableCHLog = false;
        }
    }

    private static void setClassName(String className) {
        CLASS_NAME = className;
    }

    private static void setVersionName(Context context) {
        // Looks up the version only while the marker is present, so once a read succeeds later
        // calls skip the PackageManager query. If the lookup throws or versionName is null, the
        // marker stays and the next report tries again.
        if (VERSION_NAME.equals("null")) {
            if (null != context) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi;
                try {
                    // 当前应用的版本名称
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                    if (pi.versionName != null) {
                        VERSION_NAME = pi.versionName;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "setVersionNmae error " + e);
                }
            }
        }
    }




    //按照CH上报的统计要求，格式化当前的系统时间，由H:m格式化成HH:mm格式
    private static String getSystemTime() {
        final long timestamp = System.currentTimeMillis();
        // Gives hours and minutes on a 24-hour clock in the default time zone, for example 09:05.
        // The English locale keeps the digits in ASCII.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);//设置日期格式
        return df.format(new Date(timestamp));
    }

    //推送图片
    public static final char DLNA_PUSH_IMAGE = '3';
    //推送音频
    public static final char DLNA_PUSH_MUSIC = '2';
    //推送视频
    public static final char DLNA_PUSH_VIDEO = '1';

    //来至本地
    public static final char DLNA_PUSH_FROM_LOCAL = '1';
    //来自网络
    public static final char DLNA_PUSH_FROM_NET = '2';

    public static void reportReceive(Context context, OutParameters parameters) {

        if (!sEnableCHLog) {
            return;
        }

        // Stays 0 only on paths where the switch below returns, so no record is ever built with
        // it.
        char type = 0;
        // 1：推送
        if (Bridge.CASTTYPE_URL == parameters.castType) {
            // Maps the media type to the push codes: video 1, audio 2, photo 3. Any other type
            // returns without a report.
            switch (parameters.mimeType) {
                case Bridge.MIMETYPE_AUDIO:
                    type = AIRPLAY_PUSH_MUSIC;
                    break;
                case Bridge.MIMETYPE_VIDEO:
                    type = AIRPLAY_PUSH_VIDEO;
                    break;
                case Bridge.MIMETYPE_PHOTO:
                    type = AIRPLAY_PUSH_IMAGE;
                    break;
                default:
                    return;
            }
            switch (parameters.protocol) {
                case Bridge.PROTOCOL_DLNA:

                    //解析（ip:port）***里的***部分
                    String url = parameters.getPlayUrl();
                    // The check receives the device IP and the play URL, and its answer chooses
                    // the from value: 1 for local or 2 for network.
                    if (Utils.isLocalUrl(Session.getInstance().getIPAddress(context), url)) {
                        //如果是本地推送，乐播方式
                        reportPushDLNA(context, type + "", DLNA_PUSH_FROM_LOCAL + "");
                    } else {
                        //如果是网络推送，本地推送上报业务,DLNA方式
                        reportPushDLNA(context, type + "", DLNA_PUSH_FROM_NET + "");
                    }

                    break;
                // Lelink FP pushes record only type and time, with no from field, under action 0.
                case Bridge.PROTOCOL_LELINK_FP:
                    //播放业务
                    reportPushLelinkFP(context, type + "");
                    break;
                default:
                    break;
            }
        }
    }

    public static final char AIRPLAY_PUSH_MUSIC = '2';
    public static final char AIRPLAY_PUSH_VIDEO = '1';
    public static final char AIRPLAY_PUSH_IMAGE = '3';

    /**
     * play, pause, seek and stop share one pattern. Each checks the flag, ignores null parameters,
     * and reports only URL casts, with codes 1 to 4 in the value field.
     */
    public static void play(Context context, OutParameters parameters) {
        if (!sEnableCHLog) {
            return;
        }

        if (null == parameters) {
            return;
        }

        if (Bridge.CASTTYPE_URL == parameters.castType) {
            reportRemoteControl(context, REMOTE_CONTROL_PLAY + "");
        }
    }

    public static final char REMOTE_CONTROL_PLAY = '1';
    public static final char REMOTE_CONTROL_PAUSE = '2';
    public static final char REMOTE_CONTROL_SEEK = '3';
    public static final char REMOTE_CONTROL_STOP = '4';

    public static void pause(Context context, OutParameters parameters) {
        if (!sEnableCHLog) {
            return;
        }

        if (null == parameters) {
            return;
        }

        if (Bridge.CASTTYPE_URL == parameters.castType) {
            reportRemoteControl(context, REMOTE_CONTROL_PAUSE + "");
        }
    }

    public static void seek(Context context, OutParameters parameters) {
        if (!sEnableCHLog) {
            return;
        }

        if (null == parameters) {
            return;
        }

        if (Bridge.CASTTYPE_URL == parameters.castType) {
            reportRemoteControl(context, REMOTE_CONTROL_SEEK + "");
        }
    }

    public static void stop(Context context, OutParameters parameters) {
        if (!sEnableCHLog) {
            return;
        }

        if (null == parameters) {
            return;
        }

        if (Bridge.CASTTYPE_URL == parameters.castType) {
            reportRemoteControl(context, REMOTE_CONTROL_STOP + "");
        }
    }

    //上报投屏类型
    private static void reportPushLelinkFP(Context context, String type) {
        // Every record is filed under the SmartAirPlay class name, whatever the protocol.
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        // HashMap iteration order is not defined, so type, time and from may appear in a different
        // order within reportInfo from one record to the next.
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, type);
        map.put(TIME, getSystemTime());
        reportActionInfo(ACTION_AIRPLAY_PUSH + "", map);
    }

    private static void reportPushDLNA(Context context, String type, String from) {
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, type);
        map.put(TIME, getSystemTime());
        map.put(FROM, from + "");
        reportActionInfo(ACTION_DLNA_PUSH + "", map);
    }

    private static void reportRemoteControl(Context context, String type) {
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(VALUE, type);
        reportActionInfo(ACTION_REMOTE_CONTROL + "", map);
    }

    private static void reportActionInfo(String action, Map<String, String> map) {
        reportInfo("action", action, map);
    }

    private static void reportInfo(String reportType, String action, Map<String, String> map) {
        // Always starts with version and then action. A pause, for example, gives
        // "version=V;action=1;value=2;", where V is the cached version name.
        String reportInfo = getKeyVerStr("version", VERSION_NAME) + getKeyVerStr("action", action);

        StringBuffer sb = null;
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            sb = new StringBuffer();
            sb.append(reportInfo);

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(getKeyVerStr(entry.getKey(), entry.getValue()));
            }

            reportInfo = sb.toString();
        }

        String result = null;
        try {
            // Encoding to UTF-8 and decoding back gives the same text. The try is there for the
            // checked charset exception, and a failure is logged as a warning with no record.
            result = new String(makeString(reportType, reportInfo).getBytes("UTF-8"), "UTF-8");
            Log.d(TAG, result);
        } catch (Exception e) {
            SinkLog.w(TAG, "reportInfo error " + e);
        }

    }

    private static String getKeyVerStr(String key, String value) {
        // Produces one key=value; pair, inserting the key and value exactly as given.
        return key + STR_MID + value + STR_END;
    }

    private static String makeString(String reportType, String reportInfo) {
        String saveType = "append";
        String sort = "CH_APP";
        String subClass = CLASS_NAME;
        // A full pause record reads:
        // reportType:action|saveType:append|sort:CH_APP|subClass:SmartAirPlay|reportInfo:version=V;action=1;value=2;
        return "reportType:" + reportType + "|saveType:" + saveType + "|sort:" + sort + "|subClass:" + subClass + "|reportInfo:" + reportInfo;
    }
}
