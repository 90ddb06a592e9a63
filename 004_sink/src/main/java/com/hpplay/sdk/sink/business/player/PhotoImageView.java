/*
 * Shows a cast photo in one of two full-size image views that take turns, so a new image can load
 * into the hidden view while the old one stays on screen. PhotoView drives the order:
 * loadImageView picks the hidden view as current, showLocalPhoto or showRemotePhoto resets this
 * container's rotation and scale and loads into that view, and showImageView then swaps visibility
 * and frees the old bitmap. Rotation and scaling go through an optional rotate animation, created
 * per photo only when the app mode and play parameters allow it. On release, if a rotation flag is
 * still set, it asks for the screen orientation recorded when the photo was loaded.
 */
package com.hpplay.sdk.sink.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLImageAnimation;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils2;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.imageproxy.ImageRequest;

import java.io.File;

public class PhotoImageView extends PhotoView {
    /**
     * A constant expression, so it already holds its value when initView runs from inside the
     * PhotoView constructor, before this class's other field initializers.
     */
    private final String logTag = "PhotoImageView";
    /**
     * Set by initView during the super constructor; it has no initializer, so that value survives
     * once this class's field initializers run.
     */
    Context context;
    private SizeImageView firstImageView;
    private SizeImageView secondImageView;
    /**
     * The view the next image is loaded into, chosen by loadImageView; previousImageView is the
     * one it replaces, and showImageView clears that one.
     */
    SizeImageView currentImageView;
    private SizeImageView previousImageView;
    TCLImageAnimation rotateAnimation;
    /**
     * Static, so it is shared by every instance; onConfigurationChanged and release both write it.
     */
    static boolean isLandscape = true;//用于标记当前是横屏还是竖屏
    /**
     * Orientation captured by initRotateValue at the start of each load; release requests this
     * orientation again when a rotation flag is still set.
     */
    private boolean horizontalRotate = true;//初始化时是否为横屏
    /**
     * Cases 100 and 200 of rotateDirection act only while the matching flag is true and clear it
     * when they do; resetAnimation and release clear both flags.
     */
    boolean isHorizontal = false;//标记是否曾经横向过
    boolean isPortrait = false;//标记是否曾经竖向过
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public PhotoImageView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        SinkLog.i(logTag, "initView");
        this.context = context;
        //添加两个imageview，交替显示图片
        firstImageView = new SizeImageView(context);
        // Both views fill this frame and overlap, so visibility alone decides which one is seen.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) lp;
        addView(firstImageView, fl);
        secondImageView = new SizeImageView(context);
        ViewGroup.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams fl2 = (FrameLayout.LayoutParams) lp2;
        addView(secondImageView, fl2);
        // Starting with the second view hidden makes the first loadImageView pick it: the first
        // view is visible, so the second branch makes secondImageView current.
        secondImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化旋转动画
     */
    private void initRotateAnimation() {
        // When the mode is not supported the field is left as it was, so it stays null unless an
        // earlier photo created one; rotate, scale and changeRotatePlan return early on null.
        if (SinkUtils2.isSupportTCLAnimation(Preference.getInstanceFromApp().getMode(), outParameters)) {
            rotateAnimation = new TCLImageAnimation(context);
        }
    }

    @Override
    public int rotate(int degreeAngle, long duration) {
        return rotateDirection(degreeAngle, duration, true);
    }

    /**
     * Returns 0 when handled or when case 100 or 200 is skipped because its flag is clear, and -1
     * when there is no animation, no parameters or an unknown code. The clockwise flag is passed
     * to the animation unchanged.
     */
    public int rotateDirection(int degreeAngle, long duration, boolean clockwise) {
        int ret = 0;
        if (rotateAnimation == null || outParameters == null) {
            SinkLog.w(logTag, "rotate ignore");
            ret = -1;
        } else {
            SinkLog.i(logTag, "rotate " + degreeAngle + "  " + duration);
            switch (degreeAngle) {
                // Codes 1 and 2 rotate by -90 and 90 degrees unconditionally; for example
                // rotateDirection(2, 300, true) calls the animation with 90 and a duration of 300.
                case 1:
                    rotateAnimation.rotate(-90, duration, outParameters, clockwise);
                    break;
                case 2:
                    rotateAnimation.rotate(90, duration, outParameters, clockwise);
                    break;
                // Rotates by -90 only once per set flag; a second 100 just logs and still returns
                // 0.
                case 100:
                    if (isHorizontal) {
                        isHorizontal = false;
                        rotateAnimation.rotate(-90, duration, outParameters, clockwise);
                    } else {
                        SinkLog.i(logTag, "rotate ignore, is horizontal now");
                    }
                    break;

                case 200:
                    if (isPortrait) {
                        isPortrait = false;
                        rotateAnimation.rotate(90, duration, outParameters, clockwise);
                    } else {
                        SinkLog.i(logTag, "rotate ignore, is portrait now");
                    }
                    break;
                default:
                    SinkLog.w(logTag, "rotate ignore, direction not support");
                    ret = -1;
                    break;
            }
        }
        return ret;
    }

