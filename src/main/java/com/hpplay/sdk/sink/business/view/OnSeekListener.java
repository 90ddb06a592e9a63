/*
 * Callbacks for seeking: drag position with its action, start, end, click and D-pad keys.
 */
package com.hpplay.sdk.sink.business.view;

public interface OnSeekListener {
    void onSeekX(double x, int action);

    void onSeekStart();

    void onSeekEnd();

    void onSeekClick();

    void onSeekByDPAD(int keyCode);
}
