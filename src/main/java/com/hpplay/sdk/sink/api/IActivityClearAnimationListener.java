/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.hpplay.sdk.sink.api;

public interface IActivityClearAnimationListener {
    void onClearAnimationNotify();
}
