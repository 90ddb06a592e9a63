/*
 * Draws its drawable clipped to a circle or a rounded rectangle. Each onDraw renders the drawable
 * into an offscreen view-sized bitmap. It then paints a cached black mask shape over that bitmap
 * with DST_IN and copies the result onto the view canvas. getBitmap builds the mask from the
 * current type, padding and radius. The mask is kept until invalidate() recycles it, so setter
 * changes appear only after an invalidate.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VodRoundImageView extends ImageView {
    // 圆形
    public static final int TYPE_CIRCLE = 0;
    // 圆角
    public static final int TYPE_ROUND = 1;
    private static final String TAG = "RoundImageView2";
    /**
     * DST_IN keeps the already drawn image only where the mask is opaque, scaling its alpha by the
     * mask's alpha, so transparent mask areas erase the image.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private int mBorderRadius;
    private Bitmap mMaskBitmap;
    private Bitmap mEntranceBitmap;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Defaults to 0, TYPE_CIRCLE; any value other than TYPE_ROUND gives a circle in getBitmap.
     */
    private int type;
    private int fPadding;
    /**
     * Set only by the one-argument constructor; views inflated through the two-argument
     * constructor keep null, so onDraw installs no draw filter.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter = null;

    public VodRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public VodRoundImageView(Context context) {
        this(context, null);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.paintFlagsDrawFilter = paintFlagsDrawFilter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void invalidate() {
        // Dropping the mask here makes the next onDraw rebuild it, which is how new size, type,
        // padding or radius values take effect.
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mWidth = getWidth();
        mHeight = getHeight();

        // Skips drawing while the view has no size, since Bitmap.createBitmap rejects a zero width
        // or height.
        if (mWidth >= 1 && mHeight >= 1) {
            mEntranceBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas drawCanvas = new Canvas(mEntranceBitmap);
            canvas.setDrawFilter(paintFlagsDrawFilter);
            drawable.setBounds(0, 0, mWidth, mHeight);
            drawable.draw(drawCanvas);
            if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
                mMaskBitmap = getBitmap();
            }

            mPaint.reset();
            mPaint.setFilterBitmap(false);
            mPaint.setXfermode(mXfermode);
            mPaint.setAntiAlias(true);
            // The mask is applied to the offscreen copy, not the view canvas, so whatever is
            // already on the view canvas is not erased by DST_IN.
            drawCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
            // 绘制图像
            mPaint.setXfermode(null);
            if (mEntranceBitmap != null) {
                mPaint.setXfermode(null);
                canvas.drawBitmap(mEntranceBitmap, 0, 0, mPaint);
            }
        }
    }

    /**
     * Only the alpha of this bitmap matters for DST_IN: transparent everywhere except the filled
     * shape. It reads mWidth and mHeight as onDraw set them, so those must be positive before it
     * is called.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        if (type == TYPE_ROUND) {
            // With fPadding 4 on a 100 x 60 view the rectangle spans (4, 4) to (96, 56), corners
            // rounded by mBorderRadius on both axes.
            canvas.drawRoundRect(new RectF(0 + fPadding, 0 + fPadding,
                            mWidth - fPadding, mHeight - fPadding),
                    mBorderRadius, mBorderRadius, paint);
        } else {
            // The centre uses the width for both coordinates; for a 100-wide view with fPadding 5
            // the circle sits at (50, 50) with radius 45.
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - fPadding, paint);
        }
        return bitmap;
    }

    public void setFPadding(int fPadding) {
        this.fPadding = fPadding;
    }

    public void setBorderRadius(int borderRadius) {
        mBorderRadius = borderRadius;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
