/*
 * IUploadLogCallback that only writes the message of an upload result to the log.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class UploadLogStatusCallback implements IUploadLogCallback {
    UploadLogStatusCallback() {

        super();
    }

    @Override
    public void uploadLogStatus(UploadLogResult uploadLogResult) {
        // An empty message is logged when no result arrived, as happens after a failed upload.
        String msg = "";
        if(uploadLogResult != null) {
            msg = uploadLogResult.msg;
        }

        SinkLog.i("BPIFileUtil", "uploadLogStatus,uploadLogResult: " + msg);
    }
}
