package com.hpplay.sdk.sink.feature;

/**
 * Set by the app to take over the mouse (reverse control) events of a cast.
 */
public interface IMouseListener {
}
