/*
 * Transforms the mirrored video view for each rotate request. rotate adds the requested turn to
 * the current whole quarter turns, getScale returns {scaleX, scaleY, offset} on the portrait or
 * the landscape path, and the player surface is switched to mode 2 before the result is applied at
 * once or through one AnimatorSet; animateEnd resets the rotation to 0 and switches the surface
 * back to 1. The display box size, the device screen size arranged for mLandscape and the source
 * phone size, cached until refreshPhoneSize, are shared by all these steps. setSurface,
 * setLandscape and setDisplaySize therefore have to run before rotate or any zoom.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.player.surface.MultiViewSurfaceWrapper;
import com.hpplay.sdk.sink.business.player.surface.SurfaceHolderWrapper;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

/**
 * Drives rotation of the mirrored video view: computes target rotation, scale and offset, then
 * applies them at once or animates them together. mLandscape selects the landscape path (true) or
 * the portrait path (false).
 */
public class TCLVideoAnimation extends AbstractRotateAnimation {
    private static final String TAG = "TCLVideoAnimation";
    public static final int ANGLE_LEFT = -90;
    public static final int ANGLE_RIGHT = 90;

    /**
     * Each zoom step multiplies the current scale by 1.05 or 0.95; zoomIn stops at a scale of 5
     * and zoomOut at 0.1.
     */
    private static final double ZOOM_IN_STEP = 0.05f;
    private static final double MAX_SCALE = 5;
    private static final double MIN_SCALE = 0.1f;

    private LogoAnimation mLogoAnimation;
    private MediaControllerAnimation mMediaControllerAnimation;
    private SpinAnimation mSpinAnimation;
    private Context mContext;
    /**
     * Display box size from setDisplaySize; it is the base size for every scale and offset below.
     */
    private double mDisplayWidth;
    private double mDisplayHeight;
    private OutParameters outParameters;


    /**
     * Source phone size with the short side as width; a value of 0 or below means unknown, and
     * only then does updatePhoneSize look it up.
     */
    private double mPhoneWidth = -1;
    private double mPhoneHeight = -1;

    /**
     * Screen size arranged for mLandscape, filled by setDisplaySize.
     */
    private double mDeviceWidth;
    private double mDeviceHeight;

    private double mLandscapeRatio = 1.0;//横竖屏切换时屏幕宽高比缩放比
    private AnimatorSet mAnimatorSet;//渲染View动画
    View mRotateView;//用于设置动画的View
    View mCropView;//裁剪View
    View mCacheView;//缓存View

    private RotatePlayerView mRotatePlayerView;
    int mDisplayMode;
    private boolean mLandscape = true;
    double mTargetY = 0;


    /**
     * The display mode is read from preferences once here; scalePortraitMirror and
     * refreshDisplayMode read it again, and getLandScapeScale reads it directly each time.
     */
    public TCLVideoAnimation(Context context) {
        mContext = context;
        mDisplayMode = SinkPreferences.getDisplayMode();
        SinkLog.i(TAG, "TCLVideoAnimation,mDisplayMode:" + mDisplayMode);
        mLogoAnimation = new LogoAnimation();
        mMediaControllerAnimation = new MediaControllerAnimation();
        mSpinAnimation = new SpinAnimation();
    }


    /**
     * A multi-view wrapper supplies separate rotate, crop and cache views. Any other wrapper uses
     * its first view as both rotate and crop view and has no cache view, which is why later code
     * checks mCacheView for null.
     */
    public void setSurface(SurfaceHolderWrapper surfaceHolderWrapper) {
        View[] views = surfaceHolderWrapper.getViews();
        if (surfaceHolderWrapper instanceof MultiViewSurfaceWrapper) {
            mRotateView = ((MultiViewSurfaceWrapper) surfaceHolderWrapper).getRotateView();
            mCropView = ((MultiViewSurfaceWrapper) surfaceHolderWrapper).getCropView();
            mCacheView = ((MultiViewSurfaceWrapper) surfaceHolderWrapper).getCacheView();
        } else {
            mRotateView = views[0];
            mCropView = views[0];
            mCacheView = null;
        }
    }

