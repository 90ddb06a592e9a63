/*
 * Displays cast photos in two stacked full-size SizeImageViews that take turns: loadImage picks
 * the hidden one as the target, a load method fills it through ImageProxy, and showImage reveals
 * it while hiding and clearing the other. When a load succeeds, notifySizeChanged waits for the
 * target's first size callback and reports the size to the sender through ServerTaskManager. If
 * BuUtils allows the TCL plan, it also requests an activity orientation matching the picture's
 * shape and turns the container by 90 degrees. The correction flags record such a turn so
 * mRunnable or release can undo it, and the static isLandScape is shared by every instance.
 */
package com.hpplay.sdk.sink.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLImageAnimation;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

/**
 * 使用ImageProxy加载图片，两个视图交替显示
 */

public class PhotoImageView extends PhotoView {
    private final String TAG = "PhotoImageView";
    Context mContext;
    TCLImageAnimation mTCLAnimation;
    /**
     * Static, so one value is shared by all instances; it is rewritten from the screen orientation
     * in notifySizeChanged and onConfigurationChanged, and from the picture shape when the TCL
     * plan applies.
     */
    static boolean isLandScape = true;
    /**
     * Screen orientation captured by initRotateValue when a load starts; release requests it again
     * if a correction turn is still pending.
     */
    private boolean isFirstLandScape = true;
    /**
     * Set after a +90 correction turn (screen was portrait, picture wide); direction 100 turns
     * back by -90 and clears it.
     */
    boolean isNeedRotateLeftCorrect = false;
    /**
     * Set after a -90 correction turn (screen was landscape, picture tall); direction 200 turns
     * back by +90 and clears it.
     */
    boolean isNeedRotateRightCorrect = false;
    /**
     * Target of the current load, chosen by loadImage; it is null until loadImage first runs, so
     * the load methods and showImage depend on loadImage being called first.
     */
    SizeImageView mShowView;

    @Override
    public int getImageRotation() {
        // Truncates the container's float rotation toward zero, e.g. -90.5f gives -90.
        return (int) getRotation();
    }

    //mShowView代表显示视图，mDismissView代表被隐藏视图
    private SizeImageView mImageView, mImageView2, mDismissView;

