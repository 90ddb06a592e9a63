/*
 * Draws a circular countdown: a full track ring, a progress arc that starts at the top, and the
 * current value with an S suffix in the centre. The arc's sweep is progress out of timeoutSeconds.
 * Both values are read from the same preference key with a default of 15, so a new view shows a
 * full ring. Callers drive it with setProgress, which stores the value and asks for a redraw.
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
    private final String tag;
    /**
     * Denominator for the arc sweep. It is a float so that progress / timeoutSeconds is not
     * integer division.
     */
    float timeoutSeconds;
    int progress;
    float strokeWidth;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private float textHeight;

    public CountdownView(Context context) {
        super(context);
        this.tag = "PT_CountdownView";
        this.timeoutSeconds = Preference.getInstance().getInt("harass_time_out", 15);
        this.progress = Preference.getInstance().getInt("harass_time_out", 15);
        this.strokeWidth = Utils.getRelativeWidth(6);
        this.trackPaint = new Paint();
        this.progressPaint = new Paint();
        this.textPaint = new Paint();
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setColor(Color.parseColor("#F0F2F5"));
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setColor(Color.parseColor("#1A7AFF"));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.parseColor("#000000"));
        this.textPaint.setTextSize(Utils.getRelativeWidth(32));
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Full text height from the font metrics. onDraw puts the baseline a quarter of this below
        // the centre, which sits the digits about midway.
        this.textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public void setProgress(int i) {
        SinkLog.i("PT_CountdownView", "setProgress,value: " + i);
        this.progress = i;
        invalidate();
    }

    @Override
    // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = ((float) getWidth()) / 2.0f;
        float height = ((float) getHeight()) / 2.0f;
        // The radius is half the width minus one stroke width, which keeps the stroke inside the
        // view. For example, width 200 and stroke 6 give radius 94 and an oval from 6 to 194. Only
        // the width sets the radius, so in a view taller than it is wide the circle stays centred
        // vertically.
        float width2 = (((float) getWidth()) / 2.0f) - this.strokeWidth;
        RectF rectF = new RectF();
        rectF.left = width - width2;
        rectF.top = height - width2;
        rectF.right = rectF.left + (width2 * 2.0f);
        rectF.bottom = rectF.top + (width2 * 2.0f);
        canvas.drawArc(rectF, 0.0f, 360.0f, false, this.trackPaint);
        // With a negative progress only the empty track is drawn, with no arc and no label.
        if (this.progress >= 0) {
            RectF rectF2 = new RectF();
            rectF2.left = width - width2;
            rectF2.top = height - width2;
            rectF2.right = rectF2.left + (width2 * 2.0f);
            rectF2.bottom = rectF2.top + (width2 * 2.0f);
            // The sweep starts at -90 degrees, the top, and runs clockwise. For example, progress
            // 5 of 15 gives 5 / 15 * 360 = 120 degrees.
            canvas.drawArc(rectF2, -90.0f, ((((float) this.progress) / this.timeoutSeconds) * 360.0f), false, this.progressPaint);
            String str = this.progress + "S";
            // x is the centre minus half the measured text width, which centres the label
            // horizontally.
            canvas.drawText(str, width - (this.textPaint.measureText(str, 0, str.length()) / 2.0f), (this.textHeight / 4.0f) + height, this.textPaint);
        }
    }
}
