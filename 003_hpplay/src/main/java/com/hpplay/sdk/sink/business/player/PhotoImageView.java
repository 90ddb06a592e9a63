/*
 * Shows a cast photo in two stacked full-size image views used as a front and back buffer.
 * loadImage picks the currently hidden view as the load target, showLocalPhoto or showNetPhoto
 * load into it, and showImageView swaps which view is shown and clears the other. Before each new
 * photo it records the screen orientation and resets the view's scale, rotation and rotation
 * flags. It also creates a rotation animation when the configured rotate plan allows one. rotate
 * and scale drive that animation and return -1 while none exists, and changeRotatePlan only logs.
 * release cancels pending loads and runnables and may ask the Activity to return to the starting
 * orientation.
 */
package com.hpplay.sdk.sink.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.io.File;

public class PhotoImageView extends PhotoView {
    private final String logTag = "PhotoImageView";
    //是否开始时为横屏状态,退出投屏时应该恢复原状
    private boolean startedLandscape = true;
    //是否切换到了横屏模式，退出时应该切换回来
    boolean isRotatedHorizontal = false;
    //是否切换到了竖屏模式，退出时应该切换回来
    boolean isRotatedPortrait = false;
    //当前是横屏
    static boolean isLandscape = true;
    private SizeImageView primaryImage;
    private SizeImageView secondaryImage;
    /**
     * Despite its name, this is the view the next image is loaded into. It stays invisible until
     * showImageView runs, and it is null until the first loadImage call.
     */
    SizeImageView visibleImage;
    private SizeImageView hiddenImage;

    Context mContext;
    TCLImageAnimation rotateAnimation;
    /**
     * release removes both runnables from this view's message queue, so any that were posted and
     * have not yet run are dropped.
     */
    Runnable rotateTask = new RotateTask(this);
    Runnable resetTask = new ResetTask(this);