    public void setRotatePlayerView(RotatePlayerView rotatePlayerView) {
        this.mRotatePlayerView = rotatePlayerView;
    }

    /**
     * The device size is held in the target orientation: portrait keeps the short screen side as
     * width, landscape keeps the long side. For a 1920x1080 screen that gives 1080/1920 in
     * portrait and 1920/1080 in landscape.
     */
    public void setDisplaySize(double width, double height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        // Since the device size follows mLandscape, setLandscape has to be called before this for
        // a change of orientation to show up here.
        if (!isLandscape()) {
            mDeviceWidth = Math.min(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
            mDeviceHeight = Math.max(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + mDeviceWidth + "/" + mDeviceHeight);
        } else {
            mDeviceWidth = Math.max(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
            mDeviceHeight = Math.min(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
            SinkLog.i(TAG, "setDisplaySize not portrait " + mDeviceWidth + "/" + mDeviceHeight);
        }

    }


    /**
     * Needs setSurface first, since the rotate view is used without a null check; recording the
     * scale also clears the rotating flag.
     */
    public void setUniformScale(double scale) {
        mRotateView.setScaleX((float) scale);
        mRotateView.setScaleY((float) scale);
        setScale(scale, scale);
    }

    /**
     * Grows by 5% from the view's current scale. A step that would pass 5 on either axis is
     * dropped, not clamped: 4.9 would become 5.145, so the scale stays at 4.9.
     */
    public void zoomIn() {
        if (mRotateView != null) {
            double scaleX = mRotateView.getScaleX() * (1 + ZOOM_IN_STEP);//放大
            double scaleY = mRotateView.getScaleY() * (1 + ZOOM_IN_STEP);
            if (scaleX <= MAX_SCALE && scaleY <= MAX_SCALE) {
                mRotateView.setScaleX((float) scaleX);
                mRotateView.setScaleY((float) scaleY);
                setScale((float) scaleX, (float) scaleY);
            }
        }
    }

    /**
     * Shrinks by 5%; a step that would fall under the minimum is dropped, e.g. 0.104 would become
     * 0.0988, so the scale stays at 0.104.
     */
    public void zoomOut() {
        if (mRotateView != null) {
            double scaleX = mRotateView.getScaleX() * (1 - ZOOM_IN_STEP);//缩小
            double scaleY = mRotateView.getScaleY() * (1 - ZOOM_IN_STEP);
            if (scaleX > MIN_SCALE && scaleY >= MIN_SCALE) {
                mRotateView.setScaleX((float) scaleX);
                mRotateView.setScaleY((float) scaleY);
                setScale((float) scaleX, (float) scaleY);
            }
        }
    }

    /**
     * 镜像操作 按显示框与手机宽高比缩放，再按显示模式调整y
     */
    public void scalePortraitMirror(OutParameters outParameters) {
        // The scale is the display aspect ratio over the phone aspect ratio: a 1080x1920 box
        // showing a 720x1600 phone gives 0.5625 / 0.45 = 1.25, so the crop view, and the cache
        // view if present, grow by 25%.
        SinkLog.i(TAG, "scalePortraitMirror");
        if (mCropView == null) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 1");
            return;
        }
        mDisplayMode = SinkPreferences.getDisplayMode();
        updatePhoneSize(outParameters);
        // Stops when no phone size is known, which also keeps a zero phone height out of the
        // division below.
        if (mPhoneWidth <= 0 || mPhoneHeight <= 0) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 2");
            return;
        }

        SinkLog.i(TAG, "scalePortraitMirror,mDisplay w/h: " + mDisplayWidth + "/" + mDisplayHeight
                + "   sPhone w/h: " + mPhoneWidth + "/" + mPhoneHeight + "  sDevice w/h: " + mDeviceWidth + "/" + mDeviceHeight);
        double tclScale = mDisplayWidth / mDisplayHeight / (mPhoneWidth / mPhoneHeight);
        SinkLog.i(TAG, "scalePortraitMirror tcl scale:" + tclScale);
        mCropView.setScaleX((float) tclScale);
        mCropView.setScaleY((float) tclScale);
        if (mCacheView != null) {
            mCacheView.setScaleX((float) tclScale);
            mCacheView.setScaleY((float) tclScale);
        }

        SinkLog.i(TAG, "scalePortraitMirror,mDisplayMode: " + mDisplayMode);
        // Per the existing comments, mode 2 shows the view at the top, 3 in the middle and 4 at
        // the bottom. Above scale 1 the view grows about its center, so a move by half the growth
        // aligns its edge: height 1000 at scale 1.25 gives y = 125 in mode 2, putting the scaled
        // top at 0, and y = -125 in mode 4, putting the scaled bottom at 1000. Mode 3 then keeps y
        // = 0, and other modes leave y as it is.
        switch (mDisplayMode) {
            case 2:
                if (mCropView.getScaleY() > 1) {
                    mCropView.setY((float) (mCropView.getHeight() * (mCropView.getScaleY() - 1) / 2.0d));
                    if (mCacheView != null) {
                        mCacheView.setY((float) (mCacheView.getHeight() * (mCacheView.getScaleY() - 1) / 2.0d));
                    }
                } else {
                    mCropView.setY(0);//顶部显示
                    if (mCacheView != null) {
                        mCacheView.setY(0);//顶部显示
                    }
                }
                break;
            case 3:
                if (mCropView.getScaleY() > 1) {
                    mCropView.setY(0);
                    if (mCacheView != null) {
                        mCacheView.setY(0);
                    }
                } else {
                    mCropView.setY((float) ((getViewHeight() - mCropView.getHeight()) / 2.0));//垂直居中
                    if (mCacheView != null) {
                        mCacheView.setY((float) ((getViewHeight() - mCacheView.getHeight()) / 2.0));//垂直居中
                    }
                }
                break;
            case 4:
                if (mCropView.getScaleY() > 1) {
                    mCropView.setY(-mCropView.getHeight() * (mCropView.getScaleY() - 1) / 2.0f);
                    if (mCacheView != null) {
                        mCacheView.setY(-mCacheView.getHeight() * (mCacheView.getScaleY() - 1) / 2.0f);
                    }
                } else {
                    mCropView.setY((float) (getViewHeight() - mCropView.getHeight()));//底部显示
                    if (mCacheView != null) {
                        mCacheView.setY((float) (getViewHeight() - mCacheView.getHeight()));//底部显示
                    }
                }
                break;
            default:
                break;
        }

        SinkLog.i(TAG, "scalePortraitMirror,mCropView yMove:" + mCropView.getY());
        if (mCacheView != null) {
            SinkLog.i(TAG, "scalePortraitMirror,mCacheView yMove:" + mCacheView.getY());
        }
    }

    /**
     * 镜像操作 按显示模式平移裁剪View
     */
    public void transPortraitMirror(OutParameters outParameters) {
        if (mCropView == null) {
            SinkLog.i(TAG, "transPortraitMirror ignore 1");
            return;
        }
        updatePhoneSize(outParameters);
        if (mPhoneWidth <= 0 || mPhoneHeight <= 0) {
            SinkLog.i(TAG, "transPortraitMirror ignore 2");
            return;
        }

        SinkLog.i(TAG, "transPortraitMirror " + mDisplayWidth + "/" + mDisplayHeight + "   " + mPhoneWidth + "/" + mPhoneHeight);
        // Uses the screen height and the cached display mode: mode 2 moves down and mode 4 moves
        // up by half the growth, e.g. screen height 1080 at scale 1.2 gives ±108; other modes
        // leave y as it is.
        if (mDisplayMode == 2) {
            mCropView.setY((SinkUtils.sScreenHeight * mCropView.getScaleX() - SinkUtils.sScreenHeight) / 2);
        } else if (mDisplayMode == 4) {
            mCropView.setY(-(SinkUtils.sScreenHeight * mCropView.getScaleX() - SinkUtils.sScreenHeight) / 2);
        }
    }


    /**
     * @return scaleX, scaleY, 目标偏移
     */
    private double[] getScale(int finalOrientation) {
        SinkLog.i(TAG, "getScale " + finalOrientation + "  display:" + mDisplayWidth + "/" + mDisplayHeight + "  devices:" + mDeviceWidth + "/" + mDeviceHeight
                + "  phone:" + mPhoneWidth + "/" + mPhoneHeight);
        // The third value is a y target on the portrait path and an x target on the landscape
        // path.
        if (!isLandscape()) {
            return getPortraitScale(finalOrientation);
        } else {
            return getLandScapeScale(finalOrientation);
        }
    }

    private double[] getLandScapeScale(int finalOrientation) {
        double scaleX = 1.0;
        double scaleY = 1.0;

        // The default x target centers the unscaled display box in the device width.
        double targetX = (mDeviceWidth - mDisplayWidth) / 2;

        // abs(angle) / 90 % 2 is 1 for ±90 and ±270 and 0 for 0 and ±180; e.g. -270 gives 3, which
        // is odd. Odd turns use direction true and re-center by the scaled width, even turns use
        // direction false and keep the unscaled centering.
        if (Math.abs(finalOrientation) / 90 % 2 == 1) {//横屏
            double[] scale = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, 90, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
            targetX = (mDeviceWidth - mDisplayWidth * scaleX) / 2;
        } else {//竖屏
            double[] scale = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, 90, false, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
        }

        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + targetX);
        // In modes 2–4, when device width over display height is at least device height over
        // display width, scaleY follows scaleX times mLandscapeRatio, which stays 1.0 in this
        // class, so both axes end up equal.
        double deviceAR = mDeviceWidth / mDisplayHeight;
        double phoneAR = mDeviceHeight / mDisplayWidth;
        switch (SinkPreferences.getDisplayMode()) {
            case 2:
            case 3:
            case 4:
                if (deviceAR >= phoneAR) {
                    scaleY = scaleX * mLandscapeRatio;
                }
                break;
            case 0:
            default:
                break;
        }
        return new double[]{scaleX, scaleY, targetX};
    }

