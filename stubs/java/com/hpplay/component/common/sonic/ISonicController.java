// Stand-in for the sonic publish component's interface (com.hpplay.component.common.sonic), which
// can't be had: publishes the device code as sound.
package com.hpplay.component.common.sonic;

public interface ISonicController {

    interface ISonicPublishListener {
        void onPublishResult(boolean success);

        void onEvent(String id, String event);
    }

    /**
     * @param params space (seconds), repeat, frequency, duration and volume of the signal
     */
    void startSonicPublish(ISonicPublishListener listener, String code, int[] params);

    void stop();
}
