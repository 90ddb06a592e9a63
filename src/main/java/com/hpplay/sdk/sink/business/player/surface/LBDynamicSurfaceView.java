/*
 * Adapts a DynamicSurfaceView widget to AbsSurfaceView. The widget owns a SurfaceView, a
 * TextureView and a cache ImageView, and nearly every call here forwards to it. The constructor
 * bridges the widget's surface events to the listener inherited from AbsSurfaceView before calling
 * init(). That field is read each time an event fires, so a listener set after construction still
 * gets the events.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.widget.DynamicSurfaceView;
import com.hpplay.sdk.sink.protocol.OutParameters;

public class LBDynamicSurfaceView extends AbsSurfaceView {
    private static final String TAG = "LBDynamicSurfaceView";
    private Context mContext;
    private OutParameters mPlayInfo;

    private DynamicSurfaceView mSurfaceView;

    public LBDynamicSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        this.mContext = context;
        this.mPlayInfo = playInfo;
        mSurfaceView = new DynamicSurfaceView(context);
        // Events carry the widget's own surfaceView argument, not this wrapper, unlike
        // LBSurfaceView, which passes itself.
        mSurfaceView.setSurfaceListener(new ISurfaceListener() {
            @Override
            public void surfaceCreated(ISurfaceView surfaceView) {
                if (listener != null) {
                    listener.surfaceCreated(surfaceView);
                }
            }

            @Override
            public void surfaceDestroyed(ISurfaceView surfaceView) {
                if (listener != null) {
                    listener.surfaceDestroyed(surfaceView);
                }
            }
        });
        mSurfaceView.init();
    }

    /**
     * Asks the widget to switch to the given surface type and returns its new Surface, or null
     * when there is no widget.
     */
    public Surface changeSurface(int type) {
        if (mSurfaceView == null) {
            return null;
        }
        return mSurfaceView.changeSurface(type);
    }

    @Override
    public View[] getView() {
        // All three widget views are returned in the order surface, cache image, texture, so the
        // caller adds every one of them to its layout.
        return new View[]{mSurfaceView.getSurfaceView(), mSurfaceView.getCacheImgView(),mSurfaceView.getTextureView()};
    }

    public TextureView getTextureView() {
        return mSurfaceView.getTextureView();
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView.getSurfaceView();
    }

    public ImageView getCacheView() {
        return mSurfaceView.getCacheImgView();
    }

    @Override
    public Surface getSurface(int type) {
        if (mSurfaceView == null) {
            return null;
        }
        return mSurfaceView.getSurface();
    }

    @Override
    public boolean isCreated() {
        if (mSurfaceView == null) {
            return false;
        }
        return mSurfaceView.isCreated();
    }

    @Override
    public void scale(double scale) {
        mSurfaceView.scale((float) scale);
    }

    @Override
    public void stop() {
    }

    @Override
    public int getCurrentSurfaceType() {
        // The type comes from the widget instead of being fixed, as it is in the other wrappers.
        return mSurfaceView.getSurfaceType();
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams params) {
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * Returns false when there is no widget. Otherwise the widget's own answer is passed through.
     */
    public boolean showDynamicSurfaceView(){
        if(mSurfaceView != null){
            return mSurfaceView.showDynamicSurfaceView();
        } else {
            return false;
        }
    }
}
