/*
 * Draws its text as a right-to-left marquee by redrawing itself: init captures the paint, text and
 * widths and sets the start position, then onDraw draws at startX - scrollOffset, advances the
 * offset by scrollSpeed and invalidates again while isScrolling is true. startScroll and
 * stopScroll toggle that loop, and saveState and restoreState carry the offset and flag through a
 * ProgressSavedState. The text and its width are read only in init, so init must run after the
 * text is set.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AutoScrollTextView extends TextView {
    private float textWidth = 0;
    private float viewWidth = 0;
    private float scrollOffset = 0;
    private float baselineY = 0; // 基线的y坐标
    private float startX = 0;
    private float wrapThreshold = 0; // 临界点
    public boolean isScrolling = false;
    private Paint paint = null;
    private String text = "";

    private float scrollSpeed = 2; // 滚动速度
    private int textColor = Color.WHITE;

    /**
     * Takes effect only at the next init, the one place where the paint color is set.
     */
    public void setColor(int color) {
        this.textColor = color;
    }

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(WindowManager windowManager) {
        paint = getPaint(); // 获得在View中最早定义的paint对象
        text = getText().toString(); // 获得View中显示的文字
        textWidth = paint.measureText(text); // 得到文字的宽度
        paint.setColor(textColor);

        // Before layout getWidth returns 0, so the display width from the WindowManager is used
        // instead; with a null manager the width stays 0.
        viewWidth = getWidth();
        SinkLog.i("TAG", "===============  viewWidth" + viewWidth);
        if (viewWidth == 0)
            if (windowManager != null)
                viewWidth = windowManager.getDefaultDisplay().getWidth();
        SinkLog.i("TAG", "===============  textLength:" + textWidth);
        SinkLog.i("TAG", "===============  viewWidth:" + viewWidth);
        // With textWidth 100 and viewWidth 500, startX is 600 and the text starts at x = 500, the
        // right edge; it is fully off the left at x = -100 when the offset reaches 700, and once
        // the offset passes 700 it resets to 100.
        scrollOffset = textWidth;
        startX = viewWidth + textWidth;
        wrapThreshold = viewWidth + 2 * textWidth;

        baselineY = getTextSize() + getPaddingTop(); // 基线
        isScrolling = true;
        invalidate(); // 触发更新UI，该方法会触发onDraw方法
    }

    public Parcelable saveState() {
        Parcelable superState = super.onSaveInstanceState();
        ProgressSavedState prog = new ProgressSavedState(superState);
        prog.step = this.scrollOffset;
        prog.isStarting = this.isScrolling;
        return prog;
    }

    public void restoreState(Parcelable state) {
        if (!(state instanceof ProgressSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ProgressSavedState prog = (ProgressSavedState) state;
        super.onRestoreInstanceState(prog.getSuperState());
        this.scrollOffset = prog.step;
        this.isScrolling = prog.isStarting;

    }

    public void setRollingSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void startScroll() {
        isScrolling = true;
        invalidate();
    }

    public void stopScroll() {
        isScrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawText(text, startX - scrollOffset, baselineY, paint); // 绘制文字
        if (isScrolling) {
            scrollOffset += scrollSpeed;
            if (scrollOffset > wrapThreshold) {
                scrollOffset = textWidth;
            }
            invalidate(); // 触发重绘，再调用ondraw()方法
        }
    }

}