    private double[] getPortraitScale(int finalOrientation) {
        double scaleX = 1.0;
        double scaleY = 1.0;
        // The default y target centers the display box vertically on the device.
        double targetY = (mDeviceHeight - mDisplayHeight) / 2;

        double processPhoneW = mPhoneWidth;
        double processPhoneH = mPhoneHeight;

        // For a box wider than tall, the phone sides are swapped so the phone is measured in the
        // box's own orientation.
        if (mDisplayWidth > mDisplayHeight) {//粘贴板处于横屏
            processPhoneW = mPhoneHeight;
            processPhoneH = mPhoneWidth;
        }

        double[] scale = null;
        if (Math.abs(finalOrientation) / 90 % 2 == 0) {//竖屏

            scale = calculateScale((int) processPhoneW, (int) processPhoneH, 90, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }

            // True for 0 and ±360 and false for ±180, since (angle + 360) % 360 maps -180 and 180
            // both to 180.
            if ((finalOrientation + 360) % 360 == 0) {//无旋转
                if (mDisplayWidth < mDisplayHeight) {//ar小于1:1
                    // When the scaled box is taller than the device, mode 2 moves down and mode 4
                    // moves up by half the overflow, e.g. box and device height 1920 at scaleY 1.1
                    // give ±96; other modes use 0.
                    if (scaleY > 1) {
                        SinkLog.i(TAG, "getPortraitScale 0000000 " + scaleX + "/" + scaleY);
                        if (mDisplayMode == 2) {
                            targetY = (mDisplayHeight * scaleY - mDeviceHeight) / 2;
                        } else if (mDisplayMode == 4) {
                            targetY = -(mDisplayHeight * scaleY - mDeviceHeight) / 2;
                        } else {
                            targetY = 0;
                        }
                    } else if ((int) scaleY == 1) {//    >1   ||  =1   ||  (<1的情况)
                        SinkLog.i(TAG, "getPortraitScale 1111");
                        if (mDisplayMode == 2) {
                            targetY = 0;
                        } else if (mDisplayMode == 4) {
                            targetY = -(mDisplayHeight - mDeviceHeight);
                        } else {
                            targetY = -(mDisplayHeight - mDeviceHeight) / 2;
                        }
                    }
                } else {
                    targetY = (mDeviceHeight - mDisplayHeight) / 2;
                }
            } else {//竖屏反方向旋转 旋转也缩放 需要调整目标y
                // At 180° the offset combines half the growth with the full overflow, e.g. box and
                // device height 1920 at scaleY 1.1: mode 2 gives 96 − 192 = −96 and mode 4 gives
                // +96, the opposite signs of the 0° case.
                if (mDisplayWidth < mDisplayHeight) {
                    SinkLog.i(TAG, "getPortraitScale 22222");
                    if (mDisplayMode == 2) {
                        targetY = ((scaleY - 1) / 2) * (mDisplayHeight)
                                - (mDisplayHeight * scaleY - mDeviceHeight);
                    } else if (mDisplayMode == 4) {
                        targetY = -((scaleY - 1) / 2) * (mDisplayHeight)
                                + (mDisplayHeight * scaleY - mDeviceHeight);
                    } else {
                        targetY = (mDeviceHeight - mDisplayHeight) / 2;
                    }

                } else {
                    SinkLog.i(TAG, "getPortraitScale 33333");
                    targetY = (mDeviceHeight - mDisplayHeight) / 2;
                }
            }
        } else {//横屏
            // Odd quarter turns reset the scale and use direction false; the y target keeps its
            // default centering.
            scaleX = 1.0;
            scaleY = 1.0;

            scale = calculateScale((int) processPhoneW, (int) processPhoneH, 90, false, (int) mDisplayWidth, (int) mDisplayHeight);
        }
        if (scale != null) {
            scaleX = scale[0];
            scaleY = scale[1];
        }

        // When the box is relatively wider than the phone, scaleX alone is multiplied by the ratio
        // of the two aspect ratios so the width fills the box, e.g. 0.5625 / 0.45 = 1.25; a
        // narrower box leaves a factor of 1.0.
        double arScale = 1.0;
        if (mDisplayWidth / mDisplayHeight > mPhoneWidth / mPhoneHeight) {
            arScale = (mDisplayWidth / mDisplayHeight) / (mPhoneWidth / mPhoneHeight);
        }
        SinkLog.i(TAG, "getPortraitScale " + mDisplayMode + "/" + finalOrientation + "   scale:" + scaleX + "/" + scaleY + "/" + targetY + "   offsetX:" + arScale);

        return new double[]{scaleX * arScale, scaleY, targetY};
    }


