/*
 * Puts a DynamicSurfaceView, which holds a SurfaceView, a TextureView and a cached ImageView,
 * behind the SurfaceHolderWrapper interface so the player can switch the surface it draws to. The
 * constructor attaches DynamicSurfaceCallback before calling init(). Every method except release
 * delegates to that view.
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

/**
 * 动态切换surface管理
 */
public class DynamicSurfaceRender extends SurfaceHolderWrapper {
    private static final String TAG = "LBDynamicSurfaceView";
    private Context context;
    private OutParameters outParameters;
    private DynamicSurfaceView dynamicSurfaceView;

    public DynamicSurfaceRender(Context context, OutParameters outParameters) {
        super(context, outParameters);
        this.context = context;
        this.outParameters = outParameters;
        dynamicSurfaceView = new DynamicSurfaceView(context);
        dynamicSurfaceView.setSurfaceListener(new DynamicSurfaceCallback(this));
        dynamicSurfaceView.init();
    }

    /**
     * Returns null when there is no view, otherwise whatever changeSurface gives for the requested
     * type.
     */
    public Surface switchSurface(int type) {
       return dynamicSurfaceView == null ? null : dynamicSurfaceView.changeSurface(type);
    }

    @Override
    public View[] getViews() {
        // All three views are returned, in the order surface view, cached image, texture view.
        return new View[]{dynamicSurfaceView.getSurfaceView(), dynamicSurfaceView.getCacheImgView(), dynamicSurfaceView.getTextureView()};
    }

    public TextureView getTextureView() {
        return dynamicSurfaceView.getTextureView();
    }
    public SurfaceView getSurfaceView() {
        return dynamicSurfaceView.getSurfaceView();
    }
    public ImageView getCacheImgView() {
        return dynamicSurfaceView.getCacheImgView();
    }

    @Override
    public Surface getSurface(int type) {
        // The type argument is ignored; the result is whatever getSurface on the view returns.
        return dynamicSurfaceView == null ? null : dynamicSurfaceView.getSurface();
    }

    @Override
    public boolean isCreated() {
        return dynamicSurfaceView == null ? false : dynamicSurfaceView.isCreated();
    }

    @Override
    public void setScale(double scale) {
        // The scale is narrowed to float before it reaches the view.
        dynamicSurfaceView.scale((float) scale);
    }

    @Override
    public int getSurfaceType() {
        return dynamicSurfaceView.getSurfaceType();
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        dynamicSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing, so the DynamicSurfaceView is not released through this call.
     */
    @Override
    public void release() {

    }

    public boolean showDynamicView() {
        return dynamicSurfaceView == null ? false : dynamicSurfaceView.showDynamicSurfaceView();
    }

}