    public PhotoImageView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        SinkLog.i(TAG, "initView");
        mContext = context;
        mImageView = new SizeImageView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mImageView, params1);

        mImageView2 = new SizeImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mImageView2, params2);

        // Only the second view starts hidden, so the first loadImage targets mImageView2 and
        // dismisses mImageView.
        mImageView2.setVisibility(INVISIBLE);
    }

    /**
     * 设置个性化投屏动画
     */
    private void createAnimation() {
        // When the plan is not supported the field keeps whatever animation an earlier load
        // created; a supported plan builds a fresh one on every load.
        if (BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), mPlayInfo)) {
            mTCLAnimation = new TCLImageAnimation(mContext);
        }
    }

    @Override
    public int rotate(int direction, long duration) {
        return rotate(direction, duration, true);
    }

    public int rotate(int direction, long duration, boolean isTip) {
        // Returns -1 when no animation exists or there is no play info; 0 means the request was
        // passed on to the animation.
        if (mTCLAnimation == null || mPlayInfo == null) {
            SinkLog.w(TAG, "rotate ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotate " + direction + "  " + duration);
        // Directions 1 and 2 turn by -90 and +90 unconditionally; 100 and 200 only undo a pending
        // correction, so repeating them does nothing after the first.
        switch (direction) {
            case 1:
                mTCLAnimation.rotate(-90, duration, mPlayInfo, isTip);
                break;
            case 2:
                mTCLAnimation.rotate(90, duration, mPlayInfo, isTip);
                break;
            case 100:
                if (isNeedRotateLeftCorrect) {
                    isNeedRotateLeftCorrect = false;
                    mTCLAnimation.rotate(-90, duration, mPlayInfo, isTip);
                } else {
                    SinkLog.i(TAG, "rotate ignore, is horizontal now");
                }
                break;
            case 200:
                if (isNeedRotateRightCorrect) {
                    isNeedRotateRightCorrect = false;
                    mTCLAnimation.rotate(90, duration, mPlayInfo, isTip);
                } else {
                    SinkLog.i(TAG, "rotate ignore, is portrait now");
                }
                break;
            default:
                SinkLog.w(TAG, "rotate ignore, direction not support");
                return -1;
        }
        return 0;
    }

    @Override
    public int scale(float scale) {
        // Scaling is delegated to the animation; without it the call returns -1 and nothing
        // changes.
        if (mTCLAnimation == null || mPlayInfo == null) {
            SinkLog.w(TAG, "scale ignore");
            return -1;
        }
        mTCLAnimation.setScale(scale);
        return 0;
    }

    @Override
    public void loadImage(OutParameters info) {
        // Targets whichever view is hidden; when both are visible neither branch runs and the
        // previous pair stays.
        if (mImageView.getVisibility() != VISIBLE) {
            mShowView = mImageView;
            mDismissView = mImageView2;
        } else if (mImageView2.getVisibility() != VISIBLE) {
            mShowView = mImageView2;
            mDismissView = mImageView;
        }
    }


    @Override
    public void showImage() {
        // The new view is revealed before the old one is hidden, and the old bitmap is cleared so
        // the hidden view holds no image.
        mShowView.setVisibility(VISIBLE);
        mDismissView.setVisibility(INVISIBLE);
        mDismissView.setImageBitmap(null);
    }

    @Override
    public void dismissImageView() {
    }

    @Override
    public void showImageSuccess(String key) {
    }

    @Override
    public void showImageFailed(String key) {
    }

    @Override
    public void showError() {
        ImageView imageView = null;
        // Uses the visible view, or makes mImageView visible when neither is, so the failure image
        // lands in a view that is shown.
        if (mImageView != null && mImageView2 != null) {
            if (mImageView.getVisibility() == VISIBLE) {
                imageView = mImageView;
            } else if (mImageView2.getVisibility() == VISIBLE) {
                imageView = mImageView2;
            }
            if (imageView == null) {
                mImageView.setVisibility(VISIBLE);
                imageView = mImageView;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageProxy.with(mContext).load(Resource.getImagePath("load_failed")).into(imageView);
        } else {
            SinkLog.w(TAG, "showErrorTip ignore");
        }
    }

    @Override
    public void loadCachePhoto(final String path) {
        // Records the starting orientation, clears previous scale, rotation and correction flags,
        // and sets up the animation before the image arrives, since the size report on success
        // relies on them.
        initRotateValue();
        resetScale();
        createAnimation();
        // Cache files load resized to fit inside the view with no retry; only success goes on to
        // the size report.
        ImageProxy.with(mContext).load(new File(path)).fit().centerInside().into(mShowView, new Callback() {
            @Override
            public void onSuccess() {
                SinkLog.i(TAG, "showCachePhoto onSuccess");
                if (null != mPhotoListener) {
                    mPhotoListener.onLoadSuccess();
                }
                notifySizeChanged(mShowView);
            }

            @Override
            public void onError() {
                SinkLog.i(TAG, "showCachePhoto onError");
                if (null != mPhotoListener) {
                    mPhotoListener.onLoadFailed();
                }
            }
        });
    }

    @Override
    public void loadNetPhoto(String url) {
        initRotateValue();
        resetScale();
        createAnimation();
        showNetPhoto(url, true);
    }

    /**
     * @param url       地址
     * @param needRetry 是否裁剪加载，失败后不裁剪重试
     */
    final void showNetPhoto(final String url, final boolean needRetry) {
        SinkLog.i(TAG, "showNetPhoto");
        ImageCreator creator = ImageProxy.with(mContext).load(url);
        // The first attempt resizes to fit inside the view; on error it calls itself once with
        // needRetry false, loading the picture unscaled, and only that second failure reaches
        // onLoadFailed.
        if (needRetry) {
            creator.fit().centerInside();
        }
        creator.into(mShowView, new Callback() {
            @Override
            public void onSuccess() {
                SinkLog.i(TAG, "showNetPhoto onSuccess");
                if (null != mPhotoListener) {
                    mPhotoListener.onLoadSuccess();
                }
                notifySizeChanged(mShowView);
            }

            @Override
            public void onError() {
                if (needRetry) {
                    SinkLog.i(TAG, "showNetPhoto onError need retry");
                    showNetPhoto(url, false);
                } else {
                    SinkLog.i(TAG, "showNetPhoto onError");
                    if (null != mPhotoListener) {
                        mPhotoListener.onLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * 获取到宽高信息后，上报给手机端
     */
    final void notifySizeChanged(final SizeImageView view) {
        // Nothing is reported without a view or play info; otherwise the report is deferred until
        // the view next reports its size.
        if (view == null) {
            SinkLog.w(TAG, "notifySizeChanged ignore,invalid view");
            return;
        }

        if (null == mPlayInfo) {
            SinkLog.w(TAG, "notifySizeChanged ignore,invalid bean");
            return;
        }

        view.setOnSizeChangedListener(new SizeImageView.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                view.setOnSizeChangedListener(null);//设置null，避免后续无效回调
                CastInfo info = CreateUtils.createCastInfo(mPlayInfo, CastInfo.TYPE_SIZE_CHANGED);
                info.sizeInfo = new CastInfo.SizeInfo();
                info.sizeInfo.width = w;
                info.sizeInfo.height = h;
                int rotateType = Preference.getInstance().getRotatePlan();
                SinkLog.i(TAG, "notifySizeChanged " + info.sizeInfo.width + "/" + info.sizeInfo.height + "  rotateType:" + rotateType
                        + "  prelandscape:" + isLandScape
                        + " / " + (w >= h)
                        + "  correct:" + isNeedRotateLeftCorrect + " / " + isNeedRotateRightCorrect);
                resetScale();
                // Both isLandScape and preIsLandScape start as the current screen orientation;
                // only the TCL branch below can change isLandScape.
                if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandScape = true;
                } else {
                    isLandScape = false;
                }
                boolean preIsLandScape = isLandScape;
                //支持TCL动画时，根据图片宽高设置当前的旋转方向
                if (BuUtils.isSupportTCLAnimation(rotateType, mPlayInfo)) {
                    // Example: on a landscape screen a 600x800 picture gives w < h, so portrait is
                    // requested and isLandScape becomes false while preIsLandScape stays true.
                    if (w < h) {
                        isLandScape = false;
                        UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        isLandScape = true;
                        UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    mTCLAnimation.setView(PhotoImageView.this);
                    mTCLAnimation.setLandscape(isLandScape);
                    // If BuUtils returns no display size, the callback ends here and the size is
                    // never sent to the sender.
                    int[] size = BuUtils.convertVideoSize(!isLandScape, info.sizeInfo.width, info.sizeInfo.height, mPlayInfo);
                    if (size == null) {
                        return;
                    }
                    mTCLAnimation.setDisplaySize(size[0], size[1]);
                }
                if (BuUtils.isSupportTCLAnimation(rotateType, mPlayInfo)) {
                    if (w >= 0 && h >= 0) {
                        //前后方向不一致发送旋转消息，否则取消旋转
                        if (preIsLandScape != isLandScape) {
                            // Continuing the 600x800 example, preIsLandScape is true, so the
                            // container turns -90 with no delay and no tip, and the
                            // right-correction flag is set for a later +90 undo.
                            if (preIsLandScape) {//原先横屏
                                PhotoImageView.this.rotate(1, 0, false);
                                isNeedRotateRightCorrect = true;
                            } else {//原先竖屏
                                PhotoImageView.this.rotate(2, 0, false);
                                isNeedRotateLeftCorrect = true;
                            }
                        } else {
                            // Orientation is the same before and after, so no turn is made and no
                            // undo is left pending.
                            isNeedRotateLeftCorrect = false;
                            isNeedRotateRightCorrect = false;
                        }
                    }
                }
                // Reached with or without the TCL plan; sends the measured width and height to the
                // sender.
                ServerTaskManager.getInstance().onCast(0, info);
            }
        });
    }

    @Override
    public boolean responseKeyEvent(KeyEvent event) {
        // The superclass handles the key first; this override consumes nothing and returns false
        // in every case.
        super.responseKeyEvent(event);
        boolean ret = false;

        if (mTCLAnimation == null) {
            return false;
        }

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only refreshes the shared orientation flag; rotation and correction state are left
        // untouched.
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }

        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
    }

    final void resetScale() {
        // Clearing the flags here as well means a new load forgets any undo that was still
        // pending.
        setScaleX(1f);
        setScaleY(1f);
        setRotation(0f);
        isNeedRotateLeftCorrect = false;
        isNeedRotateRightCorrect = false;
    }

    private void initRotateValue() {
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "initRotateValue mRotateType:" + Preference.getInstance().getRotatePlan() + " " + isFirstLandScape + " " + this);
    }

    public void changeRotatePlan(int roatePlan) {
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "changeRotatePlan " + roatePlan + " ignore");
            return;
        }
        SinkLog.i(TAG, "changeRotatePlan " + roatePlan);
        // Only plan 0 acts, turning back to 0 degrees with no delay and no tip; any other value is
        // just logged.
        if (roatePlan == 0) {
            mTCLAnimation.rotateByRotation(0f, 0, mPlayInfo, false);
        }
    }

    Runnable mTestTCLRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns to zero rotation, then requests landscape.
            changeRotatePlan(0);
            UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    public TCLImageAnimation getTCLAnimation() {
        return mTCLAnimation;
    }

    @Override
    public void release() {
        super.release();
        if (mTCLAnimation != null) {
            mTCLAnimation.cancelAnimator();
        }
        // Both runnables are removed so neither fires after release.
        removeCallbacks(mRunnable);
        removeCallbacks(mTestTCLRunnable);

        //停止图片加载
        ImageProxy.with(mContext).cancelRequest(mDismissView);
        ImageProxy.with(mContext).cancelRequest(mImageView);
        ImageProxy.with(mContext).cancelRequest(mImageView2);
        ImageProxy.with(mContext).cancelRequest(mShowView);

        //复原activity方向
        if (isNeedRotateLeftCorrect || isNeedRotateRightCorrect) {
            SinkLog.w(TAG, "release app not rotate，first" + isFirstLandScape);
            isNeedRotateLeftCorrect = false;
            isNeedRotateRightCorrect = false;
            if (isFirstLandScape) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandScape = true;
            } else {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandScape = false;
            }
            try {
                // Blocks the calling thread for one second after the orientation request.
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Landscape now means the last turn was +90 (from portrait), so direction 100 undoes
            // it over 4000 ms, while portrait uses 200; rotate ignores either if no correction is
            // pending.
            if (isLandScape) {
                rotate(100, 4000);
            } else {
                rotate(200, 4000);
            }
        }
    };

}
