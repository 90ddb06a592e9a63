package com.hpplay.sdk.sink.business.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in its own size and colour, centred vertically on the line of the larger text
 * around it.
 */
public class CustomVerticalCenterSpan extends ReplacementSpan {
    private final int textSize;
    private final int textColor;

    public CustomVerticalCenterSpan(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) getSpanPaint(paint).measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint spanPaint = getSpanPaint(paint);
        Paint.FontMetricsInt fm = spanPaint.getFontMetricsInt();
        // baseline that puts the span's own ascent..descent in the middle of the line
        float baseline = (top + bottom) / 2f - (fm.descent + fm.ascent) / 2f;
        canvas.drawText(text, start, end, x, baseline, spanPaint);
    }

    private TextPaint getSpanPaint(Paint paint) {
        TextPaint spanPaint = new TextPaint(paint);
        spanPaint.setTextSize(textSize);
        spanPaint.setColor(textColor);
        return spanPaint;
    }
}
