/*
 * SurfaceView whose measured size is exactly the width and height of its last layout params when
 * both are positive, ignoring the parent's specs. Otherwise it measures normally.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class ClipSurfaceView extends SurfaceView {

    private static final String TAG = "ClipSurfaceView";
    private int mWidth;
    private int mHeight;

    public ClipSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0x0 params, as set by DynamicSurfaceView for type 2, fail this test and use normal
        // measuring.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
    }
}
