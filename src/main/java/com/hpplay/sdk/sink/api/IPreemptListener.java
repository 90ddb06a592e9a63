package com.hpplay.sdk.sink.api;

/**
 * Lets the app handle preempting itself, set with setOption(393369).
 */
public interface IPreemptListener {
    /**
     * @return true when the app shows its own prompt and answers with userPreemptOption
     */
    boolean onPreemptOutside(PreemptCastInfo info);

    void onRejectConnect(PreemptInfo info);
}
