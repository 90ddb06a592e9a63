/*
 * Single-method callback interface; implementers are notified through onNetworkChange.
 */
package com.hpplay.sdk.sink.service;

public interface NetworkChangeListener {

    void onNetworkChange();

}