    /**
     * 按角度在基准尺寸与新尺寸之间插值，得到相对基准尺寸的缩放比
     */
    private double[] calculateScale(int pw, int ph, int angle, boolean direction, int baseW, int baseH) {
        double[] results = null;
        // Reads the outParameters field that rotate stores. A null or short size yields null, and
        // every caller then keeps a scale of 1.0.
        int[] size = SinkUtils2.getRotatedSize(direction, pw, ph, outParameters);
        if (size != null && size.length >= 2) {
            SinkLog.i(TAG, "calculateScale newSize:" + size[0] + "/" + size[1]);
            // Linear interpolation by angle / 90, and every caller passes 90, so the result is the
            // rotated size over the base size on each axis: base 1000x2000 and rotated 1500x3000
            // give {1.5, 1.5}; an angle of 45 would give {1.25, 1.25}.
            double width = baseW + ((size[0] - baseW) / 90d) * angle;
            double height = baseH + ((size[1] - baseH) / 90d) * angle;
            results = new double[]{width / baseW, height / baseH};
        } else {
            SinkLog.w(TAG, "calculateScale,newSize is invalid");
        }
        return results;
    }


    /**
     * 更新发送流手机长宽
     */
    private void updatePhoneSize(OutParameters outParameters) {
        // Fills the size only while it is unknown, so the first size found stays until
        // refreshPhoneSize zeroes it; outParameters must not be null at that point. The device
        // registered under the stream's source uid supplies the size, and otherwise the display
        // box is taken as a portrait stream. Both branches store the short side as width.
        if (mPhoneWidth <= 0 || mPhoneHeight <= 0) {
            LelinkDeviceBean deviceBean = SessionManager.getInstance().devicesById.get(outParameters.sourceUid);
            if (deviceBean != null && deviceBean.sWidth > 0 && deviceBean.sHeight > 0) {
                SinkLog.i(TAG, "rotate get source wh:" + deviceBean.sWidth + "/" + deviceBean.sHeight);
                mPhoneWidth = Math.min(deviceBean.sWidth, deviceBean.sHeight);
                mPhoneHeight = Math.max(deviceBean.sWidth, deviceBean.sHeight);
            } else {
                mPhoneWidth = Math.min(mDisplayWidth, mDisplayHeight);//竖屏流
                mPhoneHeight = Math.max(mDisplayWidth, mDisplayHeight);
            }
        }
    }

