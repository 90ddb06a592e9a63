/*
 * Records the size of each non-null image set on an ImageView and reports it to an optional
 * OnSizeChangeListener. A null image leaves the stored size unchanged and calls no listener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SizeImageView extends ImageView {
    private final String TAG = "SizeImageView";
    private OnSizeChangeListener listener;
    private int bitmapWidth;
    private int bitmapHeight;

    public SizeImageView(Context context) {
        super(context);
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // Reads the drawable's bounds after the superclass call, not its intrinsic size, so
            // the reported size is whatever bounds it has at that moment.
            bitmapWidth = drawable.getBounds().width();
            bitmapHeight = drawable.getBounds().height();
            SinkLog.i(TAG, "setImageDrawable " + bitmapWidth + "/" + bitmapHeight + " " + SizeImageView.this);
            if (listener != null) {
                listener.onSizeChanged(bitmapWidth, bitmapHeight);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            // Bitmaps report their pixel dimensions directly.
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            SinkLog.i(TAG, "setImageBitmap " + bitmapWidth + "/" + bitmapHeight + " " + SizeImageView.this);
            if (listener != null) {
                listener.onSizeChanged(bitmapWidth, bitmapHeight);
            }
        }
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * Registering does not report the current size; the listener hears only later image changes.
     */
    public void setOnSizeChangedListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }
}
