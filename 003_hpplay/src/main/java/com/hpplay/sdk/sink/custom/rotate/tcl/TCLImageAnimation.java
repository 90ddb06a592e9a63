/*
 * Rotates, scales and shifts a photo view with property animators. The shift runs along the
 * vertical axis in portrait mode and the horizontal axis in landscape mode. Call setView,
 * setLandscape and setDisplaySize in that order, because setDisplaySize reads the landscape flag
 * when filling deviceShort and deviceLong. rotate turns a relative angle into an absolute target
 * for rotateByRotation. That fills the phone size if unset, asks getScale for a scale pair plus
 * translation, and then either sets the transform at once or starts an AnimatorSet. Zooming
 * multiplies the current view scale in small steps within fixed limits.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 照片页动画
 */
public class TCLImageAnimation extends AbstractRotateAnimation {
    private static final String TAG = "ImageAnimation2";
    private Context context;
    private View view;
    private AnimatorSet animatorSet;
    public static final int ROTATION_RIGHT = 90;
    public static final int ROTATION_LEFT = -90;
    private LogoAnimation scaleTracker;
    private AnimationHelper rotationTracker;
    private RotateTransition translationTracker;
    private OutParameters outParameters;
    private double displayWidth;//图片宽
    private double displayHeight;//图片高
    private double deviceShort;
    private double deviceLong;
    /**
     * Stays at -1 until ensurePhoneSize fills it from the display size.
     */
    private double phoneShort = -1;
    private double phoneLong = -1;
    private double baseScale = 1.0f;
    private boolean landscape = true;

    public TCLImageAnimation(Context c) {
        context = c;
        scaleTracker = new LogoAnimation();
        rotationTracker = new AnimationHelper();
        translationTracker = new RotateTransition();
    }

    public void setView(View v) {
        view = v;
    }