    public void refreshPhoneSize(OutParameters outParameters) {
        // Zeroing both sides makes updatePhoneSize look the size up again instead of keeping the
        // cached value.
        mPhoneWidth = 0;
        mPhoneHeight = 0;
        updatePhoneSize(outParameters);
    }

    public void rotate(double rotation, long duration, OutParameters outParameters, boolean animate) {
        onSizeChanged((int) mDisplayWidth, (int) mDisplayHeight);
        // Stored before any scale is computed, because calculateScale reads this field.
        this.outParameters = outParameters;
        updatePhoneSize(outParameters);
        // The start is the current rotation cut to whole quarter turns, so 135 gives 90 and -100
        // gives -90; the request is added to it, e.g. rotate(90) from 90 targets 180.
        double originAngle = mRotateView.getRotation();
        double originOrientation = (int) (mRotateView.getRotation() / 90.0) * 90.0;
        double finalOrientation = rotation + originOrientation;
        SinkLog.i(TAG, "rotate:" + rotation + "  start:" + originOrientation + "  target:" + finalOrientation);
        int orientation = (((int) Math.abs(finalOrientation)) % 360) / 90;
        double[] scale = getScale((int) finalOrientation);
        double scaleX = scale[0];
        double scaleY = scale[1];
        double targetY = scale[2];

        if (mRotatePlayerView != null) {
            // The surface switches to mode 2 for the transform, and animateEnd switches it back to
            // 1.
            mRotatePlayerView.changeSurface(2);
        }
        mSpinAnimation.animate(duration, (float) finalOrientation);
        if (!isLandscape()) {
            animatePortrait(duration, finalOrientation, scaleX, scaleY, targetY, animate);
        } else {
            animateTranslation(duration, finalOrientation, scaleX, scaleY, targetY, animate);
        }
    }


