/*
 * Draws a circular countdown: a full light ring, then a blue arc sweeping clockwise from the top
 * in proportion to progress over max, with the value as text such as "5S" in the centre. Both
 * values start from the "harass_time_out" preference, default 15, and setProgress redraws with a
 * new value.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class CountdownView extends View {
    private final String TAG = "PT_CountdownView";
    /**
     * Read once at construction, and kept as float so progress / max divides without integer
     * truncation.
     */
    float max = (float) Preference.getInstance().getInt("harass_time_out", 15);
    int progress = Preference.getInstance().getInt("harass_time_out", 15);
    float strokeWidth = Utils.getRelativeWidth(6);
    private Paint mRingPaint;
    private Paint mRingPaintBg;
    private Paint mTextPaint;
    private float mTxtHeight;

    public CountdownView(Context context) {
        super(context);
        mRingPaintBg = new Paint();
        mRingPaint = new Paint();
        mTextPaint = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(Color.parseColor("#F0F2F5"));
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(strokeWidth);

        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(Color.parseColor("#1A7AFF"));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(strokeWidth);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.parseColor("#000000"));
        mTextPaint.setTextSize(Utils.getRelativeWidth(32));

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Full text height, since ascent is negative; onDraw lowers the baseline by a quarter of
        // it to roughly centre the text.
        mTxtHeight = (float) Math.ceil(fm.descent - fm.ascent);
    }

    public void setProgress(int value) {
        SinkLog.i(TAG, "setProgress,value: " + value);
        progress = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        // The radius comes from width alone, inset by strokeWidth; for width 100 and stroke 6 the
        // ring spans 6 to 94.
        float radius = getWidth() / 2.0F - strokeWidth;

        RectF oval = new RectF();
        oval.left = centerX - radius;
        oval.top = centerY - radius;
        oval.right = centerX + radius;
        oval.bottom = centerY + radius;
        canvas.drawArc(oval, 0, 360, false, mRingPaintBg);

        // A negative progress draws only the background ring, with no arc or text.
        if (progress >= 0) {
            RectF oval2 = new RectF();
            oval2.left = centerX - radius;
            oval2.top = centerY - radius;
            oval2.right = centerX + radius;
            oval2.bottom = centerY + radius;
            // Example: max 15 and progress 5 give a ratio of 0.333, which makes a 120 degree sweep
            // from -90, the top.
            float ratio = progress / max;
            canvas.drawArc(oval2, -90, 360 * ratio, false, mRingPaint);

            String txt = progress + "S";
            float textW = mTextPaint.measureText(txt, 0, txt.length());
            canvas.drawText(txt, centerX - textW / 2, centerY + mTxtHeight / 4, mTextPaint);
        }
    }
}
