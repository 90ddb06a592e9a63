/*
 * Receives a callable job's result code and value, null after failure.
 */
package com.hpplay.common.asyncmanager;

public interface AsyncCallableListener {
    void onCallResult(int code, Object result);
}
