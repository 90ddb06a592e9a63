/*
 * Draws an ImageView's drawable clipped to a rounded rectangle or a circle. Each onDraw renders
 * the drawable into a new offscreen bitmap of the view's size. It then blends a black mask bitmap
 * over it with DST_IN, so only pixels under the mask remain, and draws the result onto the view
 * canvas. getBitmap builds the mask from type, fPadding and mBorderRadius, and the mask is kept
 * until invalidate recycles it or the view size changes. The setters only store values, so a new
 * shape appears once the mask is rebuilt.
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
    private static final String TAG = "RoundImageView2";
    
    public static final int TYPE_CIRCLE = 0;

    public static final int TYPE_ROUND = 1;

    /**
     * With DST_IN the drawn image keeps its pixels only where the mask is opaque, with alpha
     * scaled by the mask's alpha.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Paint mPaint;
    private Bitmap mEntranceBitmap;  // 加工完成的bitmap

    private int mWidth;
    private int mHeight;
    private Bitmap mMaskBitmap;

    /**
     * Defaults to 0, which is TYPE_CIRCLE; any value other than TYPE_ROUND draws a circle.
     */
    private int type;
    // 内边的圆角
    private int mBorderRadius;// 半径
    private int fPadding;

    /**
     * Created only in the single-argument constructor; with the attribute constructor it stays
     * null.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter = null;

    public VodRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public VodRoundImageView(Context context) {
        this(context, null);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

  

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Dropping the mask here makes the next onDraw rebuild it, which lets changed type, padding or
     * radius take effect.
     */
    @Override
    public void invalidate() {
        if(null != mMaskBitmap) {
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
        if (mWidth < 1 || mHeight < 1) {
            return;
        }
        // A new full-size bitmap is allocated on every draw and receives the unclipped drawable
        // before masking.
        mEntranceBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mEntranceBitmap);  // 画加载完的bitmap的画布
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // 画加载完的bitmap的画布
        drawable.setBounds(0, 0, mWidth, mHeight);
        drawable.draw(mCanvas);
        if (mMaskBitmap == null || mMaskBitmap.isRecycled()
                || mMaskBitmap.getWidth() != mWidth || mMaskBitmap.getHeight() != mHeight) {
            // The mask is built with the mWidth and mHeight from this draw; it is rebuilt only
            // after invalidate(), if it has been recycled, or if the view size has changed.
            mMaskBitmap = getBitmap();
        }

        // reset clears the anti-alias flag set in the constructor, so it is set again below.
        mPaint.reset();
        mPaint.setFilterBitmap(false);
        mPaint.setXfermode(mXfermode);
        mPaint.setAntiAlias(true);
        // 用遮罩裁剪出形状
        mCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
        // 清除上一次的设置
        mPaint.setXfermode(null);
        if (mEntranceBitmap != null) {
            mPaint.setXfermode(null);
            canvas.drawBitmap(mEntranceBitmap, 0, 0, mPaint);
        }
    }

    /**
     * Uses the mWidth and mHeight last recorded by onDraw. In round mode, a 200×100 view with
     * fPadding 4 gives the rectangle (4,4)-(196,96) with corners of radius mBorderRadius.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 画出需要被显示的bitmap的形状
		mPaint.setColor(Color.BLACK);//画面的颜色为黑色
        mPaint.setAntiAlias(true);
        if (type == TYPE_ROUND) {
            // 圆角矩形
            RectF rectF = new RectF(fPadding + 0, fPadding + 0, mWidth - fPadding, mHeight - fPadding);
            canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, mPaint);
        } else {
            // The circle is centred at (mWidth/2, mWidth/2). For example, a width of 100 and
            // fPadding 4 give centre (50,50) and radius 46.
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - fPadding, mPaint);
        }
        return bitmap;
    }


    public void setFPadding(int p) {
        fPadding = p;
    }

    public void setBorderRadius(int borderRadius) {
        this.mBorderRadius = borderRadius;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
