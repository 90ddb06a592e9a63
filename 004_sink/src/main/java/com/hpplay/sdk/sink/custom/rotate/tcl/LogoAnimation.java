/*
 * Places the logo view at a screen corner that matches a target rotation, then fades it in after
 * the rotation time and fades it out three seconds later. animateLogo reduces the angle to a
 * quarter-turn index 0–3, calculateOffset turns that index and a screen-scaled margin into an
 * absolute x/y, and applyLogoAnimation sets position, rotation and scale at once before scheduling
 * both alpha animations. Watermark type 2 goes through animateRotated, which also slides the logo
 * along the far edge.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.anim.ViewAnimator;

@Deprecated
public class LogoAnimation {

    private static final String TAG = "LogoAnimation";

    /**
     * Does nothing when there is no logo view. The angle is normalized so negatives land in 0–359:
     * ro = -90 gives ((-90 % 360) + 360) % 360 = 270, orientation 3.
     */
    public void animateLogo(long duration, float ro, int watermarkType) {
        View logo = BusinessManager.getInstance().getLogoView();
        if (logo != null) {
            if (watermarkType == 2) {
                animateRotated(logo, duration, ro);
            } else {
                float originAngle = (((int) ro % 360) + 360) % 360;
                int orientation = (int) originAngle / 90;
                // Margins are 39 and 25 design units scaled to the screen; the watermark-type-2
                // path uses 30 and 20.
                int x = SinkUtils.scaleIntToScreen(39);
                int y = SinkUtils.scaleIntToScreen(25);
                double[] offset = calculateOffset(logo, orientation, x, y);
                double scaleX = 1;
                double scaleY = 1;

                applyLogoAnimation(logo, duration, ro, scaleX, scaleY, offset[0], offset[1]);
            }
        }
    }

    /**
     * Starts from the same corner offset, then shifts the logo by the screen extent minus both
     * margins and its width: right at orientation 0, down at 1, left at 2, up at 3. Orientations 1
     * and 3 use the screen height because the turned logo lies along a vertical edge.
     */
    private void animateRotated(View logo, long duration, float ro) {
        int originAngle = (((int) ro % 360) + 360) % 360;
        int orientation = originAngle / 90;
        int x = SinkUtils.scaleIntToScreen(30);
        int y = SinkUtils.scaleIntToScreen(20);
        double[] offset = calculateOffset(logo, orientation, x, y);
        double dx = offset[0];
        double dy = offset[1];
        double scale = 1;
        switch (orientation) {
            case 0:
                dx += SinkUtils.sScreenWidth - x * 2 - logo.getWidth();
                break;
            case 1:
                dy += SinkUtils.sScreenHeight - x * 2 - logo.getWidth();
                break;
            case 2:
                dx -= SinkUtils.sScreenWidth - x * 2 - logo.getWidth();
                break;
            case 3:
                dy -= SinkUtils.sScreenHeight - x * 2 - logo.getWidth();
                break;
        }
        applyLogoAnimation(logo, duration, ro, scale, scale, dx, dy);
    }

    public void onAnimateEnd(long duration, float ro, int watermarkType) {

    }

    /**
     * Returns absolute {x, y} for orientations 0–3; any other index leaves {0, 0}. For 1 and 3 the
     * half difference of width and height offsets the shift a view gets when it turns about its
     * center, which is the default pivot.
     */
    private double[] calculateOffset(View logo, int orientation, int defx, int defy) {
        double dx = 0;
        double dy = 0;
        switch (orientation) {
            case 0:
                dx = defx;
                dy = defy;
                break;
            case 1:
                dx = defy - (logo.getWidth() - logo.getHeight()) / 2f;
                dx = SinkUtils.sScreenWidth - dx - logo.getWidth() + (1 - 1) * logo.getWidth() / 2;
                dy = defx + ((logo.getWidth() - logo.getHeight()) / 2f) * 1;
                break;
            case 2:
                dx = SinkUtils.sScreenWidth - defx - logo.getWidth() * 1;
                dy = SinkUtils.sScreenHeight - defy - logo.getHeight() * 1;
                break;
            case 3:
                dx = defy - (logo.getWidth() - logo.getHeight()) / 2f;
                dy = SinkUtils.sScreenHeight - logo.getHeight() - defx - (logo.getWidth() - logo.getHeight()) / 2f
                        + (1 - 1) * logo.getHeight() / 2;
                break;
        }
        return new double[]{dx, dy};
    }

    /**
     * The logo is hidden before it is moved so the jump is not seen; its fade-in starts after
     * duration ms and lasts 100 ms.
     */
    private void applyLogoAnimation(View logo, long duration, double ro, double scaleX, double scaleY, double dx, double dy) {
        if (logo != null) {
            logo.clearAnimation();
            logo.setAlpha(0);
            logo.setScaleX((float) scaleX);
            logo.setScaleY((float) scaleY);
            logo.setX((float) dx);
            logo.setY((float) dy);
            logo.setRotation((float) ro);
            ViewAnimator.create().target(logo).alpha(logo.getAlpha(), 1).duration(100).delay((int) duration).start();
            fadeOut(logo, duration);
        }
    }

    private void fadeOut(View logo, long duration) {
        if (logo != null) {
            // The fade-out is delayed 3000 ms past the fade-in delay, e.g. duration 500 starts it
            // at 3500 ms.
            logo.animate().alpha(0).setStartDelay(3000 + duration).start();
        }
    }
}
