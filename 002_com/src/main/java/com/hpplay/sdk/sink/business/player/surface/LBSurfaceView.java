/*
 * Adapts an Android SurfaceView, or a ClipSurfaceView when the stored surface type is 5, into the
 * Surface a player draws on. When DecoderGLSupport allows it, a DecoderGLSurface is started on the
 * holder's Surface and the Surface it returns is used instead. The holder callback stores the
 * holder and sets isCreated. getSurface builds the Surface lazily from that holder, so it needs
 * surfaceCreated to have run first. Zoom goes to the GL surface when it is active and otherwise
 * resizes and recenters the view. stop releases the GL surface and reports the snapshot stop.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.player.SnapShotTask;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.player.DecoderGLSupport;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.StoreConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 该类是SurfaceView的适配
 * 如果满足条件，则优先使用DecoderGLSurface进行播放
 */
public class LBSurfaceView extends AbsSurfaceView implements ISurfaceView {
    private static final String TAG = "LBSurfaceView";
    private SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    boolean isCreated = false;
    int mRotateType = Preference.getInstance().getRotatePlan();

    /**
     * 是否使用DecoderGLSurface
     */
    boolean isDecoderGLSurface = false;
    private Context mContext;
    /**
     * 播放信息
     */
    OutParameters mPlayInfo;

    ISurfaceListener mListener;

    private Surface mSurface;

    /**
     * 用于视频放大和缩小
     */
    private double mScale = 1;
    private int mOriginWidth = 0;
    private int mOriginHeight = 0;

    int mVideoWidth = 0;
    int mVideoHeight = 0;

    HisenseAnimation mHisenseAnimation;

    /**
     * 用于画面截屏
     */
    private ISnapShotListener mSnapShotListener;
    SnapShotTask mSnapShotTask;

    public void setHisenseAnimation(HisenseAnimation animation) {
        mHisenseAnimation = animation;
    }

    /**
     * 是否使用DecoderGLSurface
     */
    public boolean isDecoderGLSurface() {
        return isDecoderGLSurface;
    }

