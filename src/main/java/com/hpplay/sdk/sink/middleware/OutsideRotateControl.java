/*
 * Forwards rotate and scale requests to the play controller that UILife currently holds, returning
 * -1 without acting when there is none and otherwise passing back the controller's own result.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideRotateControl implements IRotateControl {
    private final String TAG = "OutsideRotateControl";

    @Override
    public int rotate(RotateBean rotateBean) {
        // Looked up on every call rather than cached, so each request reaches whichever controller
        // is current.
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller == null) {
            SinkLog.w(TAG, "rotate ignore");
            return -1;
        }
        return controller.rotate(rotateBean);
    }

    @Override
    public int scale(ScaleBean scaleBean) {
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller == null) {
            SinkLog.w(TAG, "scale ignore");
            return -1;
        }
        return controller.scale(scaleBean);
    }
}
