/*
 * Forwards rotate and scale requests to the PlayController of the current UISession and returns
 * its result, or -1 when no controller exists yet.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideRotateControl implements IRotateControl {
    private final String tag = "OutsideRotateControl";

    /**
     * The controller is looked up on each call, so one created later is picked up.
     */
    public int rotate(RotateBean rotateBean) {
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(tag, "rotate ignore");
            return -1;
        }
        return playController.rotate(rotateBean);
    }

    public int scale(ScaleBean scaleBean) {
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(tag, "scale ignore");
            return -1;
        }
        return playController.scale(scaleBean);
    }
}
