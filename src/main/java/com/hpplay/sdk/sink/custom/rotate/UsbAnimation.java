/*
 * Rotates a bound view to an absolute angle while animating its scale and horizontal translation
 * together, for content whose size comes from setSize. rotate gets the scale and shift from
 * computeScale, which compares the screen aspect read from Utils with the content aspect.
 * animateRotation then runs them in one AnimatorSet. Call bindView and setSize first; reset
 * restores rotation, scale and horizontal translation.
 */
package com.hpplay.sdk.sink.custom.rotate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class UsbAnimation {
    private static final String TAG = "UsbAnimation";
    private Context context;
    private View view;
    private double maxScreen;
    private double minScreen;
    private double minSize;
    private double maxSize;

    public UsbAnimation(Context c) {
        context = c;
    }

    public void bindView(View v) {
        view = v;
    }

    /**
     * Puts the view back upright, unscaled and unshifted.
     */
    public void reset() {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
    }

    public void setSize(float s1, float s2) {
        maxSize = Math.max(s1, s2);
        minSize = Math.min(s1, s2);
    }

    /**
     * At any multiple of 180, negative included, the scale stays 1. Otherwise, content more
     * elongated than the screen has its long side fitted to the long screen side; other content is
     * scaled by its own aspect. On a 1920x1080 screen, 1000x400 content gives 1920/1000 = 1.92 and
     * 1280x720 content gives about 1.78. tx is always half the gap between the long screen side
     * and the short content side, (1920-400)/2 = 760 in the first example.
     */
    private double[] computeScale(int rotation) {
        maxScreen = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        minScreen = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        double scale;
        double scaleX;
        double scaleY;
        double screenZoom = maxScreen / minScreen;
        double sizeZoom = maxSize / minSize;
        double tx = (maxScreen - minSize) / 2;
        if (rotation % 180 == 0) {
            scaleX = 1;
            scaleY = 1;
        } else {
            if (screenZoom < sizeZoom) {
                scale = maxScreen / maxSize;
                scaleX = scale;
                scaleY = scale;
            } else {
                scale = maxSize / minSize;
                scaleX = scale;
                scaleY = scale;
            }
        }
        return new double[]{scaleX, scaleY, tx};
    }

    public void rotate(int rotation, long duration) {
        SinkLog.i(TAG, "rotate " + rotation);
        double[] scales;
        if (rotation % 2 == 0) {
            scales = computeScale(rotation);
        } else {
            scales = computeScale(rotation);
        }
        // The angle is absolute: the animator goes from the view's current rotation to this value.
        animateRotation(duration, rotation, scales[0], scales[1], scales[2]);
    }

    private void animateRotation(long duration, double rotation, double scaleX, double scaleY, double tx) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), (float) (rotation));
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), (float) scaleX);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), (float) scaleY);
        // Animates translationX toward tx, starting from the view's current getX value.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", view.getX(), (float) (tx));
        mAnimatorSet.playTogether(animator, animScaleX, animScaleY, animX);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        // The set lives only in this local variable, so no field refers to it after start.
        mAnimatorSet.addListener(new RotateAnimatorListener(this));
        mAnimatorSet.start();
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }

}
