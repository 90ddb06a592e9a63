/*
 * Rotates and rescales a single view in steps of 90 degrees and supports stepped zoom, either
 * through direct property setters or an AnimatorSet. Callers set the view and a display size
 * first, because rotateByRotation ignores calls while either display side is not positive. rotate
 * snaps the view's current rotation to a multiple of 90 and adds the requested delta.
 * rotateByRotation then asks getScaleForRotation for scaleX, scaleY and an offset, choosing the
 * landscape or portrait formula from the landscape flag. With the final flag false the values are
 * applied at once; otherwise rotation and scale are animated together, and the set is kept so
 * cancelAnimator can stop it.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;

public class TCLImageAnimation extends AbstractRotateAnimation {
    private static final String TAG = "ImageAnimation2";

    public static final int ROTATION_MIN = -90;
    public static final int ROTATION_MAX = 90;
    //放大缩小因子
    private static final double SCALE_UP_FACTOR = 0.05f;

    //最大缩放值
    private static final double MAX_SCALE = 5f;
    //最小缩放值
    private static final double MIN_SCALE = 0.1f;

    //缩放辅助类
    private LogoAnimation scaleHelper;
    //平移帮助类
    private MediaControllerAnimation offsetHelper;
    //旋转跟踪
    private LoadingAnimation rotationTracker;

    //需要缩放、翻转、位移的view
    private View view;

    private Context context;

    /**
     * Holds the latest animation set so cancelAnimator can stop it; it is replaced on each
     * animated rotation and nulled only by a successful cancel.
     */
    private AnimatorSet animatorSet;

    //手机长短尺寸
    private double phoneShortSide = -1;
    /**
     * Both phone sides start at -1, meaning unknown; initPhoneSize fills them from the display
     * size, and once both are positive they are not changed again.
     */
    private double phoneLongSide = -1;
    //屏幕可显示的宽高
    private double displayWidth;
    /**
     * Set by setDisplaySize; rotateByRotation returns early while either value is not positive.
     */
    private double displayHeight;
    //设备屏幕长短尺寸
    private double deviceShortSide;
    /**
     * Filled from Utils.SCREEN_WIDTH/HEIGHT according to the landscape flag at the time
     * setDisplaySize runs, so a later setLandscape does not reorder them.
     */
    private double deviceLongSide;

    //初始缩放比例
    private double initialScale = 1f;
    //适配开关，开启后适配系统调用的手机横竖屏状态
    private boolean landscape = true;

    /**
     * Stored by rotateByRotation and passed to BuUtils.convertVideoSize in calculateScale.
     */
    private OutParameters outParameters;

    public TCLImageAnimation(Context context) {
        this.context = context;
        scaleHelper = new LogoAnimation();
        offsetHelper = new MediaControllerAnimation();
        rotationTracker = new LoadingAnimation();
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDisplaySize(double disWidth, double disHeight) {
        this.displayWidth = disWidth;
        this.displayHeight = disHeight;
        SinkLog.i(TAG, "setDisplaySize ds:" + displayWidth + "/" + displayHeight);
        if (!isLandscape()) {
            // The names are swapped in the landscape branch: in landscape, deviceShortSide holds the
            // larger screen side.
            deviceShortSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            deviceLongSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + deviceShortSide + "/" + deviceLongSide);
        } else {
            deviceShortSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            deviceLongSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize not portrait " + deviceShortSide + "/" + deviceLongSide);
        }
    }

    /**
     * Applies the same factor to both axes with no bounds check, then hands it to the base class
     * reset.
     */
    public void setScale(double scale) {
        view.setScaleX((float) scale);
        view.setScaleY((float) scale);
        reset(scale, scale);
    }

    public void zoomIn() {
        if (view == null) {
            return;
        }
        // Each step multiplies the current scale by 1.05; a step that would pass 5 on either axis
        // is dropped, so 4.9 would become 5.145 and is ignored.
        double tempScaleX = view.getScaleX() * (1 + SCALE_UP_FACTOR);
        double tempScaleY = view.getScaleY() * (1 + SCALE_UP_FACTOR);
        if (tempScaleX > MAX_SCALE || tempScaleY > MAX_SCALE) {
            return;
        }
        view.setScaleX((float) tempScaleX);
        view.setScaleY((float) tempScaleY);
        reset(tempScaleX, tempScaleY);
    }

    public void zoomOut() {
        if (view == null) {
            return;
        }
        // Each step multiplies by 0.95 and is dropped when the result falls under the 0.1 bound,
        // so 0.105 would become about 0.0998 and is ignored.
        double tempScaleX = view.getScaleX() * (1 - SCALE_UP_FACTOR);
        double tempScaleY = view.getScaleY() * (1 - SCALE_UP_FACTOR);
        if (tempScaleX <= MIN_SCALE || tempScaleY < MIN_SCALE) {
            return;
        }
        view.setScaleX((float) tempScaleX);
        view.setScaleY((float) tempScaleY);
        reset(tempScaleX, tempScaleY);
    }

    /**
     * Returns the display aspect divided by the cached phone aspect, or 1 while the phone sides
     * are unknown. Phone sides 1080/1920 with a 1920x1080 display give 1.778 / 0.5625 ≈ 3.16,
     * while a first call with a 1080x1920 display caches that shape and gives 1.
     */
    public double computeScaleOffset(OutParameters outParameters) {
        initPhoneSize(outParameters);
        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            return 1;
        }
        SinkLog.i(TAG, "getScaleOffset " + displayWidth + "/" + displayHeight + "   " + phoneShortSide + "/" + phoneLongSide);
        double displayRatio = displayWidth / displayHeight;
        double phoneRatio = phoneShortSide / phoneLongSide;
        double offsetScale = displayRatio / phoneRatio;
        return offsetScale;
    }

    /**
     * 调整scale 和 offset
     */
    private double[] getScaleForRotation(int targetRotation) {
        SinkLog.i(TAG, "getScale " + targetRotation + "  display:" + displayWidth + "/" + displayHeight
                + "  devices:" + deviceShortSide + "/" + deviceLongSide + "  phone:" + phoneShortSide + "/" + phoneLongSide);
        // The choice follows the landscape flag, not the shape of the display.
        if (!isLandscape()) {
            return getPortraitScale(targetRotation);
        }
        return getLandscapeScale(targetRotation);
    }

    private double[] getLandscapeScale(int targetRotation) {
        //任意角度下，中心点基于场景处于屏幕中心
        double scale;
        double scaleY;
        // The default offset centres the unscaled display width in deviceShortSide, which holds
        // the larger screen side here, so 1920 and 1080 give 420.
        double offsetX = (deviceShortSide - displayWidth) / 2;
        // Integer division sends 90 and 270 (and -90, -270) to odd quarters, where the offset is
        // recomputed from the scaled width; 0 and 180 keep the default offset.
        if (Math.abs(targetRotation) / 90 % 2 == 1) {
            double[] scales = calculateScale((int) displayWidth, (int) displayHeight, 90, true, (int) displayWidth, (int) displayHeight);
            scale = scales[0];
            scaleY = scales[1];
            offsetX = (deviceShortSide - displayWidth * scale) / 2;
        } else {
            double[] scales = calculateScale((int) displayWidth, (int) displayHeight, 90, false, (int) displayWidth, (int) displayHeight);
            scale = scales[0];
            scaleY = scales[1];
        }
        SinkLog.i(TAG, "getLandScapeScale " + scale + "/" + scaleY + "/" + offsetX);
        return new double[]{scale, scaleY, offsetX};
    }

    private double[] getPortraitScale(int targetRotation) {
        double scale;
        double scaleY;
        double ss = phoneShortSide;
        double ls = phoneLongSide;
        double offsetY = (deviceLongSide - displayHeight) / 2;
        double offsetX;
        // When the display is wider than tall, the phone sides are swapped so ss lines up with the
        // display width.
        if (displayWidth > displayHeight) {
            double temp = ss;
            ss = ls;
            ls = temp;
        }
        // Even quarters (0, 180) convert with horizontal true and odd quarters with false; offsetY
        // stays the display height centred in deviceLongSide, so 1920 and 1080 give 420.
        if (Math.abs(targetRotation) / 90 % 2 == 0) {
            double[] scales = calculateScale((int) ss, (int) ls, 90, true, (int) displayWidth, (int) displayHeight);
            scale = scales[0];
            scaleY = scales[1];
            if ((targetRotation + 360) % 360 == 0) {
                if (displayWidth < displayHeight) {
                    offsetY = (deviceLongSide - displayHeight) / 2;
                } else {
                    offsetY = (deviceLongSide - displayHeight) / 2;
                }
            } else {
                if (displayWidth < displayHeight) {
                    offsetY = (deviceLongSide - displayHeight) / 2;
                } else {
                    offsetY = (deviceLongSide - displayHeight) / 2;
                }
            }
        } else {
            double[] scales = calculateScale((int) ss, (int) ls, 90, false, (int) displayWidth, (int) displayHeight);
            scale = scales[0];
            scaleY = scales[1];
        }
        // The display aspect over the phone aspect, as in computeScaleOffset, multiplies only the
        // X scale; a 1080x1920 display with phone sides 1080/1920 gives 1 and leaves the scale
        // unchanged.
        offsetX = displayWidth / displayHeight / (phoneShortSide / phoneLongSide);
        SinkLog.i(TAG, "getPortraitScale " + targetRotation + "   scale:" + scale + "/" + scaleY + "/" + offsetY + "   offsetX:" + offsetX);
        return new double[]{scale * offsetX, scaleY, offsetY};
    }

    /**
     * Interpolates from the base size at angle 0 to the converted size at angle 90, and returns
     * each as a ratio of the base. Callers pass 90, so the result is converted size over base, and
     * 1920x1080 over 1080x1920 gives 1.778 and 0.5625.
     */
    private double[] calculateScale(int ss, int ls, int angle, boolean horizontal, int baseW, int baseH) {
        int[] resolution = BuUtils.convertVideoSize(horizontal, ss, ls, outParameters);
        SinkLog.i(TAG, "calculateScale newSize:" + resolution[0] + "/" + resolution[1]);
        double scaleWidth = (resolution[0] - baseW) / 90.0 * angle + baseW;
        double scaleHeight = (resolution[1] - baseH) / 90.0 * angle + baseH;
        return new double[]{scaleWidth / (double) baseW, scaleHeight / (double) baseH};
    }

    //根据显示尺寸，初始化手机长短边尺寸
    private void initPhoneSize(OutParameters outParameters) {
        // Fills the phone sides from the display only while one is still unset, so later display
        // changes keep the first shape.
        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            phoneShortSide = Math.min(displayWidth, displayHeight);
            phoneLongSide = Math.max(displayWidth, displayHeight);
        }
    }

    public void rotate(double rotation, long duration, OutParameters outParameters, boolean reset) {
        if (view == null) {
            SinkLog.i(TAG, "rotate ignore");
            return;
        }
        view.getRotation();
        // Truncates the current rotation toward zero to a multiple of 90, so 135 becomes 90 and
        // -135 becomes -90, before the delta is added.
        double currentRotation = (int) (view.getRotation() / 90.0) * 90.0;
        double targetRotation = rotation + currentRotation;
        SinkLog.i(TAG, "rotate:" + rotation + "  start:" + currentRotation + "  target:" + targetRotation);
        rotateByRotation(targetRotation, duration, outParameters, reset);
    }

    public void rotateByRotation(double targetRotation, long duration, OutParameters outParameters, boolean reset) {
        if (displayWidth <= 0 || displayHeight <= 0) {
            SinkLog.i(TAG, "rotateByRotation ignore, invalid display size");
            return;
        }
        // Kept for calculateScale, which runs inside getScaleForRotation below.
        this.outParameters = outParameters;
        initPhoneSize(outParameters);
        SinkLog.i(TAG, "rotateByRotation targetRotation:" + targetRotation);
        //利用模变换，其值落入[0,360)区间
        int index = (int) Math.abs(targetRotation) % 360;
        //index代表旋转角度所在的象限
        index /= 90;
        // temp holds scaleX, scaleY and then the X offset in landscape or the Y offset in
        // portrait.
        double[] temp = getScaleForRotation((int) targetRotation);
        double scaleX = temp[0];
        double scaleY = temp[1];
        double offset = temp[2];
        //旋转跟踪
        rotationTracker.animateLoading(duration, (float) targetRotation);
        if (!isLandscape()) {
            // Portrait mode centres along Y; landscape mode centres along X.
            animateTranslationY(duration, targetRotation, scaleX, scaleY, offset, reset);
        } else {
            animateTranslationX(duration, targetRotation, scaleX, scaleY, offset, reset);
        }
    }

    /**
     * With the flag false, rotation and scale jump straight to the targets; with it true,
     * startAnimator animates them.
     */
    private void animateTranslationX(long duration, double targetRotation, double scaleX, double scaleY, double targetX, boolean scale) {
        if (!scale) {
            if (view == null) {
                return;
            }
            applyRotationAndScale(targetRotation, scaleX, scaleY);
        } else {
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", new float[]{view.getX(), (float) targetX});
            startAnimator(duration, targetRotation, scaleX, scaleY, translationX);
        }


    }

    private void animateTranslationY(long duration, double targetRotation, double scaleX, double scaleY, double targetY, boolean scale) {
        if (!scale) {
            if (view == null) {
                return;
            }
            applyRotationAndScale(targetRotation, scaleX, scaleY);
        } else {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getY(), (float) targetY});
            startAnimator(duration, targetRotation, scaleX, scaleY, translationY);
        }
    }

    private void applyRotationAndScale(double rotation, double scaleX, double scaleY) {
        view.setRotation((float) rotation);
        view.setScaleX((float) scaleX);
        view.setScaleY((float) scaleY);
    }

    public void cancelAnimator() {
        // Only a running set is cancelled and cleared; a finished or absent set is just logged, so
        // the field may stay non-null.
        if (animatorSet == null || !animatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator " + (animatorSet == null ? "invalid animator" : "is Running " + animatorSet.isRunning()) + "    this:" + this);
            return;
        }
        SinkLog.i(TAG, "cancelAnimator");
        animatorSet.cancel();
        animatorSet = null;
    }

    private void startAnimator(long duration, double targetRotation, double scaleX, double scaleY, ObjectAnimator objectAnimator) {
        if (view == null) {
            return;
        }

        // clearAnimation stops only a view Animation, not an AnimatorSet started earlier;
        // cancelAnimator handles that.
        view.clearAnimation();
        SinkLog.i(TAG, "objAnimate /" + targetRotation + "   " + scaleX + " / " + scaleY + "   " + view.getX() + "/" + view.getY());
        //缩放后的宽高
        double scaledWidth = view.getWidth() * scaleX;
        double scaledHeight = view.getHeight() * scaleY;

        animatorSet = new AnimatorSet();
        // Each animator starts from the view's present value, so a rotation started mid-animation
        // continues from where the view is; all three share the duration and a linear
        // interpolator.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", new float[]{view.getRotation(), (float) targetRotation});
        ObjectAnimator translationScaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{view.getScaleX(), (float) scaleX});
        ObjectAnimator translationScaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{view.getScaleY(), (float) scaleY});
        animatorSet.playTogether(rotate, translationScaleX, translationScaleY);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new RotateAnimatorListener(this, targetRotation, scaleX, scaleY, scaledWidth, scaledHeight));
        animatorSet.start();
    }

    /**
     * 重置view的旋转角度
     */
    final void resetRotation(double scaleX, double scaleY) {
        // Only the rotation returns to 0; the view's scale is left as it is.
        view.setRotation(0f);
    }

    /**
     * Read at call time by setDisplaySize and rotateByRotation; the default is true.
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

    public void onSizeChanged(int width, int height) {

    }
}
