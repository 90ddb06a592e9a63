/*
 * ImageView whose measured size is exactly the width and height of its last layout params when
 * both are positive, ignoring image and parent specs. Otherwise it measures normally.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ClipImageView extends ImageView {

    private static final String TAG = "ClipImageView";
    private int mWidth;
    private int mHeight;

    public ClipImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, params of 1280x720 measure as 1280x720 whatever the parent allows;
        // MATCH_PARENT falls through.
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