    @Override
    public int getRotationAngle() {
        // View.getRotation is a float in degrees and the cast truncates it, so 89.9 becomes 89;
        // this is the container's rotation, the same value resetAnimation sets to 0.
        return (int) getRotation();
    }

    @Override
    public int scale(float diff) {
        int ret = 0;
        if (rotateAnimation == null || outParameters == null) {
            SinkLog.w(logTag, "scale ignore");
            ret = -1;
        } else {
            // Passes the change straight to the animation and returns 0 whenever an animation and
            // parameters exist.
            rotateAnimation.scale(diff);
        }
        return ret;
    }

    @Override
    public void loadImageView(final OutParameters info) {
        // Picks the hidden view as current. Trace: after the first photo the second view is
        // visible and the first hidden, so this branch makes the first view current and the second
        // previous. If both are visible, neither branch runs and the earlier choice stays.
        if (firstImageView.getVisibility() != VISIBLE) {
            currentImageView = firstImageView;
            previousImageView = secondImageView;
        } else if (secondImageView.getVisibility() != VISIBLE) {
            currentImageView = secondImageView;
            previousImageView = firstImageView;
        }
    }

    @Override
    public void showImageView() {
        // Shows the freshly loaded view before hiding the old one, then drops the old bitmap so
        // only one decoded image is held.
        currentImageView.setVisibility(VISIBLE);
        previousImageView.setVisibility(INVISIBLE);
        previousImageView.setImageBitmap(null);
    }

    @Override
    public void showErrorTip() {
        if (firstImageView == null || secondImageView == null) {
            SinkLog.w(logTag, "showErrorTip ignore");
            return;
        }
        ImageView imageView = null;
        // Draws the error image in whichever view is on screen; if neither is visible, the first
        // view is shown and used.
        if (firstImageView.getVisibility() == VISIBLE) {
            imageView = firstImageView;
        } else if (secondImageView.getVisibility() == VISIBLE) {
            imageView = secondImageView;
        }
        if (imageView == null) {
            firstImageView.setVisibility(VISIBLE);
            imageView = firstImageView;
        }
        // CENTER_INSIDE keeps the failure drawable at its own size or smaller and centred, instead
        // of stretched to the screen.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.with(context).load(Resource.getDrawableId("load_failed")).into(imageView);
    }

    @Override
    public void dismissImageView() {
    }

