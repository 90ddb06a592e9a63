/*
 * A TextureView that measures itself exactly to the width and height of its last layout params
 * when both are positive, and otherwise measures as usual. setLayoutParams records that size and
 * reports it to an optional listener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

public class ClipTextureView extends TextureView {

    private int mWidth;
    private int mHeight;

    public ClipTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT and WRAP_CONTENT are negative and a fresh view holds 0, so these fall back
        // to normal measuring.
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

        // The listener runs after the params are applied and receives the raw values, negative
        // ones included.
        if (mListener != null) {
            mListener.onLayoutChanged(mWidth, mHeight);
        }
    }

    public interface OnLayoutChangedListener {
        void onLayoutChanged(int width, int height);
    }

    private OnLayoutChangedListener mListener;

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        mListener = listener;
    }
}
