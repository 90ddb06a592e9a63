/*
 * Receives an upload's parameter, whose out holds status and body.
 */
package com.hpplay.common.asyncmanager;

public interface AsyncUploadFileListener {
    void onRequestResult(AsyncUploadFileParameter parameter);
}