    public void setDisplaySize(double displayWidth, double displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        SinkLog.i(TAG, "setDisplaySize ds:" + displayWidth + "/" + displayHeight);
        // In landscape mode the larger screen side goes to deviceShort and the smaller to
        // deviceLong; getLandScapeScale centres horizontally against deviceShort.
        if (!isLandscape()) {
            deviceShort = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            deviceLong = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + deviceShort + "/" + deviceLong);
        } else {
            deviceShort = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            deviceLong = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize not portrait " + deviceShort + "/" + deviceLong);
        }
    }

    /**
     * Sets both axes to the same absolute scale and forwards it to the inherited setScales.
     */
    public void setScale(double scale) {
        view.setScaleX((float) scale);
        view.setScaleY((float) scale);
        setScales(scale, scale);
    }

    public void zoomIn() {
        if (view == null) {
            return;
        }
        // Each step multiplies the current scale by 1.05, so 1.0 becomes 1.05; a step that would
        // pass 5 on either axis is dropped rather than clamped.
        double scale = 0.05f;
        double x = view.getScaleX() * (1 + scale);
        double y = view.getScaleY() * (1 + scale);
        double max = 5f;
        if (x > max || y > max) {
            return;
        }
        view.setScaleX((float) x);
        view.setScaleY((float) y);
        setScales(x, y);
    }

    public void zoomOut() {
        if (view == null) {
            return;
        }
        // Each step multiplies by 0.95, so 1.0 becomes 0.95; a step that would go down to about
        // 0.1 is dropped rather than clamped.
        double scale = 0.05f;
        double x = view.getScaleX() * (1 - scale);
        double y = view.getScaleY() * (1 - scale);
        double min = 0.1f;
        if (x <= min || y < min) {
            return;
        }
        view.setScaleX((float) x);
        view.setScaleY((float) y);
        setScales(x, y);

    }

    /**
     * Divides the image aspect by the phone aspect. A 1000x750 image and a 1080x1920 phone give
     * 1.333/0.5625 ≈ 2.37. Returns 1 when the phone size is still non-positive, which happens when
     * no positive display size was set.
     */
    public double getScaleOffset(OutParameters outParameters) {
        ensurePhoneSize(outParameters);
        if (phoneShort <= 0 || phoneLong <= 0) {
            return 1.0f;
        }
        SinkLog.i(TAG, "getScaleOffset " + displayWidth + "/" + displayHeight + "   " + phoneShort + "/" + phoneLong);
        return (displayWidth / displayHeight) / (phoneShort / phoneLong);
    }

    /**
     * Dispatches on the landscape flag, not on the angle; the angle only decides odd or even
     * quarter turns inside each branch.
     */
    private double[] getScale(int rotation) {
        SinkLog.i(TAG, "getScale " + rotation + "  display:" + displayWidth + "/" + displayHeight + "  devices:" + deviceShort + "/" + deviceLong + "  phone:" + phoneShort + "/" + phoneLong);
        if (!isLandscape()) {
            return getPortraitScale(rotation);
        } else {
            return getLandScapeScale(rotation);
        }
    }

    private double[] getLandScapeScale(int rotation) {
        double scaleX;
        double scaleY;
        double tx = (deviceShort - displayWidth) / 2;
        // Integer division counts quarter turns, so 90, -90 and 270 are odd and 0, 180 and -180
        // are even.
        if (Math.abs(rotation) / 90 % 2 == 1) {
            double[] scales = calculateScale((int) (displayWidth), (int) (displayHeight), 90, true, (int) (displayWidth), (int) (displayHeight));
            scaleX = scales[0];
            scaleY = scales[1];
            // For odd turns the offset is recomputed from the scaled width, so the rotated image
            // stays centred across deviceShort.
            tx = (deviceShort - displayWidth * scaleX) / 2;
        } else {
            double[] scales = calculateScale((int) (displayWidth), (int) (displayHeight), 90, false, (int) (displayWidth), (int) (displayHeight));
            scaleX = scales[0];
            scaleY = scales[1];
        }
        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + tx);
        return new double[]{scaleX, scaleY, tx};
    }

    /**
     * 竖屏模式下的缩放与平移，横向缩放按图片与手机宽高比修正
     */
    private double[] getPortraitScale(int rotation) {
        // ty centres the unscaled image height within deviceLong.
        double ty = (deviceLong - displayHeight) / 2;
        double sx = phoneShort;
        double sy = phoneLong;
        // For a wide image the phone sides are swapped, so the target size follows the image
        // orientation.
        if (displayWidth > displayHeight) {
            sx = phoneLong;
            sy = phoneShort;
        }
        double[] scales;
        // Even quarter turns pass true to calculateScale and odd ones pass false, the reverse of
        // getLandScapeScale.
        if (Math.abs(rotation) / 90 % 2 == 0) {
            scales = calculateScale((int) (sx), (int) (sy), 90, true, (int) (displayWidth), (int) (displayHeight));
            double scaleX = scales[0];
            double scaleY = scales[1];
            if ((rotation + 360) % 360 == 0) {
                if (displayWidth < displayHeight) {
                    ty = (deviceLong - displayHeight) / 2;
                } else {
                    ty = (deviceLong - displayHeight) / 2;
                }
            } else if (displayWidth < displayHeight) {
                ty = (deviceLong - displayHeight) / 2;
            } else {
                ty = (deviceLong - displayHeight) / 2;
            }
        } else {
            scales = calculateScale((int) (sx), (int) (sy), 90, false, (int) (displayWidth), (int) (displayHeight));
        }
        double scaleX = scales[0];
        double scaleY = scales[1];
        // Only the horizontal scale is corrected by the image-to-phone aspect factor, the same
        // ratio getScaleOffset returns, e.g. 2.37 for a 1000x750 image on a 1080x1920 phone.
        double x = (displayWidth / displayHeight) / (phoneShort / phoneLong);
        SinkLog.i(TAG, "getPortraitScale " + rotation + "   scale:" + scaleX + "/" + scaleY + "/" + ty + "   offsetX:" + x);
        return new double[]{scaleX * x, scaleY, ty};
    }

    /**
     * 对于90度 将大小转成与屏幕一致
     */
    private double[] calculateScale(int phoneWidth, int phoneHeight, int rotation, boolean isLandscape, int width, int height) {
        double scaleX;
        double scaleY;
        int[] s = SinkUtils.convertVideoSize(isLandscape, phoneWidth, phoneHeight, outParameters);
        int phW = s[0];
        int phH = s[1];
        SinkLog.i(TAG, "calculateScale newSize:" + s[0] + "/" + s[1]);
        double rx = (phW - width) / 90.0;
        double ry = (phH - height) / 90.0;
        int progress = rotation;
        double sx = (width + rx * progress);
        double sy = (height + ry * progress);
        scaleX = sx / (double) (width);
        scaleY = sy / (double) (height);
        return new double[]{scaleX, scaleY};
    }

    /**
     * 未设置手机宽高时，以显示宽高代替
     */
    private void ensurePhoneSize(OutParameters outParameters) {
        // Fills only while either value is non-positive, so once set, later setDisplaySize calls
        // do not change the phone size.
        if (phoneShort <= 0 || phoneLong <= 0) {
            phoneShort = Math.min(displayWidth, displayHeight);
            phoneLong = Math.max(displayWidth, displayHeight);
        }
    }

    /**
     * 旋转角度 以相对角度进行旋转
     */
    public void rotate(double rotation, long duration, OutParameters outParameters, boolean enableAnimation) {
        if (view == null) {
            SinkLog.i(TAG, "rotate ignore");
            return;
        }
        double r1 = view.getRotation();
        // Truncates the current angle toward zero to a multiple of 90: 135 becomes 90 and -135
        // becomes -90, so a request of 90 from 135 targets 180.
        double oX = (int) ((double) (view.getRotation()) / 90) * 90;
        double target = rotation + oX;
        SinkLog.i(TAG, "rotate:" + rotation + "  start:" + oX + "  target:" + target);
        rotateByRotation(target, duration, outParameters, enableAnimation);
    }

    /**
     * 旋转到目标角度
     */
    public void rotateByRotation(double rotation, long duration, OutParameters outParameters, boolean enableAnimation) {
        // Ignores the call until a positive display size has been set, since the scale maths
        // divides by it.
        if (displayWidth <= 0 || displayHeight <= 0) {
            SinkLog.i(TAG, "rotateByRotation ignore, invalid display size");
            return;
        }
        // Stored in a field because calculateScale reads the field rather than taking it as a
        // parameter.
        this.outParameters = outParameters;
        double scaleX = 0, scaleY = 0;
        ensurePhoneSize(outParameters);
        SinkLog.i(TAG, "rotateByRotation targetRotation:" + rotation);

        double a1 = Math.abs(rotation) % 360;
        int which = (int) (a1) / 90;
        double tx;
        // Holds scaleX, scaleY and the translation for whichever axis the landscape flag selects.
        double[] scales = getScale((int) rotation);
        scaleX = scales[0];
        scaleY = scales[1];
        tx = scales[2];
        // translationTracker is started with the duration and absolute target angle before either
        // transform path runs.
        translationTracker.startRotation(duration, (float) rotation);
        if (!isLandscape()) {
            rotateWithTranslationY(duration, rotation, scaleX, scaleY, tx, enableAnimation);
        } else {
            rotateWithTranslationX(duration, rotation, scaleX, scaleY, tx, enableAnimation);
        }
    }

    /**
     * 向左 向右 旋转 平移使用 translationX 而不是y
     */
    private void rotateWithTranslationX(long duration, double rotation, double scaleX, double scaleY, double tx, boolean enableAnimation) {
        // Without animation, rotation and scale are set at once and the translation for this axis
        // is not applied.
        if (!enableAnimation) {
            if (view == null) {
                return;
            }
            applyTransform(rotation, scaleX, scaleY);
            return;
        }
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", view.getX(), (float) (tx));
        animateRotation(duration, rotation, scaleX, scaleY, transX);
    }

    /**
     * 向左 向右 旋转 平移使用 translationY 而不是x
     */
    private void rotateWithTranslationY(long duration, double rotation, double scaleX, double scaleY, double ty, boolean enableAnimation) {
        if (!enableAnimation) {
            if (view == null) {
                return;
            }
            applyTransform(rotation, scaleX, scaleY);
            return;
        }
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", view.getY(), (float) (ty));
        animateRotation(duration, rotation, scaleX, scaleY, transY);
    }

    /**
     * Assumes a non-null view; both callers check it first.
     */
    private void applyTransform(double rotation, double scaleX, double scaleY) {
        view.setRotation((float) rotation);
        view.setScaleX((float) scaleX);
        view.setScaleY((float) scaleY);
    }

    /**
     * 开放接口 取消动画效果
     */
    public void cancelAnimator() {
        // Only a running set is cancelled and cleared; a finished set keeps its reference until
        // the next animateRotation replaces it.
        if (animatorSet == null || !animatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator " + (animatorSet == null ? "invalid animator" : "is Running " + animatorSet.isRunning()) + "    this:" + this);
            return;
        }
        SinkLog.i(TAG, "cancelAnimator");
        animatorSet.cancel();
        animatorSet = null;
    }

    /**
     * 同时执行旋转与缩放动画
     */
    private void animateRotation(long duration, double rotation, double scaleX, double scaleY, ObjectAnimator animView) {
        if (view == null) {
            return;
        }
        // Clears any view animation before the property animators start.
        view.clearAnimation();
        SinkLog.i(TAG, "objAnimate /" + rotation + "   " + scaleX + " / " + scaleY + "   " + view.getX() + "/" + view.getY());
        // getWidth and getHeight are layout sizes that the scale properties do not change, so
        // these are the expected on-screen size after scaling. They go to RotateEndListener with
        // the final angle and scales.
        final double targetWidth = view.getWidth() * scaleX;
        final double targetHeight = view.getHeight() * scaleY;
        // Kept in a field so cancelAnimator can stop it; rotation and both scales run together
        // from their current values with a linear interpolator.
        animatorSet = new AnimatorSet();
        ObjectAnimator animRotation = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), (float) (rotation));
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), (float) scaleX);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), (float) scaleY);
        animatorSet.playTogether(animRotation, animScaleX, animScaleY);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new RotateEndListener(this, rotation, scaleX, scaleY, targetWidth, targetHeight));
        animatorSet.start();
    }

    public void onSizeChanged(int width, int height) {
    }

    /**
     * 重置
     */
    final void resetRotation(double rotation, double mCurrentRotation) {
        // Sets the rotation to 0 regardless of both arguments.
        view.setRotation(0);
    }


    /**
     * 设置是否为横向模式
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    private boolean isLandscape() {
        return landscape;
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
    }
}
