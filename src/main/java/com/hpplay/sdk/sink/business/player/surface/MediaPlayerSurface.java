/*
 * Provides a SurfaceView-backed output for the player, optionally routed through a
 * DecoderGLSurface. SurfaceHolderCallback stores holder and created and notifies stateListener and
 * the animation. The first getSurface call then picks the output, which is cached from then on.
 * The decoding flag set there decides whether later setSize and setScale calls go to glSurface or
 * resize the SurfaceView itself. Snapshot start and end are announced to the snapshot listener
 * except for ad sessions.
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
import com.hpplay.sdk.sink.business.player.ScreenCapturer;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.player.CaptureCallback;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MediaPlayerSurface extends SurfaceHolderWrapper implements SurfaceStateHost {
    private static final String TAG = "LBSurfaceView";
    private Context context;
    OutParameters outParameters;
    private SurfaceView surfaceView;
    SurfaceHolder holder;
    private DecoderGLSurface glSurface;
    private ISnapShotListener snapShotListener;
    ScreenCapturer frameRenderer;
    SurfaceCallbackAdapter stateListener;
    HisenseAnimation animation;
    boolean created = false;
    int surfaceType = 0;
    private Surface surface;
    private int decodeMode;
    private boolean decoding = false;


    public MediaPlayerSurface(Context context, OutParameters param) {
        super(context, param);
        // surfaceType is read from the app preference; SurfaceHolderCallback checks it for 2 when
        // the surface is destroyed.
        surfaceType = Preference.getInstanceFromApp().getMode();
        this.context = context;
        outParameters = param;
        // Display mode 5 uses a ClipSurfaceView instead of a plain SurfaceView.
        if (SinkPreferences.getDisplayMode() == 5) {
            surfaceView = new ClipSurfaceView(context);
        } else {
            surfaceView = new SurfaceView(context);
        }
        surfaceView.setZOrderMediaOverlay(true);
        // surfaceCallback is a field initializer, so it is already set when this runs even though
        // it is declared below.
        surfaceView.getHolder().addCallback(surfaceCallback);
        glSurface = new DecoderGLSurface();
        snapShotListener = SessionManager.getInstance().snapShotListener;
        frameRenderer = new ScreenCapturer();
        frameRenderer.setSurface(glSurface);
    }

    public void setAnimation(HisenseAnimation animation) {
        this.animation = animation;
    }

    public boolean isDecoding() {
        return decoding;
    }

    /**
     * Only acts while decoding: the video size is stored and passed to glSurface together with the
     * view's current size.
     */
    public void setSize(int width, int height) {
        if (decoding && glSurface != null) {
            this.width = width;
            this.height = height;
            glSurface.setSize(width, height, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolderCallback(this);

    private CaptureCallback frameCallback = new FrameCaptureCallback(this);

    /**
     * holder must already be set by surfaceCreated, since the first step reads its surface.
     */
    private void initSurface(int castType) {
        Surface surface = holder.getSurface();
        if (PlayerSelector.isDecoderGLSurface(context, castType, outParameters.protocol)) {
            // Decode mode 1 is chosen only when a frame callback is registered, the preferred
            // frame type is 1001 and castType is 2; in that case captured frames flow to
            // FrameCaptureCallback. Every other case uses mode 2.
            if (SessionManager.getInstance().frameCallback != null
                    && SinkPreferences.getVideoFrameType() == 1001 && outParameters.castType == 2) {
                decodeMode = 1;
                glSurface.setCaptureCallback(frameCallback);
            } else {
                decodeMode = 2;
            }
            decoding = true;
            Surface s = glSurface.start(context, surface, decodeMode, 0, 0, 1, false);
            // If the GL path returns no surface, the holder's own surface is used instead.
            if (s != null) {
                SinkLog.i(TAG, "player use DecoderGLSurface");
                this.surface = s;
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                this.surface = holder.getSurface();
            }
        } else {
            decoding = false;
            SinkLog.i(TAG, "player use SurfaceView");
            this.surface = holder.getSurface();
        }
    }

    @Override
    public View[] getViews() {
        return new View[]{surfaceView};
    }

    @Override
    public Surface getSurface(int castType) {
        // The surface is built once, so castType only matters on the first call.
        if (surface == null) {
            initSurface(castType);
        }
        return surface;
    }


    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    private double scale = 1.0;
    private int baseWidth = 0;
    private int baseHeight = 0;
    int width = 0;
    int height = 0;

    @Override
    public void setScale(double scale) {
        // While decoding, scaling is left to glSurface. Otherwise the base size is taken only
        // while the current scale is 1.0, so each scale applies to the original size. A 1920x1080
        // view at 0.5 becomes 960x540, centred at x (sScreenWidth - 960) / 2, and a following 0.8
        // gives 1536x864, not 768x432.
        if (decoding && glSurface != null) {
            glSurface.setScale((float) scale);
        } else if (surfaceView != null) {
            if (SinkUtils.compareDouble(this.scale, 1.0) == 0) {
                baseWidth = surfaceView.getWidth();
                baseHeight = surfaceView.getHeight();
            }
            this.scale = scale;
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = (int) (baseWidth * scale);
            lp.height = (int) (baseHeight * scale);
            surfaceView.setX((SinkUtils.sScreenWidth - lp.width) / 2);
            surfaceView.setY((SinkUtils.sScreenHeight - lp.height) / 2);
            surfaceView.setLayoutParams(lp);
        }
    }

    @Override
    public void release() {
        if (glSurface != null) {
            glSurface.release();
        }
        snapShotEnd();
    }

    public void snapShotStart() {
        if (!outParameters.isAD) {
            if (snapShotListener != null) {
                snapShotListener.onSnapShot(1, null);
            }
        }
    }

    public int getFps() {
        // Only in decode mode 2 does this return frameRenderer.takeSnapShot(); every other case
        // returns -1.
        if (decodeMode == 2 && frameRenderer != null) {
            return frameRenderer.takeSnapShot();
        } else {
            return -1;
        }
    }

    public void snapShotEnd() {
        // Unlike snapShotStart, this accepts a null outParameters; code 2 is sent unless the
        // session is an ad.
        if (outParameters != null) {
            if (!outParameters.isAD) {
                if (snapShotListener != null) {
                    snapShotListener.onSnapShot(2, null);
                }
            }
        }
    }

    @Override
    public int getSurfaceType() {
        return 1;
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        surfaceView.setLayoutParams(layoutParams);

    }

    @Override
    public void setSurfaceListener(SurfaceCallbackAdapter callback) {
        // Overrides the base setter; the listener is kept in stateListener, which
        // SurfaceHolderCallback notifies.
        this.stateListener = callback;
    }

}
