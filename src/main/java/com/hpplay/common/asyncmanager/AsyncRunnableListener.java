/*
 * Result codes passed to onRunResult: 0 ok, 1 failed, 2 cancelled.
 */
package com.hpplay.common.asyncmanager;

public interface AsyncRunnableListener {
    int RESULT_OK = 0;
    int RESULT_FAILED = 1;
    int RESULT_CANCEL = 2;

    void onRunResult(int result);
}