    /**
     * Only acts on the GL path. It records the video size that later frame captures report, and
     * passes the view's current on-screen size along with it.
     */
    public void setGLRenderSize(int width, int height) {
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mVideoWidth = width;
            mVideoHeight = height;
            mDecoderGLSurface.setSize(mDecoderGLSurface.getNativeId(), width, height, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    public LBSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        mContext = context;
        mPlayInfo = playInfo;
        if (StoreConfig.getSurfaceType() == 5) {
            mSurfaceView = new ClipSurfaceView(context);
        } else {
            mSurfaceView = new SurfaceView(context);
        }

        // The view is put in the media-overlay Z layer for every playback except a pause ad.
        if (!mPlayInfo.isPauseAD) {
            mSurfaceView.setZOrderMediaOverlay(true);
        }
        mSurfaceView.getHolder().addCallback(mSHCallback);

        // The GL surface is created even when it may never be started, so the snapshot task and
        // getDecoderGLSurface always have an instance and stop can release it.
        mDecoderGLSurface = new DecoderGLSurface();
        mDecoderGLSurface.sDeviceType = mPlayInfo.castType;

        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setDecoderGLSurface(mDecoderGLSurface);
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.w(TAG, "surfaceCreated");
            // createSurface reads this holder, so getSurface must not run before this callback.
            mSurfaceHolder = holder;
            isCreated = true;
            if (mListener != null) {
                mListener.onSurfaceViewCreated(mSurfaceView);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SinkLog.w(TAG, "surfaceChanged");
            if (mListener != null) {
                mListener.onSurfaceViewChanged(mSurfaceView);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.w(TAG, "surfaceDestroyed");
        }
    };

    public DecoderGLSurface getDecoderGLSurface() {
        return mDecoderGLSurface;
    }

    private int mCaptureType;

    /**
     * Forwards captured frame bytes with the size last set by setGLRenderSize, which is 0x0 until
     * that call.
     */
    private DecoderGLSurface.CaptureFrameListener mFrameListener = new DecoderGLSurface.CaptureFrameListener() {
        @Override
        public void onCapture(byte[] data) {
            SinkLog.w(TAG, "onCapture");
            if (Session.getInstance().mFrameCallback != null) {
                Session.getInstance().mFrameCallback.onOutputScreenData(0, mVideoWidth, mVideoHeight, data);
            }
        }
    };

    /**
     * Decides once which Surface the player gets. The GL surface is used only if DecoderGLSupport
     * accepts the context, rotation and play info and start returns a non-null Surface. In every
     * other case the holder's own Surface is used.
     */
    private void createSurface(int rotateType) {
        Surface surface = mSurfaceHolder.getSurface();
        if (DecoderGLSupport.canUseGLSurface(mContext,
                rotateType,
                mPlayInfo)) {

            // Capture type 1 and the frame listener are set only for a mirror cast with a frame
            // callback and frame output mode 1001. Any other GL case gets type 2, which is the
            // only type snapShot accepts.
            if ((Session.getInstance().mFrameCallback != null)
                    && StoreConfig.getFrameOutputMode() == 1001
                    && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                mCaptureType = 1;
                mDecoderGLSurface.setCaptureFrameListener(mFrameListener);
            } else {
                mCaptureType = 2;
            }

            Surface surfaceEx = mDecoderGLSurface.start(surface,
                    mCaptureType,
                    DecoderGLSurface.getGlobalScale(),
                    0, false, false);
            // A null result from start falls back to the plain SurfaceView Surface, and the GL
            // flag stays false.
            if (surfaceEx != null) {
                isDecoderGLSurface = true;
                SinkLog.i(TAG, "player use DecoderGLSurface");
                mSurface = surfaceEx;
            } else {
                isDecoderGLSurface = false;
                SinkLog.i(TAG, "player use SurfaceView");
                mSurface = mSurfaceHolder.getSurface();
            }
        } else {
            isDecoderGLSurface = false;
            SinkLog.i(TAG, "player use SurfaceView");
            mSurface = mSurfaceHolder.getSurface();
        }
    }

    @Override
    public View[] getView() {
        return new View[]{mSurfaceView};
    }

    @Override
    public Surface getSurface(int rotateType) {
        // The Surface is cached after the first call, so a rotateType passed later has no effect.
        if (mSurface == null) {
            createSurface(rotateType);
        }

        return mSurface;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void scale(double scale) {
        // On the GL path the scale goes straight to the renderer, and the view's size and position
        // are left untouched.
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mDecoderGLSurface.setScale((float) scale);
            return;
        }

        if (mSurfaceView == null) {
            return;
        }

        // The base size is captured only while the current scale is 1, so zoom steps do not
        // compound. For a 1920x1080 view, scaling to 1.5 gives 2880x1620. Scaling next to 2 still
        // uses the 1920x1080 base and gives 3840x2160.
        if (Utils.compareTo(mScale, 1) == 0) {
            mOriginWidth = mSurfaceView.getWidth();
            mOriginHeight = mSurfaceView.getHeight();
        }
        mScale = scale;
        ViewGroup.LayoutParams wLayoutParams = mSurfaceView.getLayoutParams();
        wLayoutParams.width = (int) (mOriginWidth * scale);
        wLayoutParams.height = (int) (mOriginHeight * scale);

        // Centers the scaled view on the screen. With a screen 1920 wide and a view 2880 wide, x
        // is (1920-2880)/2 = -480.
        mSurfaceView.setX((Utils.SCREEN_WIDTH - wLayoutParams.width) / 2);
        mSurfaceView.setY((Utils.SCREEN_HEIGHT - wLayoutParams.height) / 2);
        mSurfaceView.setLayoutParams(wLayoutParams);
    }

    DecoderGLSurface mDecoderGLSurface;

    /**
     * 释放资源
     */
    @Override
    public void stop() {
        if (mDecoderGLSurface != null) {
            mDecoderGLSurface.release();
        }

        snapStop();
    }

    /**
     * Sends snapshot code 1 to the session listener, except during ad playback.
     */
    public void snapReady() {
        if (mPlayInfo.isAD) {
            return;
        }

        if (mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(1, null);
        }
    }

    /**
     * Returns -1 unless capture type 2 was chosen. mCaptureType stays 0 before createSurface and
     * on the non-GL path, so those cases also return -1.
     */
    public int snapShot() {
        if (mCaptureType != 2) {
            return -1;
        }

        if (mSnapShotTask != null) {
            return mSnapShotTask.snapShot();
        }

        return -1;
    }

    /**
     * Sends snapshot code 2 unless there is no play info or the content is an ad.
     */
    public void snapStop() {
        if (mPlayInfo == null) {
            return;
        }

        if (mPlayInfo.isAD) {
            return;
        }

        if (mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams parameter) {
        mSurfaceView.setLayoutParams(parameter);
    }

    @Override
    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }

    @Override
    public int getCurrentSurfaceType() {
        // Always reports type 1 for this implementation.
        return 1;
    }
}
