/*
 * Receives frame rate reports, as a map or array, and network delay.
 */
package com.hpplay.sdk.sink.feature;

import java.util.HashMap;

public interface IFpsListener {
    void onFps(HashMap<Integer, Integer> fpsData);

    void onFpsData(long[] fps);

    void onNetDelay(int delay);
}
