package com.hpplay.sdk.sink.logwriter;

import android.util.Log;

import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.util.APIConstants;

/**
 * Hands each SDK log line, with its android.util.Log priority, to the log callback the app set
 * with LEBO_OPTION_9 (APIConstants.sLogCallback); without one the line goes nowhere further.
 */
public class LogDispatcher {
    private static final String TAG = "LogDispatcher";

    public void onCastLog(int priority, String log) {
        ILogCallback callback = APIConstants.sLogCallback;
        if (callback == null || log == null) {
            return;
        }
        try {
            callback.onLogCallback(priority, log);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }
}
