/*
 * Builds the log file and uploads it with device and error details to CloudApiConfig.logHost, and
 * the bean's callback receives the upload result. When flushToPass is set, the bean is first
 * handed to PassMessageParser.uploadLogToAll. The unique error id is set before that hand-off and
 * before the form fields are built, so both carry the same euqid.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Build;
import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

class UploadLogTask implements Runnable {

    final SinkErrorLog errorLog;
    final UploadLogBean logBean;
    final boolean flushToPass;
    final String logSource;

    UploadLogTask(SinkErrorLog sinkErrorLog, UploadLogBean logBean, boolean flushToPass, String logSource) {
        errorLog = sinkErrorLog;
        this.logBean = logBean;
        this.flushToPass = flushToPass;
        this.logSource = logSource;
    }

    @Override
    public void run() {
        Session session = Session.getInstance();
        String zipFilePath = LogCache.getLogOutputFilePath(session.mContext);
        // Without an output path the task stops here, before any flushing or upload, and the
        // callback is not invoked.
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i("SinkErrorLog", "startUploadLog,zipFilePath is null ");
            return;
        }
        // For beans marked isDrive, a new id is generated by the error log and replaces any
        // existing euqid.
        if (logBean.isDrive) {
            logBean.euqid = (errorLog.generateErrorId());
        }
        if (flushToPass) {
            PassMessageParser.getInstance().uploadLogToAll(logBean);
        }
        // Flushing first ensures buffered log lines are included in the file that getLogFile
        // writes to zipFilePath.
        LogWriter.getInstance().flushLogWriter();
        LogWriter.getInstance().getLogFile(zipFilePath);
        Map<String, String> paramsMap = new HashMap<>();
        // These short keys are the upload form fields; "a" and "version" are constant for every
        // upload.
        paramsMap.put("a", "1001");
        paramsMap.put("aid", session.mAppId);
        paramsMap.put("uid", session.getUid() + "");
        // The MAC text is upper-cased before it is sent.
        paramsMap.put("mac", MacAddressUtil.getMacAddress(session.mContext).toUpperCase());
        paramsMap.put("hid", session.getHid());
        paramsMap.put("j", Session.getInstance().getModel());
        paramsMap.put("f", Session.getInstance().getManufacturer());
        paramsMap.put("ls", logSource);
        paramsMap.put("av", Session.getInstance().getAVCName());
        paramsMap.put("osv", "" + Build.VERSION.SDK_INT);
        paramsMap.put("sdkv", Utils.getAllVersion());
        paramsMap.put("appv", Utils.getVersionName(session.mContext) + "");
        // errorCode is turned into a string by appending "", in the same way as the uid.
        paramsMap.put("et", logBean.errorCode + "");
        paramsMap.put("eid", logBean.errorId);
        paramsMap.put("euqid", logBean.euqid);
        paramsMap.put("pn", logBean.telephone);
        paramsMap.put("language", Resource.getLanguageCode(session.mContext));
        paramsMap.put("version", "1.1");
        SinkLog.i("SinkErrorLog", "uploadLogFile url: " + CloudApiConfig.logHost + "  zipFilePath: " + zipFilePath);
        BPIFileUtil.uploadLogFile(CloudApiConfig.logHost, zipFilePath, paramsMap, logBean.uploadLogCallback);
    }
}