    public PhotoImageView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        SinkLog.i(logTag, "initView");
        mContext = context;
        primaryImage = new SizeImageView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(primaryImage, params);
        secondaryImage = new SizeImageView(mContext);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(secondaryImage, params1);
        secondaryImage.setVisibility(INVISIBLE);
    }

    // 按旋转方案创建旋转动画
    private void tryShowImageViewRotate() {
        // When the plan check fails, the method returns without touching rotateAnimation, so an
        // animation created for an earlier photo is kept.
        if (!SinkUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), playInfo)) {
            return;
        }
        rotateAnimation = new TCLImageAnimation(mContext);

    }

    // 旋转并缩放
    @Override
    public int rotate(int direction, long duration) {
        return rotate(direction, duration, true);
    }

    /**
     * Direction 1 turns -90 degrees and 2 turns +90. Code 100 turns -90 and clears the flag only
     * if isRotatedHorizontal is set; code 200 does the same at +90 for isRotatedPortrait. The
     * method returns 0 for these four codes even when 100 or 200 was skipped. It returns -1 for
     * any other code, or when there is no animation or no play info.
     */
    public int rotate(int direction, long duration, boolean scale) {
        if (rotateAnimation == null || playInfo == null) {
            SinkLog.w(logTag, "rotate ignore");
            return -1;
        }
        SinkLog.i(logTag, "rotate " + direction + "  " + duration);
        switch (direction) {
            case 1:
                rotateAnimation.rotate(-90.0, duration, playInfo, scale);
                break;
            case 2:
                rotateAnimation.rotate(90.0, duration, playInfo, scale);
                break;
            //快捷旋转
            case 100:
                if (isRotatedHorizontal) {
                    isRotatedHorizontal = false;
                    rotateAnimation.rotate(-90.0, duration, playInfo, scale);
                } else {
                    SinkLog.i(logTag, "rotate ignore, is horizontal now");
                }
                break;
            case 200:
                if (isRotatedPortrait) {
                    isRotatedPortrait = false;
                    rotateAnimation.rotate(90.0, duration, playInfo, scale);
                } else {
                    SinkLog.i(logTag, "rotate ignore, is portrait now");
                }
                break;
            default:
                SinkLog.w(logTag, "rotate ignore, direction not support");
                return -1;
        }
        return 0;
    }

    @Override
    public int getRotationDegrees() {
        // The view's float rotation is truncated to an int, so 89.6 becomes 89. resetTransform
        // sets it back to 0 for each new photo.
        return (int) getRotation();
    }

    @Override
    public int scale(float scale) {
        // The scale goes to the rotation animation, not to this view's scaleX or scaleY, so it
        // needs the same animation and play info as rotate.
        if (rotateAnimation == null || playInfo == null) {
            SinkLog.w(logTag, "scale ignore");
            return -1;
        }
        rotateAnimation.setScale(scale);
        return 0;
    }


    // 装载图片
    @Override
    public void loadImage(OutParameters playInfo) {
        ///需要显示的view
        //主要是判断原来没有显示的那张图片
        //这个方法中便于赋值初始化 primaryImage，secondaryImage，
        // visibleImage，hiddenImage
        if (primaryImage.getVisibility() != VISIBLE) {
            visibleImage = primaryImage;
            hiddenImage = secondaryImage;
        } else {
            if (secondaryImage.getVisibility() != VISIBLE) {
                visibleImage = secondaryImage;
                hiddenImage = primaryImage;
            }
        }
    }

    @Override
    public void showImageView() {
        // Both references must already be set by loadImage. Clearing the bitmap drops the previous
        // photo from the view that is now hidden.
        visibleImage.setVisibility(VISIBLE);
        hiddenImage.setVisibility(INVISIBLE);
        hiddenImage.setImageBitmap(null);  // clear up old image
    }

    @Override
    public void showErrorTip() {
        ///显示加载失败的图片
        if (primaryImage == null || secondaryImage == null) {
            SinkLog.w(logTag, "showErrorTip ignore");
            return;
        }
        // The failure image goes on whichever buffer is showing, primary first. If neither is
        // visible, primary is made visible, so the tip always lands on a shown view.
        ImageView loadImageView = null;
        if (primaryImage.getVisibility() == View.VISIBLE) {
            loadImageView = primaryImage;
        } else if (secondaryImage.getVisibility() == View.VISIBLE) {
            loadImageView = secondaryImage;
        }
        if (loadImageView == null) {
            primaryImage.setVisibility(VISIBLE);
            loadImageView = primaryImage;
        }
        loadImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader2.with(mContext).load(Resource.getImagePath("load_failed")).into(loadImageView);
    }

    @Override
    public void dismissImageView() {
    }

    @Override
    public void showLocalPhoto(String localPath) {
        // visibleImage must already have been chosen by loadImage, which PhotoView.setPlayInfo
        // calls first. Before loading, the starting orientation is recorded and the rotation flags
        // and transform are cleared.
        initRotateState();
        resetTransform();
        tryShowImageViewRotate();
        //显示cache图片
        ImageLoader2.with(mContext).load(new File(localPath)).useMemoryCache().useDiskCache().into(visibleImage, new ImageLoadCallback(this));

    }

    @Override
    public void showNetPhoto(String url) {
        initRotateState();
        resetTransform();
        tryShowImageViewRotate();
        loadNetPhoto(url, true);

    }

    /**
     * When needRetry is true, the load may use the memory and disk caches; when it is false, both
     * are skipped. The callback receives needRetry and the url.
     */
    void loadNetPhoto(String url, boolean needRetry) {
        SinkLog.i(logTag, "showNetPhoto");
        final ImageLoader imageLoader = ImageLoader2.with(mContext).load(url);
        if (needRetry) {
            imageLoader.useMemoryCache().useDiskCache();
        }
        imageLoader.into(visibleImage, new NetLoadCallback(this, needRetry, url));

    }


    /**
     * Both checks only log and return, so no listener is attached before playInfo is set.
     */
    private void listenSizeChanged(final SizeImageView imageView) {
        //设置AB两个imageview尺寸改变带来的效果 即横竖屏变换
        if (imageView == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid view");
            return;
        }
        if (playInfo == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid bean");
            return;
        }
        imageView.setOnSizeChangedListener(new SizeChangeListener(this, imageView));

    }


    @Override
    public boolean responseKeyEvent(KeyEvent keyEvent) {
        // The base long-press handling runs first, and false is always returned, so the key event
        // is never reported as consumed.
        super.responseKeyEvent(keyEvent);
        if (rotateAnimation == null) {
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //设置横竖屏
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {//如果当前的方向为横向
            isLandscape = true;
        } else {//否则为竖向
            isLandscape = false;
        }
        SinkLog.i(logTag, "onConfigurationChanged " + isLandscape);

    }


    //重新设置图片的方向
    final void resetTransform() {
        setScaleX(1f);
        setScaleY(1f);
        setRotation(0f);
        isRotatedHorizontal = false;
        isRotatedPortrait = false;
    }


    /**
     * startedLandscape holds the orientation that release requests back when a rotation switch was
     * recorded.
     */
    private void initRotateState() {//判断是否为横屏模式并提示
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            startedLandscape = true;
        } else {
            startedLandscape = false;
        }
        SinkLog.i(logTag, "initRotateValue mRotateType:"
                + Preference.getInstance().getRotatePlan() + " " + startedLandscape + " " + this);
    }

    public void changeRotatePlan(int plan) {
        // Only plan 0 has an effect: it snaps the animation back to 0 degrees with no duration and
        // no scaling. Any other plan is only logged.
        if (rotateAnimation == null) {
            SinkLog.i(logTag, "changeRotatePlan " + plan + " ignore");
        } else {
            SinkLog.i(logTag, "changeRotatePlan " + plan);
            if (plan == 0) {
                //旋转0度，显示正常
                rotateAnimation.rotateByRotation(0.0, 0L, playInfo, false);
            }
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


    // 释放view
    @Override
    public void release() {
        // The base release runs first: it sends the stop, dismisses the tips and the display, and
        // reports the end. Only then are this view's animation, runnables and four image loads
        // cancelled.
        super.release();
        if (rotateAnimation != null) {
            rotateAnimation.cancelAnimator();
        }
        removeCallbacks(resetTask);
        removeCallbacks(rotateTask);
        ImageLoader2.with(mContext).cancel(hiddenImage);
        ImageLoader2.with(mContext).cancel(primaryImage);
        ImageLoader2.with(mContext).cancel(secondaryImage);
        ImageLoader2.with(mContext).cancel(visibleImage);
        // Only when a rotation switch was recorded, the activity orientation is put back to what
        // it was when the photo started. This requires mContext to be an Activity.
        if (isRotatedHorizontal || isRotatedPortrait) {
            //退出图片页面时，恢复到开始时的方向
            SinkLog.w(logTag, "release app not rotate，first" + startedLandscape);
            isRotatedHorizontal = false;
            isRotatedPortrait = false;
            if (startedLandscape) {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandscape = true;
            } else {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
            }
            // After the orientation request, the calling thread is blocked for one second; any
            // exception from the sleep is only logged.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
    }

}