    /**
     * Landscape path: without animation only rotation and scale are applied and x stays; with
     * animation translationX runs from the current x to the target together with rotation and
     * scale.
     */
    private void animateTranslation(long duration, double finalOrientation, double scaleX, double scaleY, double targetX, boolean animate) {
        if (!animate) {
            if (mRotateView != null) {
                applyTransform(finalOrientation, scaleX, scaleY);
            }
        } else {
            ObjectAnimator translation = ObjectAnimator.ofFloat(mRotateView, "translationX", mRotateView.getX(), (float) targetX);
            startAnimator(duration, finalOrientation, scaleX, scaleY, translation);
        }
    }

    /**
     * Portrait path: the immediate branch sets y before rotation and scale; the animated branch
     * runs translationY from the current y to the target together with them.
     */
    private void animatePortrait(long duration, double finalOrientation, double scaleX, double scaleY, double targetY, boolean animate) {
        mTargetY = targetY;
        if (!animate) {
            if (mRotateView != null) {
                SinkLog.i(TAG, "animatePortrait targetY:" + targetY + " " + scaleX + "/" + scaleY + "  " + mRotateView.getWidth() + "/" + mRotateView.getHeight());
                mRotateView.setY((float) targetY);
                applyTransform(finalOrientation, scaleX, scaleY);
            }
        } else {
            SinkLog.i(TAG, "animatePortrait " + targetY);
            ObjectAnimator translation = ObjectAnimator.ofFloat(mRotateView, "translationY", mRotateView.getY(), (float) targetY);
            startAnimator(duration, finalOrientation, scaleX, scaleY, translation);
        }
    }

