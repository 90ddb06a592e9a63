/*
 * Callback given a task id and one of TimeOutCheckUtil's RESULT_ codes.
 */
package com.hpplay.sdk.sink.util;

public interface TimeOutListener {
    void onTimeOut(String id, int result);
}
