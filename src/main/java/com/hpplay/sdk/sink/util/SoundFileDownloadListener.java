/*
 * Download callback for the sound file. It logs success when the result type is 8 and always
 * clears BPIFileUtil's downloading flag.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class SoundFileDownloadListener extends AsyncFileRequestListener {
    SoundFileDownloadListener() {
        super();
    }

    public void onDownloadFinish(AsyncFileParameter result) {
        if((result != null) && (result.out != null)) {
            if(result.out.resultType == 8) {
                SinkLog.i("BPIFileUtil", "startDownloadHarassSoundFile,download sound file success");
            }
        }

        // The flag is cleared on every outcome, including a null result, so another download can
        // start later.
        BPIFileUtil.isDownLoadingSoundFile = false;
    }
}
