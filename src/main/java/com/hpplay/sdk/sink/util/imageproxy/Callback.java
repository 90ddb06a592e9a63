/*
 * Lets a caller hear whether an image load into a view succeeded or failed.
 */
package com.hpplay.sdk.sink.util.imageproxy;

public interface Callback {

    void onSuccess();

    void onError();
}
