/*
 * Turns the media controller view to match the target angle, scaling it in the sideways
 * orientations. animateController walks from BusinessManager to the play controller, its player
 * view and that view's controller, and stops at the first null. computeTransform derives {scale,
 * x, y} from a quarter-turn index, and applyControllerAnimation sets scale, x and rotation at once
 * while the controller fades in after the rotation time.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.anim.ViewAnimator;

@Deprecated
public class MediaControllerAnimation {
    private static final String TAG = "MediaControllerAnimation";

    public void animateController(long duration, float ro) {
        PlayController playController = BusinessManager.getInstance().getPlayController();
        if (playController != null) {
            AbsPlayerView playerView = playController.getPlayerView();
            if (playerView != null) {
                BasePlayerView mediaController = playerView.getMediaController();
                if (mediaController != null) {
                    // Normalizing before dividing by 90 makes -90 and 270 both give orientation 3.
                    float originAngle = (((int) ro % 360) + 360) % 360;
                    int orientation = (int) originAngle / 90;
                    double[] transform = computeTransform(mediaController, orientation);
                    double scale = transform[0];
                    double x = transform[1];
                    double y = transform[2];
                    applyControllerAnimation(mediaController, duration, ro, scale, x, y);
                }
            }
        }
    }

    /**
     * For orientations 1 and 3 the controller is scaled by screen height over width, e.g.
     * 1080/1920 = 0.5625 on a landscape 1920x1080 screen, and x moves by half of the screen width
     * minus the scaled controller height, negative for 1 and positive for 3. For 0 and 2 the scale
     * stays 1 and y is the current y.
     */
    private double[] computeTransform(View controller, int orientation) {
        double scale = 1;
        double x = 0;
        double y = 0;
        switch (orientation) {
            case 0:
                y = controller.getY();
                break;
            case 1:
                scale = (float) SinkUtils.sScreenHeight / SinkUtils.sScreenWidth;
                x -= (SinkUtils.sScreenWidth - controller.getHeight() * scale) / 2;
                y = SinkUtils.sScreenWidth - controller.getY() * scale;
                break;
            case 2:
                y = controller.getY();
                break;
            case 3:
                scale = (float) SinkUtils.sScreenHeight / SinkUtils.sScreenWidth;
                x = (SinkUtils.sScreenWidth - controller.getHeight() * scale) / 2;
                y = SinkUtils.sScreenWidth - controller.getY() * scale;
                break;
        }
        return new double[]{scale, x, y};
    }

    /**
     * Does nothing for a null view. Scale, x and rotation change at once while the view is hidden,
     * then its alpha rises from 0 to 1 over 100 ms after a delay of duration ms.
     */
    private void applyControllerAnimation(View controller, long duration, double ro, double scale, double x, double y) {
        if (controller != null) {
            controller.clearAnimation();
            controller.setScaleX((float) scale);
            controller.setScaleY((float) scale);
            controller.setX((float) x);
            controller.setRotation((float) ro);
            controller.setAlpha(0);
            ViewAnimator.create().target(controller).alpha(controller.getAlpha(), 1).duration(100).delay((int) duration).start();
        }
    }
}
