/*
 * Wraps an Android SurfaceView as the player's output surface. When PlayerTypeChooser allows it, a
 * DecoderGLSurface sits between the decoder and the view so frames are drawn through GL. The
 * holder callback tracks the surface lifecycle: it records the holder and attaches the window
 * surface to the GL renderer on creation, then detaches it on destruction. getSurface needs
 * mSurfaceHolder, which is set only by surfaceCreated. Its first call picks the render path and
 * caches the result. Scaling, snapshots and frame capture each branch on whether the GL path is
 * active.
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
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.PlayerTypeChooser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class LBSurfaceView extends AbsSurfaceView implements ISurfaceView {
    private static final String TAG = "LBSurfaceView";
    private SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    ISurfaceListener mListener;
    boolean isCreated = false;
    int mRotateType = 0;
    private Surface mSurface;
    HisenseAnimation mHisenseAnimation;
    DecoderGLSurface mDecoderGLSurface;
    boolean isDecoderGLSurface = false;
    private Context mContext;
    OutParameters mPlayInfo;
    private double mScale = 1.0;
    private int mOriginWidth = 0;
    private int mOriginHeight = 0;
    private int mCaptureType;
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    SnapShotTask mSnapShotTask;
    private ISnapShotListener mSnapShotListener;

    public LBSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        mRotateType = Preference.getInstance().getRotatePlan();
        this.mContext = context;
        this.mPlayInfo = playInfo;
        // Display mode 5 uses the clipping subclass; every other mode uses a plain SurfaceView.
        if (PreferenceStore.getDisplayMode() == 5) {
            mSurfaceView = new ClipSurfaceView(context);
        } else {
            mSurfaceView = new SurfaceView(context);
        }
        // Except for pause ads, the surface goes in the media overlay layer, above other
        // SurfaceViews in the window but below the window content.
        if (!mPlayInfo.isPauseAD) {
            mSurfaceView.setZOrderMediaOverlay(true);
        }
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(mSHCallback);
        mDecoderGLSurface = new DecoderGLSurface();
        // mode is a static field, so each new view overwrites the cast type seen by every
        // DecoderGLSurface.
        DecoderGLSurface.mode = this.mPlayInfo.castType;
        // The listener is read once here, so later changes in Session are not picked up by this
        // view.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setDecoderGLSurface(mDecoderGLSurface);
    }

    public void setHisenseAnimation(HisenseAnimation animation) {
        mHisenseAnimation = animation;
    }

    public boolean isDecoderGLSurface() {
        return isDecoderGLSurface;
    }

    /**
     * Does nothing until createSurface has chosen the GL path. The stored video size is reused by
     * surfaceChanged to pass the view's new width and height to the renderer.
     */
    public void setGLRenderSize(int width, int height) {
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mVideoWidth = width;
            mVideoHeight = height;
            mDecoderGLSurface.setSize(mDecoderGLSurface.getSessionId(), width, height,
                    mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SinkLog.i(TAG, "surfaceChanged " + width + "/" + height);
            setGLRenderSize(mVideoWidth, mVideoHeight);
            // The snapshot task receives the surface size, not the video size.
            mSnapShotTask.setVideoSize(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            isCreated = true;
            if (mListener != null) {
                mListener.surfaceCreated(LBSurfaceView.this);
            }
            if (mHisenseAnimation != null) {
                mHisenseAnimation.resetSurfaceSize();
            }
            // mSurface is not cleared on destroy, so a re-created window surface is attached to
            // the existing renderer session rather than starting a new one.
            if (mDecoderGLSurface != null && isDecoderGLSurface) {
                mDecoderGLSurface.addSurface(mSurfaceHolder.getSurface(), mDecoderGLSurface.getSessionId());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            // Rotate plan 2 resets the holder type to normal when the surface goes away.
            if (mRotateType == 2) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            }
            mSurfaceHolder = null;
            isCreated = false;
            // The renderer drops the surface before the listener is told it is gone.
            if (mDecoderGLSurface != null && isDecoderGLSurface) {
                mDecoderGLSurface.removeSurface(mDecoderGLSurface.getSessionId());
            }
            if (mListener != null) {
                mListener.surfaceDestroyed(LBSurfaceView.this);
            }
        }
    };

    /**
     * Capture type 1 needs a frame callback in Session, frame type 1001 and a mirror cast; it
     * routes GL frames to mFrameListener. Type 2 is the only type that snapShot accepts. If start
     * returns null, the holder's own surface is used and the GL path stays off.
     */
    private void createSurface(int type) {
        Surface tmp = mSurfaceHolder.getSurface();
        if (PlayerTypeChooser.isDecoderGLSurface(mContext, type, mPlayInfo)) {
            if (Session.getInstance().mFrameCallback != null &&
                    PreferenceStore.getVideoFrameType() == 1001 &&
                    mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                mCaptureType = 1;
                mDecoderGLSurface.setCaptureFrameListener(mFrameListener);
            } else {
                mCaptureType = 2;
            }
            Surface surface = mDecoderGLSurface.start(tmp, mCaptureType,
                    DecoderGLSurface.getGlobalScale(), 0, false, false);
            if (surface != null) {
                isDecoderGLSurface = true;
                SinkLog.i(TAG, "player use DecoderGLSurface");
                mSurface = surface;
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
    public Surface getSurface(int type) {
        // After the first call the surface is cached, so the type argument of later calls is
        // ignored.
        if (mSurface == null) {
            createSurface(type);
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
        // On the GL path, scaling happens inside the renderer and the view keeps its size.
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mDecoderGLSurface.setScale((float) scale);
            return;
        }
        if (mSurfaceView == null) {
            return;
        }
        // The view size is sampled only while the current scale is 1.0, so factors are absolute,
        // not cumulative. For example, an origin of 1920x1080 at scale 0.5 gives 960x540, and 0.5
        // again still gives 960x540.
        if (Utils.compareTo(mScale, 1.0) == 0) {
            mOriginWidth = mSurfaceView.getWidth();
            mOriginHeight = mSurfaceView.getHeight();
        }
        mScale = scale;
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = (int) (mOriginWidth * scale);
        params.height = (int) (mOriginHeight * scale);
        // Centers the resized view. With a screen width of 1920 and a width of 960, x = (1920 -
        // 960) / 2 = 480, using integer division.
        mSurfaceView.setX((Utils.SCREEN_WIDTH - params.width) / 2);
        mSurfaceView.setY((Utils.SCREEN_HEIGHT - params.height) / 2);
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    public void stop() {
        // Releases the renderer first, then reports snapshot stop to the listener with code 2.
        if (mDecoderGLSurface != null) {
            mDecoderGLSurface.release();
        }
        snapStop();
    }

    public void snapReady() {
        // Code 1 signals readiness; nothing is sent for ad playback or when no listener was
        // present at construction.
        if (!mPlayInfo.isAD && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(1, null);
        }
    }

    public int snapShot() {
        // Returns -1 unless capture type is 2. That includes 0 before createSurface has chosen the
        // GL path, and 1 while frames are being captured.
        if (mCaptureType != 2) return -1;
        if (mSnapShotTask != null) {
            return mSnapShotTask.snapShot();
        }
        return -1;
    }

    public void snapStop() {
        if (mPlayInfo != null && !mPlayInfo.isAD && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams lp) {
        mSurfaceView.setLayoutParams(lp);
    }

    @Override
    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }

    @Override
    public int getCurrentSurfaceType() {
        return 1;
    }

    public DecoderGLSurface getDecoderGLSurface() {
        return mDecoderGLSurface;
    }

    private DecoderGLSurface.CaptureFrameListener mFrameListener = new DecoderGLSurface.CaptureFrameListener() {
        @Override
        public void onCaptureFrame(ByteBuffer buffer, int width, int height, long pts) {
            // The callback is checked again for each frame. Each frame is wrapped as YUV data of
            // type 1001 and dispatched under the play info's key.
            if (Session.getInstance().mFrameCallback != null) {
                VideoFrame frame = new VideoFrame();
                VideoFrame.YUVData data = new VideoFrame.YUVData();
                data.byteBuffer = buffer;
                data.width = width;
                data.height = height;
                data.pts = pts;
                frame.yuvData = data;
                frame.type = 1001;
                FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
            }
        }
    };
}
