/*
 * Wraps a SurfaceView as the player's video output and can route decoding through a
 * DecoderGLSurface that draws onto the view's own surface. The holder callback tracks whether the
 * surface exists, tells the registered listener, and attaches or detaches the GL surface.
 * getSurface chooses once between the GL input surface and the plain holder surface, so it needs
 * surfaceCreated to have run first. Scaling goes through the GL surface when that path is active,
 * and otherwise resizes and centres the view. Snapshots go through a SnapShotTask bound to the
 * same DecoderGLSurface, and their status is reported to the session's snapshot listener.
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
import com.hpplay.sdk.sink.player.CaptureFrameListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.PlayerTypeSelector;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * mSurface is cached by getSurface and is not cleared in surfaceDestroyed, so every later call
 * returns the surface chosen the first time.
 */
public class LBSurfaceView extends AbsSurfaceView implements ISurfaceView {
    private static final String TAG = "LBSurfaceView";
    SurfaceHolder mSurfaceHolder;
    boolean isCreated = false;
    private Surface mSurface;
    private ISnapShotListener mSnapShotListener;

    SnapShotTask mSnapShotTask;

    private int mCaptureType;
    OutParameters mPlayInfo;
    DecoderGLSurface mDecoderGLSurface;

    HisenseAnimation mHisenseAnimation;

    int mRotateType = 0;
    ISurfaceListener mListener;
    boolean isDecoderGLSurface = false;
    private double mScale = 1;
    private int mOriginWidth = 0;
    private int mOriginHeight = 0;
    int mVideoWidth = 0;
    int mVideoHeight = 0;