    /**
     * A ClipSurfaceView crop view, which can be a different view from the rotate view, takes the
     * same scale; crop views of other types keep their own scale.
     */
    private void applyTransform(double finalOrientation, double scaleX, double scaleY) {
        mRotateView.setRotation((float) finalOrientation);
        mRotateView.setScaleX((float) scaleX);
        mRotateView.setScaleY((float) scaleY);
        if (mCropView instanceof ClipSurfaceView) {
            mCropView.setScaleX((float) scaleX);
            mCropView.setScaleY((float) scaleY);
        }
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
    }

    /**
     * Only a running set is cancelled and dropped; a set that has already finished stays
     * referenced.
     */
    public void cancelAnimator() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator");
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * The crop view jumps to its final scale before the animation instead of being animated. The
     * final size is the unscaled layout size times the target scale and goes to the end listener
     * with the target values. All four animators share one duration and a linear interpolator, so
     * rotation, scale and translation finish together.
     */
    private void startAnimator(long duration, double finalOrientation, double scaleX, double scaleY, ObjectAnimator translation) {
        if (mRotateView != null) {
            mRotateView.clearAnimation();
            SinkLog.i(TAG, "objAnimate  / " + finalOrientation + "   " + scaleX + " / " + scaleY
                    + "   " + mRotateView.getX() + " / " + mRotateView.getY());
            if(mCropView instanceof ClipSurfaceView){
                mCropView.setScaleX((float) scaleX);//先设置裁剪View的缩放
                mCropView.setScaleY((float) scaleY);
            }
            //预估动画结束后的尺寸
            double finalWidth = mRotateView.getWidth() * scaleX;
            double finalHeight = mRotateView.getHeight() * scaleY;

            mAnimatorSet = new AnimatorSet();
            ObjectAnimator rotate = ObjectAnimator.ofFloat(mRotateView, "rotation", mRotateView.getRotation(), (float) finalOrientation);
            ObjectAnimator scaleXObj = ObjectAnimator.ofFloat(mRotateView, "scaleX", mRotateView.getScaleX(), (float) scaleX);
            ObjectAnimator scaleYObj = ObjectAnimator.ofFloat(mRotateView, "scaleY", mRotateView.getScaleY(), (float) scaleY);
            mAnimatorSet.playTogether(rotate, scaleXObj, scaleYObj, translation);
            mAnimatorSet.setDuration(duration);
            mAnimatorSet.setInterpolator(new LinearInterpolator());
            mAnimatorSet.addListener(new RotateAnimatorListener(this, finalOrientation, scaleX, scaleY, finalWidth, finalHeight));
            mAnimatorSet.start();
        }
    }

    public void onSizeChanged(int width, int height) {

    }

    /**
     * The scale arguments are only logged; the view keeps the scale the animation reached while
     * its rotation goes back to 0. The surface refresh and the switch back to mode 1 happen only
     * when a player view was set.
     */
    final void animateEnd(double scaleX, double scaleY) {
        SinkLog.i(TAG, "animateEnd " + scaleX + "/" + scaleY);
        mRotateView.setRotation(0);
        if (mRotatePlayerView != null) {
            refreshView();
            mRotatePlayerView.changeSurface(1);
        }
    }

    public void setLandscape(boolean landscape) {
        mLandscape = landscape;
    }

    private boolean isLandscape() {
        return mLandscape;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public void refreshDisplayMode() {
        mDisplayMode = SinkPreferences.getDisplayMode();
    }

    /**
     * Expects the rotate view to be attached to a parent that is a View.
     */
    final double getViewHeight() {
        return ((View) mRotateView.getParent()).getHeight();
    }

    /**
     * On a landscape screen the crop view is only redrawn; otherwise the layout listener is
     * removed and added again so it runs on the next layout pass with one registration, and this
     * needs API 16 for removeOnGlobalLayoutListener.
     */
    private void refreshView() {
        if (SinkUtils.sScreenWidth > SinkUtils.sScreenHeight) {
            mCropView.invalidate();
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                mCropView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                mCropView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    /**
     * One shared instance, so the remove-then-add in refreshView keeps at most one registration of
     * it.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new LayoutRefreshListener(this);

}
