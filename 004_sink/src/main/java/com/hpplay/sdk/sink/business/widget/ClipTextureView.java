/*
 * TextureView that measures itself at exactly the width and height of its last layout params when
 * both are positive, ignoring the parent's measure specs. It reports each new size to the
 * registered OnLayoutChangedListener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

public class ClipTextureView extends TextureView {

    private int mWidth;
    private int mHeight;
    private OnLayoutChangedListener mListener;

    public ClipTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT and WRAP_CONTENT are negative, and 0 is not positive, so these sizes fall
        // back to normal measuring.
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
        // The listener runs after the parameters are applied and receives the raw values, which
        // may be negative constants.
        if (mListener != null) {
            mListener.onLayoutChanged(mWidth, mHeight);
        }
    }

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        this.mListener = listener;
    }
}
