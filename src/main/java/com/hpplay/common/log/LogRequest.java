/*
 * Sorts log records into two batching lists, one for the "im_t" module and one for every other
 * module, and asks them to report. addLog drops records by switch and level and copies the
 * identity fields set through the setters into each record. trigReport then decides whether a list
 * may report, based on the switch, whether the upload class can be loaded, and the network flag.
 * uploadClsLog reaches that upload class only through reflection, so a build without it gets false
 * instead of a link error.
 */
package com.hpplay.common.log;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.cls.Callback;
import com.hpplay.common.cls.LogBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogRequest {
    private final String TAG = "LogRequest";
    public static final boolean DEBUG_LOG_REQUEST = false;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARNING = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_FATAL = 6;

    public static final int LOG_OFF = 0;
    public static final int LOG_ON = 1;
    public static final String IM_REPORT_MODULE = "im_t";
    /**
     * Lazily created singleton; release clears it, so the next getInstance builds a fresh instance
     * with default settings.
     */
    private static LogRequest sLogRequest;
    private int mLogSwitch = LOG_OFF;
    private int mLogLevel = LEVEL_INFO;
    private String mStorageType = "";
    private String mAppID = "";
    private String mAppType = "";
    private String mUid = "";
    private String mUuid = "";
    private String mVersion = "";
    private String mTraceid = "";
    private AtomicBoolean mHasNetwork = new AtomicBoolean(true);
    private long mNtpOffset = 0;
    private LogList mLogList;
    private LogList mIMLogList;

    private static final String API_CLS_CLASS = "com.hpplay.common.cls.api.ApiCLSLog";
    private static final String UPLOAD_CLS_METHOD = "uploadCls";

    private LogRequest() {
        mLogList = new LogList();
        mIMLogList = new LogList();
    }

    public static LogRequest getInstance() {
        if (sLogRequest == null) {
            synchronized (LogRequest.class) {
                if (sLogRequest == null) {
                    sLogRequest = new LogRequest();
                }
            }
        }
        return sLogRequest;
    }

    /**
     * Cached lookup result: -1 means not yet checked, 1 means the class was found, 0 means not
     * found or the lookup failed. Once it is 0 or 1 the lookup is never repeated.
     */
    private static int isClsClassExist = -1;

    private boolean isClsClassExist() {
        try {
            if (isClsClassExist == -1) {
                Class<?> clsClass = Class.forName(API_CLS_CLASS);
                if (clsClass != null) {
                    isClsClassExist = 1;
                } else {
                    isClsClassExist = 0;
                }
            }
        } catch (Exception e) {
            isClsClassExist = 0;
            Log.w(TAG, "isClsClassExist:" + e);
        }
        return isClsClassExist == 1;
    }


    private void trigAllListReport(boolean background, boolean force) {
        trigReport(mLogList, background, force);
        trigReport(mIMLogList, background, force);
    }

    private void trigReport(LogList logList, boolean background, boolean force) {
        try {
            // Order matters here: a switched-off logger or a missing upload class returns before
            // the network check, so the list is not abandoned in those cases.
            if (mLogSwitch == LOG_OFF) {
                return;
            }
            //sdk内没有cls组件不执行上报
            if (!isClsClassExist()) {
                return;
            }
            // 无网时丢弃，不走网络请求
            if (!mHasNetwork.get()) {
                logList.abandon();
                return;
            }
            logList.trigReport(background, force);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void addLog(String module, String data, int level) {
        addLog(module, data, level, null);
    }

    public void addLog(String module, String data, int level, Map<String, String> replaceMap) {
        // Only levels at or above mLogLevel pass. With the default LEVEL_INFO (3), a LEVEL_DEBUG
        // (2) record is dropped and a LEVEL_WARNING (4) record is kept; null data is always
        // dropped.
        if (data == null || mLogSwitch == LOG_OFF || level < mLogLevel) {
            return;
        }
        try {
            // The record copies the identity fields and NTP offset as they are now, so setters
            // called later do not change records already queued.
            LogBean logBean = new LogBean(mNtpOffset, mAppID, mAppType, mUid, mUuid, mVersion, mTraceid, module, data, level, replaceMap);
            LogList tempLog = null;
            if (IM_REPORT_MODULE.equals(logBean.module)) {
                mIMLogList.addLog(logBean);
                tempLog = mIMLogList;
            } else {
                mLogList.addLog(logBean);
                tempLog = mLogList;
            }
            // 没有userid时丢弃日志，不发起请求
            if (TextUtils.isEmpty(mUid)) {
                // The record has already been queued, and both lists are abandoned, not only the
                // one just written.
                mIMLogList.abandon();
                mLogList.abandon();
                return;
            }
            trigReport(tempLog, false, false);
        } catch (Exception e) {
            Log.w(TAG, "addLog:" + e);
        }
    }

    public void flush() {
        trigAllListReport(true, false);
    }

    public int getLogSwitch() {
        return mLogSwitch;
    }

    public void release() {
        mLogList.release();
        mIMLogList.release();
        sLogRequest = null;
    }

    public void setAppID(String appID) {
        mAppID = appID;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public void setIMTopicId(String topicID) {
        mIMLogList.setTopicId(topicID);
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void setLogSwitch(int logSwitch) {
        this.mLogSwitch = logSwitch;
        // The switch is stored here for addLog and trigReport and also pushed to both lists.
        mLogList.setLogSwitch(logSwitch);
        mIMLogList.setLogSwitch(logSwitch);
    }

    public void setMaxLine(int maxLine) {
        mLogList.setMaxLine(maxLine);
        mIMLogList.setMaxLine(maxLine);
    }

    public void setMaxSize(long maxSize) {
        mLogList.setMaxSize(maxSize);
        mIMLogList.setMaxSize(maxSize);
    }

    public void setMaxSpace(int maxSpace) {
        mLogList.setMaxSpace(maxSpace);
        mIMLogList.setMaxSpace(maxSpace);
    }

    public void setNetwork(boolean connected) {
        Log.i(TAG, "setNetwork :" + connected);
        mHasNetwork.set(connected);
        if (connected) {
            // Regaining network triggers both lists at once. Losing it only takes effect at the
            // next trigger, where the pending list is abandoned.
            trigAllListReport(false, false);
        }
    }

    public void setNtpOffset(long ntpTime) {
        mNtpOffset = ntpTime;
    }

    public void setSpaceArr(int[] spaceArr) {
        mLogList.setSpaceArr(spaceArr);
        mIMLogList.setSpaceArr(spaceArr);
    }

    public void setTopicId(String topicID) {
        // Sets only the general list; the IM list gets its topic from setIMTopicId.
        mLogList.setTopicId(topicID);
    }

    public void setUID(String uid) {
        this.mUid = uid;
        // The trace id is built only on the first setUID with a non-empty result, so later uid
        // changes keep the old id. For uid "42" it is "42-", ten random decimal digits, "-", then
        // the current epoch millis.
        if (TextUtils.isEmpty(mTraceid)) {
            Random random = new Random();
            StringBuilder randomBuilder = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                randomBuilder.append(random.nextInt(10));
            }
            mTraceid = this.mUid + "-" + randomBuilder.toString() + "-" + System.currentTimeMillis();
        }
    }

    public void setUUID(String uuid) {
        this.mUuid = uuid;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public boolean uploadClsLog(ArrayList<LogBean> list, int spaceTime, String topicID, Callback callBack) {
        try {
            Class<?> clsClass = Class.forName(API_CLS_CLASS);
            if (clsClass == null) {
                return false;
            }
            // The method is looked up on each call by its exact parameter list (String, List, int,
            // Callback, long). A mismatch throws NoSuchMethodException and is reported as false.
            Method method = clsClass.getMethod(UPLOAD_CLS_METHOD, String.class, List.class, int.class, Callback.class, long.class);
            if (method == null) {
                return false;
            }
            // A true result means only that the reflective call returned without throwing.
            method.invoke(clsClass, topicID, list, spaceTime, callBack, mNtpOffset);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "uploadClsLog:" + e);
        }
        return false;
    }
}
