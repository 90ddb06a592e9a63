/*
 * Rotates, scales and positions the video views of a sink player according to the display size,
 * the sender's screen size and a stored display mode. bindSurfaceViews must run first, because
 * rotate reads mRotateView with no null check; setLandscape should come before setDisplaySize,
 * since the short/long side assignment depends on it. rotate takes the current view rotation as
 * its base and adds the requested direction to get the target angle. getScale then yields scaleX,
 * scaleY and an offset, which are applied either at once or through a linear AnimatorSet. The
 * sender size is cached in mPhoneWidth/mPhoneHeight until resetSourceSize clears it.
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
import com.hpplay.sdk.sink.business.player.surface.AbsSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBDynamicSurfaceView;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

public class TCLVideoAnimation extends AbstractRotateAnimation {

    private static final String TAG = "TCLVideoAnimation";
    private static final long ANIMATION_DURATION = 500L;
    public static final int ROTATE_LEFT = -90;
    public static final int ROTATE_RIGHT = 90;
    /**
     * scaleUp multiplies the current view scale by 1.05 and scaleDown multiplies it by 0.95, so
     * repeated steps compound: 1.0 becomes 1.05, then 1.1025.
     */
    private static final double SCALE_STEP_UP = 0.05f;
    /**
     * A step whose result would pass these limits is dropped entirely, not clamped.
     */
    private static final double MAX_SCALE = 5.0f;
    private static final double MIN_SCALE = 0.1f;
    OutParameters mOutParameters;
    View mRotateView;
    View mSurfaceView;
    View mCacheView;
    private double mDeviceShortSide;
    private double mDeviceLongSide;
    private double mDisplayWidth;
    private double mDisplayHeight;
    RotatePlayerView mRotatePlayerView;
    /**
     * A value of zero or below means the sender size is unknown, which makes updateSourceSize fill
     * it. Once filled, width always holds the smaller side and height the larger one.
     */
    private double mPhoneWidth = -1f;
    private double mPhoneHeight = -1f;
    /**
     * In landscape modes 2–4, getLandscapeScale multiplies scaleX by this to get scaleY; at 1.0
     * the two scales become equal.
     */
    private double mOffsetScale = 1.0f;
    private boolean mLandscape = true;
    /**
     * Values 2, 3 and 4 choose vertical alignment in the positioning code: 2 places the visible
     * top at the top, 3 centres and 4 places the visible bottom at the bottom. Other values leave
     * Y untouched.
     */
    int mDisplayMode;
    LBHandler mHandler = new LBHandler("TCLVideoAnimation", new KeyFrameHandler(this));
    double mTargetY = 0f;
    /**
     * refreshLayout registers this listener on the surface view's tree observer.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new GlobalLayoutListener(this);
    private AnimatorSet mAnimatorSet;
    private LogoAnimation mSizeHelper;
    private MediaControllerAnimation mCropHelper;
    private LoadingAnimation mPlaybackHelper;
    private Context mContext;

    public TCLVideoAnimation(Context context) {
        this.mContext = context;
        mDisplayMode = PreferenceStore.getDisplayMode();
        SinkLog.i(TAG, "TCLVideoAnimation,mDisplayMode:" + mDisplayMode);
        mSizeHelper = new LogoAnimation();
        mCropHelper = new MediaControllerAnimation();
        mPlaybackHelper = new LoadingAnimation();
    }

    /**
     * LBDynamicSurfaceView supplies three distinct views: the rotated one, the one scaled for
     * mirroring and a cache view. For any other surface, the first view plays both of the first
     * two roles, and the cache is null, so every cache step elsewhere is skipped.
     */
    public void bindSurfaceViews(AbsSurfaceView surfaceView) {
        View[] views = surfaceView.getView();
        if (surfaceView instanceof LBDynamicSurfaceView) {
            mRotateView = ((LBDynamicSurfaceView) surfaceView).getTextureView();
            mSurfaceView = ((LBDynamicSurfaceView) surfaceView).getSurfaceView();
            mCacheView = ((LBDynamicSurfaceView) surfaceView).getCacheView();
        } else {
            mRotateView = views[0];
            mSurfaceView = views[0];
            mCacheView = null;
        }
    }

    public void setRotatePlayerView(RotatePlayerView playerView) {
        mRotatePlayerView = playerView;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void setDisplaySize(double dw, double dh) {
        mDisplayWidth = dw;
        mDisplayHeight = dh;
        // In portrait, short/long sides hold the true min/max of the screen; in landscape they
        // are swapped, so "short side" holds the larger dimension.
        if (!isLandscape()) {
            mDeviceShortSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            mDeviceLongSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + mDeviceShortSide + "/" + mDeviceLongSide);
        } else {
            mDeviceShortSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            mDeviceLongSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize not portrait " + mDeviceShortSide + "/" + mDeviceLongSide);
        }
    }

    /**
     * Besides setting the view scale, reset records it in the base state and clears the rotating
     * flag and direction.
     */
    public void applyScale(double scale) {
        mRotateView.setScaleX((float) scale);
        mRotateView.setScaleY((float) scale);
        reset(scale, scale);
    }

    public void scaleUp() {
        if (mRotateView == null) {
            return;
        }
        // Example: a current scale of 4.9 gives 5.145, which exceeds MAX_SCALE, so nothing
        // changes.
        double scaleX = mRotateView.getScaleX() * (1.0 + SCALE_STEP_UP);
        double scaleY = mRotateView.getScaleY() * (1.0 + SCALE_STEP_UP);
        if (scaleX <= MAX_SCALE && scaleY <= MAX_SCALE) {
            mRotateView.setScaleX((float) scaleX);
            mRotateView.setScaleY((float) scaleY);
            reset((float) scaleX, (float) scaleY);
        }
    }

    public void scaleDown() {
        if (mRotateView == null) {
            return;
        }
        // Example: a current scale of 0.105 gives 0.09975, which is below MIN_SCALE, so the step
        // is ignored.
        double scaleX = mRotateView.getScaleX() * (1.0 - SCALE_STEP_UP);
        double scaleY = mRotateView.getScaleY() * (1.0 - SCALE_STEP_UP);
        if (scaleX > MIN_SCALE && scaleY >= MIN_SCALE) {
            mRotateView.setScaleX((float) scaleX);
            mRotateView.setScaleY((float) scaleY);
            reset((float) scaleX, (float) scaleY);
        }
    }

    public void scalePortraitMirror(OutParameters outParameters) {
        SinkLog.i(TAG, "scalePortraitMirror");
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 1");
            return;
        }
        // The mode is re-read here so that a changed preference takes effect on each mirror
        // rescale.
        mDisplayMode = PreferenceStore.getDisplayMode();
        updateSourceSize(outParameters);
        if (mPhoneWidth <= 0f || mPhoneHeight <= 0f) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 2");
            return;
        }
        SinkLog.i(TAG, "scalePortraitMirror,mDisplay w/h: " + mDisplayWidth + "/" + mDisplayHeight + "   sPhone w/h: " + mPhoneWidth + "/" + mPhoneHeight + "  sDevice w/h: " + mDeviceShortSide + "/" + mDeviceLongSide);
        // 竖屏全屏镜像适配
        double scale = mDisplayWidth / mDisplayHeight / (mPhoneWidth / mPhoneHeight);
        SinkLog.i(TAG, "scalePortraitMirror tcl scale:" + scale);
        mSurfaceView.setScaleX((float) scale);
        mSurfaceView.setScaleY((float) scale);
        if (mCacheView != null) {
            mCacheView.setScaleX((float) scale);
            mCacheView.setScaleY((float) scale);
        }
        SinkLog.i(TAG, "scalePortraitMirror,mDisplayMode: " + mDisplayMode);
        // Views scale around their centre, so a view of height h at scale s overhangs its bounds
        // by h(s−1)/2 on each side. The offsets below cancel that overhang to align the visible
        // edge.
        switch (mDisplayMode) {
            // Mode 4: a Y of −h(s−1)/2 puts the scaled bottom edge at h. An unscaled view instead
            // sits flush with the bottom of mRotateView's parent.
            case 4:
                if (mSurfaceView.getScaleY() > 1.0f) {
                    mSurfaceView.setY(-(mSurfaceView.getHeight()) * (mSurfaceView.getScaleY() - 1.0f) / 2);
                    if (mCacheView != null) {
                        mCacheView.setY(-(mCacheView.getHeight()) * (mCacheView.getScaleY() - 1.0f) / 2);
                    }
                } else {
                    mSurfaceView.setY((float) (getParentHeight() - mSurfaceView.getHeight()));
                    if (mCacheView != null) {
                        mCacheView.setY((float) (getParentHeight() - mCacheView.getHeight()));
                    }
                }
                break;
            // Mode 3: a scaled view stays at 0, which keeps it centred about its own bounds. An
            // unscaled view is centred in the parent height.
            case 3:
                if (mSurfaceView.getScaleY() > 1.0f) {
                    mSurfaceView.setY(0);
                    if (mCacheView != null) {
                        mCacheView.setY(0);
                    }
                } else {
                    mSurfaceView.setY((float) ((getParentHeight() - mSurfaceView.getHeight()) / 2f));
                    if (mCacheView != null) {
                        mCacheView.setY((float) ((getParentHeight() - mCacheView.getHeight()) / 2f));
                    }
                }
                break;
            // Mode 2: a Y of +h(s−1)/2 puts the scaled top edge at 0. An unscaled view sits at the
            // top.
            case 2:
                if (mSurfaceView.getScaleY() > 1.0f) {
                    mSurfaceView.setY((mSurfaceView.getHeight()) * (mSurfaceView.getScaleY() - 1.0f) / 2);
                    if (mCacheView != null) {
                        mCacheView.setY((mCacheView.getHeight()) * (mCacheView.getScaleY() - 1.0f) / 2);
                    }
                } else {
                    mSurfaceView.setY(0);
                    if (mCacheView != null) {
                        mCacheView.setY(0);
                    }
                }
                break;
        }

        SinkLog.i(TAG, "scalePortraitMirror,mCropView yMove:" + mSurfaceView.getY());
        if (mCacheView != null) {
            SinkLog.i(TAG, "scalePortraitMirror,mCacheView yMove:" + mCacheView.getY());
        }
    }

    /**
     * Reuses the surface view's current scaleX instead of recomputing it, and uses the mode cached
     * at the last read. Example: SCREEN_HEIGHT 1080 and scale 2 give Y = 540 in mode 2 and −540 in
     * mode 4; any other mode leaves Y unchanged.
     */
    public void transPortraitMirror(OutParameters outParameters) {
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "transPortraitMirror ignore 1");
            return;
        }
        updateSourceSize(outParameters);
        if (mPhoneWidth <= 0f || mPhoneHeight <= 0f) {
            SinkLog.i(TAG, "transPortraitMirror ignore 2");
            return;
        }
        SinkLog.i(TAG, "transPortraitMirror " + mDisplayWidth + "/" + mDisplayHeight + "   " + mPhoneWidth + "/" + mPhoneHeight);
        switch (mDisplayMode) {
            case 2: {
                mSurfaceView.setY((Utils.SCREEN_HEIGHT * mSurfaceView.getScaleX() - Utils.SCREEN_HEIGHT) / 2);
                break;
            }
            case 4: {
                mSurfaceView.setY(-(Utils.SCREEN_HEIGHT * mSurfaceView.getScaleX() - Utils.SCREEN_HEIGHT) / 2);
                break;
            }
        }
    }

    /**
     * Returns scaleX, scaleY and an offset. In portrait the offset is applied to translationY, and
     * in landscape it is animated as translationX.
     */
    private double[] getScale(int direction) {
        SinkLog.i(TAG, "getScale " + direction + "  display:" + mDisplayWidth + "/" + mDisplayHeight + "  devices:" + mDeviceShortSide + "/" + mDeviceLongSide + "  phone:" + mPhoneWidth + "/" + mPhoneHeight);
        if (!isLandscape()) {
            return getPortraitScale(direction);
        } else {
            return getLandscapeScale(direction);
        }
    }

    private double[] getLandscapeScale(int direction) {
        // 横屏之间旋转
        double scaleX = 1.0f;
        double scaleY = 1.0f;
        // In landscape, mDeviceShortSide holds the larger screen dimension, so this centres the
        // display width along it.
        double offsetY = (mDeviceShortSide - mDisplayWidth) / 2;
        // Integer division counts quarter turns, so 90, −90 and 270 are odd while 0 and 180 are
        // even.
        if (Math.abs(direction) / 90 % 2 == 1) {
            double[] scale = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, ROTATE_RIGHT, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
            // Odd quarter turns re-centre using the scaled width instead of the raw one.
            offsetY = (mDeviceShortSide - mDisplayWidth * scaleX) / 2;
        } else {
            double[] scale = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, ROTATE_RIGHT, false, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
        }
        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + offsetY);
        // Compares how much the screen exceeds the display on each axis. When the width ratio is
        // at least the height ratio in modes 2–4, scaling is made uniform from scaleX.
        double widthScale = mDeviceShortSide / mDisplayHeight;
        double heightScale = mDeviceLongSide / mDisplayWidth;
        // The mode is read fresh from preferences here rather than from mDisplayMode.
        int displayMode = PreferenceStore.getDisplayMode();
        switch (displayMode) {
            case 2:
            case 3:
            case 4: {
                if (widthScale >= heightScale) {
                    scaleY = scaleX * mOffsetScale;
                }
                break;
            }
            default:
                break;
        }
        return new double[]{scaleX, scaleY, offsetY};
    }

    private double[] getPortraitScale(int direction) {
        // 竖屏旋转
        double scaleX = 1.0f;
        double scaleY = 1.0f;
        // Default offset centres the display height on the long side. It is kept when no branch
        // below replaces it.
        double offsetY = (mDeviceLongSide - mDisplayHeight) / 2;
        double tempSource1 = mPhoneWidth;
        double tempSource2 = mPhoneHeight;
        double offsetX = 1.0f;
        double[] scale;
        // When the display is wider than tall, the sender sides are swapped so the source
        // orientation matches the display.
        if (mDisplayWidth > mDisplayHeight) {
            tempSource1 = mPhoneHeight;
            tempSource2 = mPhoneWidth;
        }
        // Even quarter turns (0, ±180, 360) pass true to calculateScale and odd ones pass false.
        if (Math.abs(direction) / 90 % 2 == 0) {
            scale = calculateScale((int) tempSource1, (int) tempSource2, ROTATE_RIGHT, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
            // True for 0, 360 and −360; 180 falls to the else branch.
            if ((direction + 360) % 360 == 0) {
                // 回到0度
                if (mDisplayWidth < mDisplayHeight) {
                    // Example in mode 2: display height 1920, scaleY 1.2 and long side 1920 give
                    // an offset of (2304 − 1920) / 2 = 192.
                    if (scaleY > 1) {
                        SinkLog.i(TAG, "getPortraitScale 0000000 " + scaleX + "/" + scaleY);
                        switch (mDisplayMode) {
                            case 2:
                                offsetY = (mDisplayHeight * scaleY - mDeviceLongSide) / 2;
                                break;
                            case 4:
                                offsetY = -(mDisplayHeight * scaleY - mDeviceLongSide) / 2;
                                break;
                            default:
                                offsetY = 0;
                                break;
                        }
                    } else if ((int) scaleY == 1) {
                        //原始宽高一致，不需要缩放
                        SinkLog.i(TAG, "getPortraitScale 1111");
                        switch (mDisplayMode) {
                            case 2:
                                offsetY = 0;
                                break;
                            case 4:
                                offsetY = -(mDisplayHeight - mDeviceLongSide);
                                break;
                            default: {
                                offsetY = -(mDisplayHeight - mDeviceLongSide) / 2;
                                break;
                            }
                        }
                    }
                } else {
                    offsetY = (mDeviceLongSide - mDisplayHeight) / 2;
                }
            } else {
                if (mDisplayWidth < mDisplayHeight) {
                    SinkLog.i(TAG, "getPortraitScale 22222");
                    switch (mDisplayMode) {
                        case 2:
                            offsetY = mDisplayHeight * (scaleY - 1f) / 2 - (mDisplayHeight * scaleY - mDeviceLongSide);
                            break;
                        case 4:
                            offsetY = -(mDisplayHeight * (scaleY - 1f) / 2 - (mDisplayHeight * scaleY - mDeviceLongSide));
                            break;
                        default: {
                            offsetY = (mDeviceLongSide - mDisplayHeight) / 2;
                            break;
                        }
                    }
                } else {
                    SinkLog.i(TAG, "getPortraitScale 33333");
                    offsetY = (mDeviceLongSide - mDisplayHeight) / 2;
                }
            }
        } else {
            scale = calculateScale((int) tempSource1, (int) tempSource2, ROTATE_RIGHT, false, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scale != null) {
                scaleX = scale[0];
                scaleY = scale[1];
            }
        }

        // Widens X by the same display-to-sender aspect ratio as scalePortraitMirror when the
        // display is relatively wider than the sender. Only scaleX is multiplied.
        if (mDisplayWidth / mDisplayHeight > mPhoneWidth / mPhoneHeight) {
            //竖屏全屏
            offsetX = mDisplayWidth / mDisplayHeight / (mPhoneWidth / mPhoneHeight);
        }
        SinkLog.i(TAG, "getPortraitScale " + mDisplayMode + "/" + direction + "   scale:" + scaleX + "/" + scaleY + "/" + offsetY + "   offsetX:" + offsetX);
        return new double[]{scaleX * offsetX, scaleY, offsetY};
    }

    /**
     * The doubles passed in are truncated to int by the callers. A null result, or one shorter
     * than two entries, returns null, and callers then keep 1.0 for both scales.
     */
    private double[] calculateScale(int widthOrg, int heightOrg, int angle, boolean isLandscape, int dw, int dh) {
        int[] newSize = BuUtils.convertVideoSize(isLandscape, widthOrg, heightOrg, mOutParameters);
        if (newSize != null && newSize.length >= 2) {
            SinkLog.i(TAG, "calculateScale newSize:" + newSize[0] + "/" + newSize[1]);
            double[] scale = new double[2];
            double needScaleX = (newSize[0] - dw);
            double needScaleY = (newSize[1] - dh);
            // With angle 90 the terms cancel to newSize / dw. Example: newSize 1920 and dw 1080
            // give 1.778. Smaller angles blend linearly between 1 and that ratio.
            scale[0] = (dw + (needScaleX / 90.0) * angle) / dw;
            scale[1] = (dh + (needScaleY / 90.0) * angle) / dh;
            return scale;
        } else {
            SinkLog.w(TAG, "calculateScale,newSize is invalid");
            return null;
        }
    }

    /**
     * Runs only while the size is unknown. outParameters must be non-null in that case, because
     * its sourceUid is read. It prefers the size the sender reported in the session map and falls
     * back to the display size when that entry is missing or not positive.
     */
    private void updateSourceSize(OutParameters outParameters) {
        if (mPhoneWidth <= 0f || mPhoneHeight <= 0f) {
            // 先取出发送端传送过来的宽高
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(outParameters.sourceUid);
            if (deviceBean == null || deviceBean.sWidth <= 0 || deviceBean.sHeight <= 0) {
                mPhoneWidth = Math.min(mDisplayWidth, mDisplayHeight);
                mPhoneHeight = Math.max(mDisplayWidth, mDisplayHeight);
            } else {
                SinkLog.i(TAG, "rotate get source wh:" + deviceBean.sWidth + "/" + deviceBean.sHeight);
                mPhoneWidth = Math.min(deviceBean.sWidth, deviceBean.sHeight);
                mPhoneHeight = Math.max(deviceBean.sWidth, deviceBean.sHeight);
            }
        }
    }

    /**
     * Zeroing both fields forces updateSourceSize to fetch the size again.
     */
    public void resetSourceSize(OutParameters parameters) {
        mPhoneWidth = 0f;
        mPhoneHeight = 0f;
        updateSourceSize(parameters);
    }

    public void rotate(double direction, long duration, OutParameters outParameters, boolean animate) {
        onSizeChanged((int) mDisplayWidth, (int) mDisplayHeight);
        mOutParameters = outParameters;
        updateSourceSize(outParameters);
        mRotateView.getRotation();
        // 以上一次的转角为基准，重新计算本次的角度和系数
        double base = (int) ((mRotateView.getRotation()) / 90.0);
        double angle = base * 90 + direction;
        SinkLog.i(TAG, "rotate:" + direction + "  start:" + base * 90 + "  target:" + angle);
        int orientation = (int) Math.abs(angle) % 360 / 90;
        double[] scale = getScale((int) angle);
        double scaleX = scale[0];
        double scaleY = scale[1];
        double offsetY = scale[2];
        if (mRotatePlayerView != null) {
            // The surface is switched to 2 before the transform, and onAnimateEnd switches it to
            // 1.
            mRotatePlayerView.changeSurface(2);
        }
        //loading动画
        mPlaybackHelper.animateLoading(duration, (float) angle);
        if (!isLandscape()) {
            animatePortrait(duration, angle, scaleX, scaleY, offsetY, animate);
        } else {
            animateLandscape(duration, angle, scaleX, scaleY, offsetY, animate);
        }
    }

    private void animateLandscape(long duration, double angle, double scaleX, double scaleY, double offsetY, boolean animate) {
        // Without animate the final transform is applied at once, with no animation.
        if (!animate) {
            if (mRotateView == null) {
                return;
            }
            applyTransform(angle, scaleX, scaleY);
            return;
        }
        // The computed offset drives horizontal translation in landscape, starting from the view's
        // current X.
        ObjectAnimator objPosX = ObjectAnimator.ofFloat(mRotateView, "translationX", mRotateView.getX(), (float) offsetY);
        startAnimator(duration, angle, scaleX, scaleY, objPosX);
    }

    private void animatePortrait(long duration, double angle, double scaleX, double scaleY, double offsetY, boolean animate) {
        // The target offset is recorded even when no view is present to apply it to.
        mTargetY = offsetY;
        if (!animate) {
            if (mRotateView == null) {
                return;
            }
            SinkLog.i(TAG, "animatePortrait targetY:" + offsetY + " " + scaleX + "/" + scaleY + "  " + mRotateView.getWidth() + "/" + mRotateView.getHeight());
            mRotateView.setY((float) offsetY);
            applyTransform(angle, scaleX, scaleY);
            return;
        }
        SinkLog.i(TAG, "animatePortrait " + offsetY);
        ObjectAnimator objPosY = ObjectAnimator.ofFloat(mRotateView, "translationY", mRotateView.getY(), (float) offsetY);
        startAnimator(duration, angle, scaleX, scaleY, objPosY);
    }

    /**
     * A ClipSurfaceView gets the same scale as the rotated view so the two stay matched.
     */
    private void applyTransform(double angle, double scaleX, double scaleY) {
        mRotateView.setRotation((float) angle);
        mRotateView.setScaleX((float) scaleX);
        mRotateView.setScaleY((float) scaleY);
        if (mSurfaceView instanceof ClipSurfaceView) {
            mSurfaceView.setScaleX((float) scaleX);
            mSurfaceView.setScaleY((float) scaleY);
        }
    }

    /**
     * Only a running set is cancelled and dropped; a finished set stays referenced until the next
     * start replaces it.
     */
    public void cancelAnimator() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator");
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    private void startAnimator(long duration, double angle, double scaleX, double scaleY, ObjectAnimator transAnimator) {
        if (mRotateView == null) {
            return;
        }
        // Clears any view Animation so it cannot fight the property animators that follow.
        mRotateView.clearAnimation();

        SinkLog.i(TAG, "objAnimate  / " + angle + "   " + scaleX + " / " + scaleY + "   " + mRotateView.getX() + " / " + mRotateView.getY());
        // The clip surface jumps to the target scale immediately; only mRotateView is animated.
        if (mSurfaceView instanceof ClipSurfaceView) {
            mSurfaceView.setScaleX((float) scaleX);
            mSurfaceView.setScaleY((float) scaleY);
        }
        // These give the view's size at the target scale and are handed to the end listener.
        double currentRight = mRotateView.getWidth() * scaleX;
        double currentBottom = mRotateView.getHeight() * scaleY;
        // 位置变化动画
        mAnimatorSet = new AnimatorSet();
        // Start values come from the view's current state, so a rotation interrupted mid-way
        // continues from where it stopped.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mRotateView, "rotation", mRotateView.getRotation(), (float) angle);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(mRotateView, "scaleX", mRotateView.getScaleX(), (float) scaleX);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mRotateView, "scaleY", mRotateView.getScaleY(), (float) scaleY);
        mAnimatorSet.playTogether(rotationAnimator, scaleAnimatorX, scaleAnimatorY, transAnimator);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.addListener(new RotateAnimatorListener2(this, angle, scaleX, scaleY, currentRight, currentBottom));
        mAnimatorSet.start();
    }

    /**
     * Rotation is reset to 0 while scale stays as animated. Layout refresh and the surface switch
     * happen only when a player view was set.
     */
    final void onAnimateEnd(double angle, double scale) {
        SinkLog.i(TAG, "animateEnd " + angle + "/" + scale);
        mRotateView.setRotation(0);
        if (mRotatePlayerView != null) {
            refreshLayout();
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
        mDisplayMode = PreferenceStore.getDisplayMode();
    }

    /**
     * On a screen wider than tall, a redraw is enough. Otherwise, on API 16 and later, the layout
     * listener is removed before it is added so it is never registered twice.
     */
    private void refreshLayout() {
        if (Utils.SCREEN_WIDTH > Utils.SCREEN_HEIGHT) {
            mSurfaceView.invalidate();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSurfaceView.getViewTreeObserver().
                    removeOnGlobalLayoutListener(mLayoutListener);
            mSurfaceView.getViewTreeObserver().
                    addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * mRotateView's parent must be a View. Its height is used to place the surface and cache views
     * too, even when those are different views.
     */
    final double getParentHeight() {
        return ((View) mRotateView.getParent()).getHeight();
    }

    /**
     * After the base release, the handler's queued callbacks and messages are removed, with null
     * as the token.
     */
    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