    @Override
    public void showLocalPhoto(String url) {
        // The order matters: orientation is recorded, the container's rotation and scale are
        // cleared, then the animation is created, so each photo starts unrotated.
        initRotateValue();
        resetAnimation();
        initRotateAnimation();
        File file = new File(url);
        // url is a local file path here, and the image goes into currentImageView, so
        // loadImageView must have run first; limitSize and limitCache apply only to this request.
        ImageLoader.with(context).load(file).limitSize().limitCache().into(currentImageView, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(final ImageLoader.ImageContainer container, boolean isInCache) {
                // Success passes a null url and failure an empty one, while the remote path passes
                // the real url to both.
                showImageSuccess(null);
            }

            @Override
            public void onLoadFailed(ImageLoader.ImageContainer container, Exception e) {
                showImageFailed("");
            }
        });
    }

    @Override
    public void showRemotePhoto(String url) {
        initRotateValue();
        resetAnimation();
        initRotateAnimation();
        loadNetPhoto(url, true);
    }

    private void loadNetPhoto(final String url, boolean isFirst) {
        SinkLog.i(logTag, "showNetPhoto");
        ImageRequest imageRequest = ImageLoader.with(context).load(url);
        // The only call passes true, so remote loads always get the size and cache limits; with
        // false those two calls are skipped.
        if (isFirst) {
            imageRequest.limitSize().limitCache();
        }
        imageRequest.into(currentImageView, new ImageLoadListener() {
            @Override
            public void onLoadSuccess(ImageLoader.ImageContainer imageContainer, boolean b) {
                showImageSuccess(url);
            }

            @Override
            public void onLoadFailed(ImageLoader.ImageContainer imageContainer, Exception e) {
                showImageFailed(url);
            }
        });
    }

    /**
     * 监听布局变化
     */
    private void listenSizeChanged(final SizeImageView view) {
        if (view == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid view");
            return;
        }
        if (outParameters == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid bean");
            return;
        }
        // The listener only logs: it returns early when the parameters are gone or the view is
        // hidden, so only the visible view's size changes reach the log.
        view.setOnSizeChangedListener(new SizeImageView.OnMySizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                if (outParameters == null) {
                    SinkLog.w(logTag, "notifySizeChanged,invalid bean  w/h:" + w + "/" + h);
                    return;
                }
                if (view.getVisibility() != VISIBLE) {
                    SinkLog.w(logTag, "notifySizeChanged,  current view not show, w:" + w + "/" + h);
                    return;
                }
                SinkLog.i(logTag, "notifySizeChanged," + view + " " + view.getVisibility() + " w/h:" + w + "/" + h);
            }
        });
    }


    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // The base class handles a long press of the confirm key; this view never consumes a key
        // and always returns false.
        super.handleKeyEvent(event);
        if (rotateAnimation == null) {
            return false;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sets the static flag from the device orientation rather than from newConfig, and does
        // not call the base method.
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        SinkLog.i(logTag, "onConfigurationChanged " + isLandscape);
    }

    /**
     * 重置动画
     */
    final void resetAnimation() {
        // Resets this container, not the child image views, so the previous photo's rotation and
        // zoom do not carry over.
        setScaleX(1.0f);
        setScaleY(1.0f);
        setRotation(0);
        isHorizontal = false;
        isPortrait = false;
    }

    private void initRotateValue() {
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            horizontalRotate = true;
        } else {
            horizontalRotate = false;
        }
        SinkLog.i(logTag, "initRotateValue mRotateType:" + Preference.getInstanceFromApp().getMode() + " " + horizontalRotate + " " + this);
    }

    /**
     * 切换旋转方案
     */
    public void changeRotatePlan(int mode) {
        if (rotateAnimation == null) {
            SinkLog.i(logTag, "changeRotatePlan " + mode + " ignore");
            return;
        }
        SinkLog.i(logTag, "changeRotatePlan " + mode);
        // Only mode 0 acts, turning the animation to 0 degrees with duration 0; any other mode is
        // only logged.
        if (mode == 0) {
            rotateAnimation.rotateTo(0.0f, 0, outParameters, false);
        }
    }

    public TCLImageAnimation getRotateAnimation() {
        return rotateAnimation;
    }

    @Override
    public void showImageSuccess(String url) {
    }

    @Override
    public void showImageFailed(String url) {
    }

    /**
     * 销毁，释放资源
     */
    @Override
    public void release() {
        // The base release runs first: it stops the cast session, clears the save tip, lets
        // dismissImageView run, reports the end and sets the state to 0.
        super.release();
        if (rotateAnimation != null) {
            rotateAnimation.release();
        }
        // previousImageView and currentImageView refer to the same two views named below, so each
        // pending load is cancelled, some of them twice.
        ImageLoader.with(context).cancel(previousImageView);
        ImageLoader.with(context).cancel(firstImageView);
        ImageLoader.with(context).cancel(secondImageView);
        ImageLoader.with(context).cancel(currentImageView);
        // When either flag is still set, the Activity is asked for the orientation recorded by
        // initRotateValue and the static flag is set to match; context must be an Activity or the
        // cast throws ClassCastException.
        if (isHorizontal || isPortrait) {
            SinkLog.w(logTag, "release app not rotate，first" + horizontalRotate);
            isHorizontal = false;
            isPortrait = false;
            //退出时，恢复初始方向
            if (horizontalRotate) {
                ((Activity) (context)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                PhotoImageView.isLandscape = true;
            } else {
                ((Activity) (context)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PhotoImageView.isLandscape = false;
            }
            try {
                // Blocks the calling thread for one second after the orientation request; an
                // interrupt or other exception is only logged.
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
    }
}
