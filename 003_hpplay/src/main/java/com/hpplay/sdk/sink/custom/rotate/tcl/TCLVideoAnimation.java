/*
 * Rotates and scales the mirrored video view and positions it for the stored display mode. The
 * caller binds the surface views and sets the landscape flag, the display size and the player
 * view. rotate then snaps the current rotation to a quarter turn and adds the requested angle. It
 * asks getScale for target scales plus an X or Y offset, and either applies them at once or
 * animates rotation, scale and translation together; when an animation ends, the rotation is reset
 * to 0 and the layout is refreshed. The source phone's short and long sides are looked up once and
 * reused until resetPhoneSize. The zoom and portrait-mirror helpers change the scale and the
 * vertical position outside of rotation.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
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
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TCLVideoAnimation extends AbstractRotateAnimation {
    private static final String TAG = "TCLVideoAnimation";
    /**
     * Set by startAnimator so cancelAnimator can stop a running set. It is set back to null only
     * after a cancel.
     */
    private AnimatorSet animatorSet;
    private static final long ANIMATION_DURATION = 500;
    public static final int ROTATE_LEFT_ANGLE = -90;
    public static final int ROTATE_RIGHT_ANGLE = 90;
    private Context context;
    /**
     * Read from PreferenceStore at construction and again by scalePortraitMirror and
     * refreshDisplayMode. Modes 2, 3 and 4 choose different vertical alignments below.
     */
    int displayMode;
    /**
     * For an LBDynamicSurfaceView these are three separate views. Otherwise the display and crop
     * views are the same first view and the cache view is null.
     */
    View cropView;
    View displayView;
    View cacheView;
    /**
     * Filled by setDisplaySize. In landscape, deviceShortSide holds the larger screen dimension
     * and deviceLongSide the smaller.
     */
    private double deviceShortSide, deviceLongSide;
    /**
     * -1 marks the size as unknown; updatePhoneSize fills these only while they are not positive.
     */
    private double phoneShortSide = -1, phoneLongSide = -1;
    private double displayWidth, displayHeight;
    /**
     * Applied as a multiplier: each zoomIn multiplies the current scale by 1.05 and each zoomOut
     * by 0.95.
     */
    private static final double SCALE_STEP = 0.05f;// 5%
    /**
     * Stays 1.0 here, so the fit case in getLandscapeScale makes scaleY equal to scaleX.
     */
    private double fitScale = 1.0f;
    private static final int DEFAULT_VALUE = 0;
    private static final double MAX_SCALE = 5.00f;// 500%
    private static final double MIN_SCALE = 0.1f;// 10%
    private boolean landscape = true;
    private LogoAnimation logoAnimation;
    OutParameters outParameters;
    RotatePlayerView playerView;
    private AnimationHelper animationHelper;
    private RotateTransition rotateTransition;

    public TCLVideoAnimation(Context context) {
        this.context = context;
        this.displayMode = PreferenceStore.getDisplayMode();
        SinkLog.i(TAG, "TCLVideoAnimation,mDisplayMode:" + displayMode);
        this.logoAnimation = new LogoAnimation();
        this.animationHelper = new AnimationHelper();
        rotateTransition = new RotateTransition();
    }

    /**
     * Must run before rotate or setScale, which use displayView without a null check.
     */
    public void bindSurfaceView(AbsSurfaceView surfaceView) {
        View[] views = surfaceView.getView();
        if (surfaceView instanceof LBDynamicSurfaceView) {
            this.displayView = ((LBDynamicSurfaceView) surfaceView).getTextureView();
            this.cropView = ((LBDynamicSurfaceView) surfaceView).getSurfaceView();
            this.cacheView = ((LBDynamicSurfaceView) surfaceView).getCacheView();
        } else {
            this.displayView = views[0];
            this.cropView = views[0];
            this.cacheView = null;
        }
    }

    public void setPlayerView(RotatePlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * The device sides depend on the landscape flag at the moment of this call, so setLandscape
     * has to come first for the sides to match the orientation.
     */
    public void setDisplaySize(double w, double h) {
        this.displayWidth = w;
        this.displayHeight = h;

        if (!isLandscape()) {
            this.deviceShortSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            this.deviceLongSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + deviceShortSide + "/" + deviceLongSide);
        } else {
            this.deviceShortSide = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            this.deviceLongSide = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize not portrait " + deviceShortSide + "/" + deviceLongSide);
        }
    }

    /**
     * Sets the same factor on both axes. setScales also clears the rotating flag and the
     * direction.
     */
    public void setScale(double scale) {
        displayView.setScaleX((float) scale);
        displayView.setScaleY((float) scale);
        setScales(scale, scale);
    }

    /**
     * Works from the view's current scale rather than the stored one, and drops a step that would
     * pass 5.0. For example, 4.9 * 1.05 = 5.145, so the scale stays at 4.9.
     */
    public void zoomIn() {
        if (null != displayView) {
            double scaleX = displayView.getScaleX() * (1 + SCALE_STEP);
            double scaleY = displayView.getScaleY() * (1 + SCALE_STEP);
            if (scaleX > MAX_SCALE || scaleY > MAX_SCALE) {
                return;
            }
            displayView.setScaleX((float) scaleX);
            displayView.setScaleY((float) scaleY);
            setScales((float) scaleX, (float) scaleY);
        }
    }

    /**
     * A step that would reach the lower bound is dropped. For example, 0.105 * 0.95 = 0.09975, so
     * nothing changes.
     */
    public void zoomOut() {
        if (null != displayView) {
            double scaleX = displayView.getScaleX() * (1 - SCALE_STEP);
            double scaleY = displayView.getScaleY() * (1 - SCALE_STEP);
            if (scaleX <= MIN_SCALE || scaleY < MIN_SCALE) {
                return;
            }
            displayView.setScaleX((float) scaleX);
            displayView.setScaleY((float) scaleY);
            setScales((float) scaleX, (float) scaleY);
        }
    }

    /**
     * Scales the crop and cache views so the phone's aspect ratio matches the display's, then
     * aligns them vertically by display mode.
     */
    public void scalePortraitMirror(OutParameters outParameters) {
        SinkLog.i(TAG, "scalePortraitMirror");
        if (cropView == null) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 1");
            return;
        }
        displayMode = PreferenceStore.getDisplayMode();
        updatePhoneSize(outParameters);

        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 2");
            return;
        }

        SinkLog.i(TAG, "scalePortraitMirror,mDisplay w/h: "
                + displayWidth + "/" + displayHeight + "   sPhone w/h: "
                + phoneShortSide + "/" + phoneLongSide
                + "  sDevice w/h: " + deviceShortSide + "/" + deviceLongSide);

        //使手机侧的宽高比与显示侧一致
        double scale = (displayWidth / displayHeight) / (phoneShortSide / phoneLongSide);
        SinkLog.i(TAG, "scalePortraitMirror vendor scale:" + scale);
        cropView.setScaleX((float) scale);
        cropView.setScaleY((float) scale);
        if (cacheView != null) {
            cacheView.setScaleX((float) scale);
            cacheView.setScaleY((float) scale);
        }

        SinkLog.i(TAG, "scalePortraitMirror,mDisplayMode: " + displayMode);
        switch (displayMode) {
            case 2:
                // Because of the centre pivot, a view scaled by s sticks out (s - 1) * h / 2 above
                // its top. Setting Y to that amount puts the visible top edge at 0. Below scale 1,
                // Y is simply 0.
                if (cropView.getScaleY() > 1) {
                    cropView.setY((cropView.getScaleY() - 1) * cropView.getHeight() / 2);
                    if (cacheView != null) {
                        cacheView.setY((cacheView.getScaleY() - 1) * cacheView.getHeight() / 2);
                    }
                } else {
                    cropView.setY(0);
                    if (cacheView != null) {
                        cacheView.setY(0);
                    }
                }
                break;
            case 3:
                // When enlarged, Y 0 keeps the scaled view centred on its own box. Otherwise the
                // unscaled height is centred within the parent.
                if (cropView.getScaleY() > 1) {
                    cropView.setY(0);
                    if (cacheView != null) {
                        cacheView.setY(0);
                    }
                } else {
                    cropView.setY((float) ((getParentHeight() - cropView.getHeight()) / 2));
                    if (cacheView != null) {
                        cacheView.setY((float) ((getParentHeight() - cacheView.getHeight()) / 2));
                    }
                }
                break;
            case 4:
                // The negative shift puts the visible bottom edge of the enlarged view at its own
                // box height. Below scale 1 the unscaled view is aligned to the parent's bottom.
                if (cropView.getScaleY() > 1) {
                    cropView.setY(-(cropView.getScaleY() - 1) * cropView.getHeight() / 2);
                    if (cacheView != null) {
                        cacheView.setY(-(cacheView.getScaleY() - 1) * cacheView.getHeight() / 2);
                    }
                } else {
                    cropView.setY((float) (getParentHeight() - cropView.getHeight()));
                    if (cacheView != null) {
                        cacheView.setY((float) (getParentHeight() - cacheView.getHeight()));
                    }
                }
                break;
            default:
                break;
        }
        SinkLog.i(TAG, "scalePortraitMirror,mCropView yMove:" + cropView.getY());
        if (cacheView != null) {
            SinkLog.i(TAG, "scalePortraitMirror,mCacheView yMove:" + cacheView.getY());
        }
    }

    /**
     * Moves the crop view by half the extra height that its scale adds to the screen height.
     * Example: a screen height of 1920 and a scale of 1.25 give a margin of 240, so Y becomes 240
     * in mode 2 and -240 in mode 4; other modes leave Y unchanged. This uses the cached
     * displayMode without re-reading it.
     */
    public void transPortraitMirror(OutParameters outParameters) {
        if (cropView == null) {
            SinkLog.i(TAG, "transPortraitMirror ignore 1");
            return;
        }
        updatePhoneSize(outParameters);
        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            SinkLog.i(TAG, "transPortraitMirror ignore 2");
            return;
        }
        SinkLog.i(TAG, "transPortraitMirror " + displayWidth + "/" + displayHeight + "   " + phoneShortSide + "/" + phoneLongSide);
        if (displayMode == 2) {
            float margin = (Utils.SCREEN_HEIGHT * cropView.getScaleX() - Utils.SCREEN_HEIGHT) / 2.0f;
            cropView.setY(margin);
        } else if (displayMode == 4) {
            float margin = (Utils.SCREEN_HEIGHT * cropView.getScaleX() - Utils.SCREEN_HEIGHT) / 2.0f;
            cropView.setY(-margin);
        }
    }

    /**
     * Returns {scaleX, scaleY, offset}, where the offset is a target X in landscape and a target Y
     * in portrait.
     */
    private double[] getScale(int targetAngle) {
        SinkLog.i(TAG, "getScale " + targetAngle + "  display:"
                + displayWidth + "/" + displayHeight
                + "  devices:" + this.deviceShortSide + "/" + this.deviceLongSide
                + "  phone:" + phoneShortSide + "/" + this.phoneLongSide);
        return isLandscape() ? getLandscapeScale(targetAngle) : getPortraitScale(targetAngle);
    }

    /**
     * Odd quarter turns (for example -90 or 270, since abs / 90 uses integer division) scale with
     * the portrait conversion and re-centre the scaled width. Example: 1920 wide, a display width
     * of 1600 and scaleX 0.6 give (1920 - 960) / 2 = 480. Even turns keep the unscaled centring
     * offset. A null result from calculateScale falls back to 1, 1.
     */
    private double[] getLandscapeScale(int targetAngle) {
        double offsetX = ((deviceShortSide - displayWidth) / 2);
        double scaleX, scaleY;
        double[] scales;

        if (Math.abs(targetAngle) / 90 % 2 == 1) {
            scales = calculateScale((int) displayWidth, (int) displayHeight, 90, true, (int) displayWidth, (int) displayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            } else {
                scaleX = 1;
                scaleY = 1;
            }
            offsetX = (deviceShortSide - displayWidth * scaleX) / 2;
        } else {
            scales = calculateScale((int) displayWidth, (int) displayHeight, 90, false, (int) displayWidth, (int) displayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            } else {
                scaleX = 1;
                scaleY = 1;
            }
        }

        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + offsetX);
        double scaleTh = deviceShortSide / displayHeight;
        double scalePh = deviceLongSide / displayWidth;
        switch (PreferenceStore.getDisplayMode()) {
            case 2:
            case 3:
            case 4:
                // In modes 2 to 4, when the height ratio is at least the width ratio, scaleY
                // follows scaleX so both axes scale alike.
                if (scaleTh >= scalePh) {
                    scaleY = scaleX * fitScale;
                }
                break;
            default:
                break;
        }
        return new double[]{scaleX, scaleY, offsetX};
    }

    private double[] getPortraitScale(int targetAngle) {
        double offsetY = (deviceLongSide - displayHeight) / 2;

        // When the display is wider than it is tall, the phone sides are swapped so they match the
        // display's orientation.
        double phoneShort = phoneShortSide;
        double phoneLong = this.phoneLongSide;
        if (displayWidth > displayHeight) {
            phoneShort = this.phoneLongSide;
            phoneLong = phoneShortSide;
        }
        double[] scales;
        double scaleX, scaleY;
        if (Math.abs(targetAngle) / 90 % 2 == 0) {
            scales = calculateScale((int) phoneShort, (int) phoneLong, 90, true, (int) displayWidth, (int) displayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            } else {
                scaleX = 1;
                scaleY = 1;
            }

            // True only for 0 and ±360; 180 and -180 take the else branch because (-180 + 360) %
            // 360 = 180.
            if ((targetAngle + 360) % 360 == 0) {
                if (displayWidth < displayHeight) {
                    if (scaleY > 1) {
                        SinkLog.i(TAG, "getPortraitScale 0000000 " + scaleX + "/" + scaleY);
                        if (displayMode == 2) {
                            // Shifts by half the overflow. Example: scaleY 1.2 with both heights
                            // at 1920 gives (2304 - 1920) / 2 = 192, which becomes -192 in mode 4.
                            offsetY = (scaleY * (displayHeight) - deviceLongSide) / 2;
                        } else if (displayMode == 4) {
                            offsetY = -(scaleY * (displayHeight) - deviceLongSide) / 2;
                        } else {
                            offsetY = 0;
                        }
                    } else if ((int) scaleY == 1) {
                        SinkLog.i(TAG, "getPortraitScale 1111");
                        if (displayMode == 2) {
                            offsetY = 0;
                        } else if (displayMode == 4) {
                            offsetY = -(displayHeight - deviceLongSide);
                        } else {
                            offsetY = -(displayHeight - deviceLongSide) / 2;
                        }
                    }
                } else {
                    offsetY = ((deviceLongSide - displayHeight) / 2);
                }
            } else {
                if (displayWidth < displayHeight) {
                    SinkLog.i(TAG, "getPortraitScale 22222");
                    if (displayMode == 2) {
                        offsetY = ((scaleY - 1) / 2) * (displayHeight) - (scaleY * (displayHeight) - deviceLongSide);
                    } else if (displayMode == 4) {
                        offsetY = -(((scaleY - 1) / 2) * (displayHeight) - (scaleY * (displayHeight) - deviceLongSide));
                    } else {
                        offsetY = ((deviceLongSide - displayHeight) / 2);
                    }
                } else {
                    SinkLog.i(TAG, "getPortraitScale 33333");
                    offsetY = ((deviceLongSide - displayHeight) / 2);
                }
            }
        } else {
            // The 1, 1 set here are overwritten below whenever calculateScale returns a result.
            scales = calculateScale((int) phoneShort, (int) phoneLong, 90, false, (int) displayWidth, (int) displayHeight);
            scaleX = 1;
            scaleY = 1;
        }
        if (scales != null) {
            scaleX = scales[0];
            scaleY = scales[1];
        }

        double scale = 1;
        // Widens only the horizontal scale when the display is relatively wider than the phone.
        // Example: 0.5625 / 0.45 gives a factor of 1.25.
        if (displayWidth / displayHeight > phoneShortSide / phoneLongSide) {
            scale = (displayWidth / displayHeight) / (phoneShortSide / phoneLongSide);
        }
        SinkLog.i(TAG, "getPortraitScale " + displayMode + "/" + targetAngle +
                "   scale:" + scaleX + "/" + scaleY + "/" + offsetY + "   offsetX:" + scale);
        return new double[]{scaleX * scale, scaleY, offsetY};
    }


    /**
     * Reads the outParameters field, which rotate stores before calling getScale. The scale is the
     * video size moved rt/90 of the way toward the converted size; every caller passes rt 90, so
     * it reduces to new / video. Example: a converted width of 1080 over a video width of 1920
     * gives 0.5625. It returns null when fewer than two sizes come back.
     */
    private double[] calculateScale(int cropWidth, int cropHeight, int rt, boolean scalePortrait, int videoWidth, int videoHeight) {
        int newSize[] = null;
        newSize = SinkUtils.convertVideoSize(scalePortrait, cropWidth, cropHeight, outParameters);
        if (newSize == null || newSize.length < 2) {
            SinkLog.w(TAG, "calculateScale,newSize is invalid");
            return null;
        }
        SinkLog.i(TAG, "calculateScale newSize:" + newSize[0] + "/" + newSize[1]);
        int width = videoWidth;
        int height = videoHeight;
        double scaleX = ((double) width + (double) (newSize[0] - videoWidth) / 90.0f * (double) rt) / (double) videoWidth;
        double scaleY = ((double) height + (double) (newSize[1] - videoHeight) / 90.0f * (double) rt) / (double) videoHeight;
        return new double[]{scaleX, scaleY};
    }

    /**
     * Runs only while a side is unknown. It prefers the source device's screen size from the
     * session map keyed by sourceUid and otherwise falls back to the display size. If that size is
     * also 0, the sides stay 0 and callers skip their work.
     */
    private void updatePhoneSize(OutParameters outParameters) {
        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            LelinkDeviceBean bean = Session.getInstance().mSourceDeviceInfoMap.get(
                    outParameters.sourceUid);
            if (bean != null && bean.sWidth > 0 && bean.sHeight > 0) {
                SinkLog.i(TAG, "rotate get source wh:" + bean.sWidth + "/" + bean.sHeight);
                phoneShortSide = Math.min(bean.sWidth, bean.sHeight);
                phoneLongSide = Math.max(bean.sWidth, bean.sHeight);
            } else {
                phoneShortSide = Math.min(displayWidth, displayHeight);
                phoneLongSide = Math.max(displayWidth, displayHeight);
            }
        }
    }

    /**
     * Zeroing both sides forces updatePhoneSize to look them up again.
     */
    public void resetPhoneSize(OutParameters outParameters) {
        phoneShortSide = 0;
        phoneLongSide = 0;
        updatePhoneSize(outParameters);
    }


    /**
     * outParameters is stored before getScale because calculateScale reads it.
     */
    public void rotate(double angle, long aniDuration, OutParameters outParameters, boolean animation) {
        onSizeChanged((int) displayWidth, (int) displayHeight);
        this.outParameters = outParameters;
        updatePhoneSize(outParameters);

        double cacheRotation = displayView.getRotation();
        // Truncates the current rotation toward zero to a multiple of 90. Example: 95 becomes 90
        // and -135 becomes -90, so an angle of -90 from 95 targets 0.
        double startAngle = ((int) (displayView.getRotation() / 90.0)) * 90.0;
        double targetAngle = angle + startAngle;
        double toScaleX, toScaleY;

        SinkLog.i(TAG, "rotate:" + angle + "  start:" + startAngle + "  target:" + targetAngle);
        int direction = (int) Math.abs(targetAngle) % 360 / 90;
        double[] scales = getScale((int) targetAngle);
        toScaleX = scales[0];
        toScaleY = scales[1];
        double offset = scales[2];

        if (playerView != null) {
            // The player angle is set to 2 for the length of the rotation; animateEnd sets it to
            // 1.
            playerView.setPlayerAngle(2);
        }
        rotateTransition.rotate(aniDuration, (float) targetAngle);
        if (!isLandscape()) {
            animatePortrait(aniDuration, targetAngle, toScaleX, toScaleY, offset, animation);
        } else {
            animateLandscape(aniDuration, targetAngle, toScaleX, toScaleY, offset, animation);
        }
    }

    private void animateLandscape(long aniDuration, double targetAngle, double toScaleX, double toScaleY, double offset, boolean animation) {
        // The immediate path applies only rotation and scale; the X offset is used only when
        // animating.
        if (!animation) {
            if (displayView != null) {
                applyTransform(targetAngle, toScaleX, toScaleY);
            }
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(displayView, "translationX", displayView.getX(), (float) offset);
            startAnimator(aniDuration, targetAngle, toScaleX, toScaleY, objectAnimator);
        }
    }

    /**
     * Remembers the last vertical target chosen by animatePortrait.
     */
    double targetY = DEFAULT_VALUE;

    /**
     * Its pending messages and callbacks are cleared in release.
     */
    LBHandler handler = new LBHandler("TCLVideoAnimation", new HandlerCallback(this));

    /**
     * Registered on the crop view by updateLayout.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);

    private void animatePortrait(long aniDuration, double targetAngle, double toScaleX, double toScaleY, double targetY, boolean animation) {
        this.targetY = targetY;
        if (!animation) {
            if (displayView != null) {
                SinkLog.i(TAG, "animatePortrait targetY:" + targetY + " " + toScaleX + "/" + toScaleY + "  " + displayView.getWidth() + "/" + displayView.getHeight());
                displayView.setY((float) targetY);
                applyTransform(targetAngle, toScaleX, toScaleY);
            }
        } else {
            SinkLog.i(TAG, "animatePortrait " + targetY);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(displayView, "translationY", displayView.getY(), (float) targetY);
            startAnimator(aniDuration, targetAngle, toScaleX, toScaleY, objectAnimator);
        }
    }

    /**
     * The crop view gets the same scale only when it is a ClipSurfaceView. When the crop view and
     * the display view are the same view, it is already scaled.
     */
    private void applyTransform(double currentAngle, double toScaleX, double toScaleY) {
        displayView.setRotation((float) currentAngle);
        displayView.setScaleX((float) toScaleX);
        displayView.setScaleY((float) toScaleY);
        if (cropView instanceof ClipSurfaceView) {
            cropView.setScaleX((float) toScaleX);
            cropView.setScaleY((float) toScaleY);
        }
    }

    /**
     * Only a running set is cancelled and dropped; a finished set stays referenced until replaced.
     */
    public void cancelAnimator() {
        if (animatorSet != null && animatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator");
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public void onSizeChanged(int disWidth, int disHeight) {
    }


    /**
     * The crop view jumps straight to the final scale, while the display view's rotation, scale
     * and the given translation animate together, linearly, over aniDuration.
     */
    private void startAnimator(long aniDuration, double tAngle, double scaleX, double scaleY, ObjectAnimator objectAnimator) {
        if (displayView != null) {
            displayView.clearAnimation();
            SinkLog.i(TAG, "objAnimate  / " + tAngle + "   " + scaleX + " / " + scaleY + "   " + displayView.getX() + " / " + displayView.getY());
            if (cropView instanceof ClipSurfaceView) {
                cropView.setScaleX((float) scaleX);
                cropView.setScaleY((float) scaleY);
            }
            // getWidth and getHeight ignore the scale, so these are the visible sizes after
            // scaling.
            double toWidth = displayView.getWidth() * scaleX;
            double toHeight = displayView.getHeight() * scaleY;
            animatorSet = new AnimatorSet();
            ObjectAnimator rotation = ObjectAnimator.ofFloat(displayView, "rotation", displayView.getRotation(), (float) tAngle);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(displayView, "scaleX", displayView.getScaleX(), (float) scaleX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(displayView, "scaleY", displayView.getScaleY(), (float) scaleY);
            animatorSet.playTogether(rotation, animatorX, animatorY, objectAnimator);
            animatorSet.setDuration(aniDuration);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.addListener(new AnimationEndListener(this, tAngle, scaleX, scaleY, toWidth, toHeight));
            animatorSet.start();
        }
    }

    /**
     * Only the rotation is reset to 0; the scale and translation reached by the animation stay.
     * The layout refresh and player angle reset happen only when a player view is set.
     */
    final void animateEnd(double toWidth, double toHeight) {
        SinkLog.i(TAG, "animateEnd " + toWidth + "/" + toHeight);
        displayView.setRotation(DEFAULT_VALUE);
        if (playerView != null) {
            updateLayout();
            playerView.setPlayerAngle(1);
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    private boolean isLandscape() {
        return landscape;
    }


    public int getDisplayMode() {
        return displayMode;
    }

    public void refreshDisplayMode() {
        displayMode = PreferenceStore.getDisplayMode();
    }

    /**
     * On a landscape-shaped screen the crop view is just redrawn. Otherwise, on API 16 and later,
     * the layout listener is removed before it is added so it is never registered twice. Below API
     * 16 in portrait nothing happens.
     */
    private void updateLayout() {
        if (Utils.SCREEN_WIDTH > Utils.SCREEN_HEIGHT) {
            cropView.invalidate();
        } else if (Build.VERSION.SDK_INT >= 16) {
            cropView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            cropView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Height of the display view's parent, used to centre or bottom-align the crop and cache views
     * in modes 3 and 4.
     */
    final double getParentHeight() {
        return ((View) displayView.getParent()).getHeight();
    }
}
