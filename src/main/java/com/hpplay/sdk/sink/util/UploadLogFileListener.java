/*
 * Passes the outcome of a log file upload to an optional IUploadLogCallback. On failure the
 * callback receives null; on success it receives the parsed UploadLogResult.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.common.asyncmanager.AsyncUploadFileListener;
import com.hpplay.common.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class UploadLogFileListener implements AsyncUploadFileListener {
    final IUploadLogCallback callback;

    UploadLogFileListener(IUploadLogCallback callback) {

        super();
        this.callback = callback;
    }

    public void onRequestResult(AsyncUploadFileParameter parameter) {
        String result = null;
        // Only result type 0 counts as success. A null parameter or a null output is treated as a
        // failure.
        if((parameter == null) || (parameter.out == null) || (parameter.out.resultType != 0)) {
            if (this.callback != null) {
                this.callback.uploadLogStatus(null);
            }

            SinkLog.i("BPIFileUtil", "uploadLogFile, upload  fail");
        }
        else {
            // The response is read as a JSON string and parsed before it is handed to the
            // callback.
            result = ((String)parameter.out.getResult());
            SinkLog.i("BPIFileUtil", "uploadLogFile,onRequestResult result: " + result);
            UploadLogResult uploadLogResult = UploadLogResult.formJson(result);
            if (this.callback != null) {
                this.callback.uploadLogStatus(uploadLogResult);
            }
        }
    }
}