    /**
     * Holder callback that keeps isCreated, mSurfaceHolder and the GL surface attachment in step
     * with the real surface lifecycle.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            SinkLog.i(TAG, "surfaceChanged " + width + "/" + height);
            // Applies the last known video size again against the view's new size. This does
            // nothing until createSurface has turned on the GL path.
            setGLRenderSize(mVideoWidth, mVideoHeight);
            mSnapShotTask.setSize(width, height);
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
                mHisenseAnimation.initSurface();
            }
            // On the first creation isDecoderGLSurface is still false, so the GL surface is only
            // re-attached when the surface is recreated after the GL path was chosen.
            if (mDecoderGLSurface != null && isDecoderGLSurface) {
                mDecoderGLSurface.addSurface(mSurfaceHolder.getSurface(), mDecoderGLSurface.getSessionId());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            if (mRotateType == 2) {
                holder.setType(0);
            }
            mSurfaceHolder = null;
            isCreated = false;
            // The GL output is detached before the listener is notified, so the listener never
            // sees a GL surface still bound to a dead holder surface.
            if (mDecoderGLSurface != null && isDecoderGLSurface) {
                mDecoderGLSurface.removeSurface(mDecoderGLSurface.getSessionId());
            }
            if (mListener != null) {
                mListener.surfaceDestroyed(LBSurfaceView.this);
            }
        }

    };

    private SurfaceView mSurfaceView;
    private Context mContext;

    public LBSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        mRotateType = Preference.getInstance().getRotatePlan();
        mContext = context;
        mPlayInfo = playInfo;
        // With display mode 5 a ClipSurfaceView is used. Every other mode gets a plain
        // SurfaceView.
        if (PreferenceStore.getDisplayMode() == 5) {
            mSurfaceView = new ClipSurfaceView(context);
        } else {
            mSurfaceView = new SurfaceView(context);
        }
        // Media-overlay Z order places this surface above other SurfaceViews in the window while
        // keeping it behind the window's normal views.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        mDecoderGLSurface = new DecoderGLSurface();
        // mode is a static field, so this sets the cast type for every DecoderGLSurface, not only
        // the one created here.
        DecoderGLSurface.mode = mPlayInfo.castType;
        // The snapshot listener is read once here, so a listener set on the session later is not
        // seen by this instance.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setSurface(mDecoderGLSurface);
    }


    public void setHisenseAnimation(HisenseAnimation animation) {
        mHisenseAnimation = animation;
    }

    public boolean isDecoderGLSurface() {
        return isDecoderGLSurface;
    }


    /**
     * Records the video size only while the GL path is active. It passes the view's current pixel
     * size along with it so the renderer can fit the video into the view.
     */
    public void setGLRenderSize(int width, int height) {
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mVideoWidth = width;
            mVideoHeight = height;
            mDecoderGLSurface.setSize(mDecoderGLSurface.getSessionId(), width, height, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    /**
     * Precondition: mSurfaceHolder must be non-null, so this may only run after surfaceCreated.
     * Otherwise getSurface() on it throws.
     */
    private void createSurface(int type) {
        Surface sfc = mSurfaceHolder.getSurface();
        if (PlayerTypeSelector.isDecoderGLSurface(mContext, type, mPlayInfo)) {
            // Capture type 1 streams raw frames to the session frame callback through
            // mFrameListener. Every other case uses type 2, which is the only type that snapShot
            // accepts.
            if (Session.getInstance().mFrameCallback != null && PreferenceStore.getVideoFrameType() == 1001 && mPlayInfo.castType == 2) {
                mCaptureType = 1;
                mDecoderGLSurface.setCaptureListener(mFrameListener);
            } else {
                mCaptureType = 2;
            }
            // A null result from start means the GL path could not be set up, so the holder
            // surface is used directly instead.
            Surface decoderSurface = mDecoderGLSurface.start(sfc, mCaptureType, DecoderGLSurface.getDefaultScale(), 0, false, false);
            if (decoderSurface != null) {
                isDecoderGLSurface = true;
                SinkLog.i(TAG, "player use DecoderGLSurface");
                mSurface = decoderSurface;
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
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mDecoderGLSurface.setScale((float) scale);
        } else if (mSurfaceView != null) {
            if (Utils.compareTo(mScale, 1.0) == 0) {
                mOriginWidth = mSurfaceView.getWidth();
                mOriginHeight = mSurfaceView.getHeight();
            }
            mScale = scale;
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            layoutParams.width = (int) (scale * mOriginWidth);
            layoutParams.height = (int) (scale * mOriginHeight);
            // Centres the view on the screen using integer division. For example, a 1920-wide
            // screen and a 640-wide view give x = 640.
            mSurfaceView.setX((Utils.SCREEN_WIDTH - layoutParams.width) / 2);
            mSurfaceView.setY((Utils.SCREEN_HEIGHT - layoutParams.height) / 2);
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void stop() {
        if (mDecoderGLSurface != null) {
            mDecoderGLSurface.release();
        }
        snapStop();
    }


    public void snapReady() {
        // Ad playback never reports snapshot status.
        if (!mPlayInfo.isAD && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(1, null);
        }
    }

    public int snapShot() {
        // Returns -1 unless the GL path was chosen with capture type 2. mCaptureType stays 0 until
        // createSurface runs, so calls made before then also return -1.
        if (mCaptureType == 2 && mSnapShotTask != null) {
            return mSnapShotTask.takeSnapShot();
        } else {
            return -1;
        }
    }

    public void snapStop() {
        if (mPlayInfo != null && !mPlayInfo.isAD && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public int getCurrentSurfaceType() {
        // This type is fixed. LBTextureView reports 2.
        return 1;
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams params) {
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }

    public DecoderGLSurface getDecoderGLSurface() {
        return mDecoderGLSurface;
    }

    /**
     * Passes captured frames on to the session frame callback. The sps argument is dropped, and
     * frames are ignored while no callback is set.
     */
    private CaptureFrameListener mFrameListener = new CaptureFrameListener() {
        @Override
        public void onFrameAvailable(int width, int height,int sps, byte[] buffer) {
            if (Session.getInstance().mFrameCallback != null) {
                Session.getInstance().mFrameCallback.onFrameAvailable(width, height, buffer);
            }
        }
    };

}
