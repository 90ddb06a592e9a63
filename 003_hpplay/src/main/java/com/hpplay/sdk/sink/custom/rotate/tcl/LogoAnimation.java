/*
 * Moves the player control view to a screen corner chosen by a target rotation angle and rotates
 * it to that angle. It keeps the view hidden until the rotation time has passed, then fades it in
 * and fades it out three seconds later. playAnimation turns the angle into a quarter-turn index
 * from 0 to 3. Display mode 2 goes through animateToCorner, which slides the corner position to
 * the far end of the same edge, while other modes use the corner position directly. Both paths get
 * coordinates from calculateCornerOffset and hand them to applyLogoTransform.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

@Deprecated
public class LogoAnimation {
    private static final String TAG = "LogoAnimation";

    public void playAnimation(long aniDuration, float targetAngle, int displayMode) {
        View logoView = UISession.getInstance().getPlayerControlView();
        if (logoView != null) {
            if (displayMode == 2) {
                animateToCorner(logoView, aniDuration, targetAngle);
            } else {
                // Normalises the angle into 0..359 before dividing, so negative angles still map
                // to 0..3: -90 gives -90 % 360 = -90, then +360 = 270, then /90 = 3. An angle of
                // 135 rounds down to 1.
                int direction = (((int) targetAngle % 360) + 360) % 360 / 90;

                int oX = Utils.getRelativeWidth(39);
                int oY = Utils.getRelativeWidth(25);
                double[] offset = calculateCornerOffset(logoView, direction, oX, oY);
                applyLogoTransform(logoView, aniDuration, targetAngle, 1.0f, 1.0f, offset[0], offset[1]);
            }
        }
    }

    private void animateToCorner(View logoView, long aniDuration, float targetAngle) {
        int direction = (((int) targetAngle % 360) + 360) % 360 / 90;
        double toScaleX = 1.0f;
        double toScaleY = 1.0f;
        double toX, toY;
        double[] offset;
        int deviation = Utils.getRelativeWidth(30);
        offset = calculateCornerOffset(logoView, direction, deviation, Utils.getRelativeWidth(20));
        toX = offset[0];
        toY = offset[1];

        // Shifts along the edge by the screen length minus both margins minus the view width. For
        // quarter turns 1 and 3 the rotated view's width lies vertically, so it is subtracted from
        // the screen height.
        switch (direction) {
            case 0:
                toX += Utils.SCREEN_WIDTH - deviation * 2 - logoView.getWidth();
                break;
            case 1:
                toY += Utils.SCREEN_HEIGHT - deviation * 2 - logoView.getWidth();
                break;
            case 2:
                toX -= Utils.SCREEN_WIDTH - deviation * 2 - logoView.getWidth();
                break;
            case 3:
                toY -= Utils.SCREEN_HEIGHT - deviation * 2 - logoView.getWidth();
                break;
            default:
                break;
        }
        applyLogoTransform(logoView, aniDuration, targetAngle, toScaleX, toScaleY, toX, toY);
    }


    public void stopAnimation(long aniDuration, float targetAngle, int displayMode) {
    }

    /**
     * Returns the unrotated X and Y to give the view so that, once it is rotated about its default
     * centre pivot, it sits at the given margins from a corner. For quarter turns 1 and 3 a
     * rotated view's visible box is displaced by half of (width - height), which these formulas
     * add back. Any other index returns 0, 0.
     */
    private double[] calculateCornerOffset(View logoView, int direction, int deviationX, int deviationY) {
        double toX = 0.0f, toY = 0.0f;
        switch (direction) {
            case 0:
                toX = deviationX;
                toY = deviationY;
                break;
            case 1:
                double width = Utils.SCREEN_WIDTH - logoView.getWidth() -
                        (deviationY - (logoView.getWidth() - logoView.getHeight()) / 2.0f);

                toX = logoView.getHeight() * (1.0 - 1.0) / 2.0 + width;
                toY = deviationX +
                        1.0 * ((logoView.getWidth() - logoView.getHeight()) / 2.0f);
                break;
            case 2:
                toX = Utils.SCREEN_WIDTH - deviationX - logoView.getWidth() * 1.0;
                toY = Utils.SCREEN_HEIGHT - deviationY - 1.0 * logoView.getHeight();
                break;
            case 3:
                toX = deviationY - (logoView.getWidth() - logoView.getHeight()) / 2.0f;
                toY = Utils.SCREEN_HEIGHT - logoView.getHeight() -
                        deviationX - (logoView.getWidth() - logoView.getHeight()) / 2.0f +
                        (1.0 - 1.0) * logoView.getHeight() / 2.0;
                break;
            default:
                break;
        }
        return new double[]{toX, toY};
    }

    private void applyLogoTransform(View logoView, long aniDuration, double targetAngle,
                                    double scaleX, double scaleY, double toX, double toY) {
        if (logoView != null) {
            logoView.clearAnimation();
            // The view is made transparent before it jumps to its new place, so the move and the
            // rotation are not seen. With aniDuration 500 it fades in over 100 ms starting at 500
            // ms, and it starts fading out at 3500 ms.
            logoView.setAlpha(0);
            logoView.setScaleX((float) scaleX);
            logoView.setScaleY((float) scaleY);
            logoView.setX((float) toX);
            logoView.setY((float) toY);
            logoView.setRotation((float) targetAngle);
            AnimationBuilder.getInstance().with(logoView).alpha(logoView.getAlpha(), 1.0f).duration(100).delay((int) aniDuration).start();
            fadeOut(logoView, aniDuration);
        }
    }

    private void fadeOut(View logoView, long aniDuration) {
        if (logoView != null) {
            logoView.animate().alpha(0).setStartDelay(aniDuration + 3000).start();
        }
    }
}
