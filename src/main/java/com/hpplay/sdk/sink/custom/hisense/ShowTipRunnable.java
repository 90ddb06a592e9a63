/*
 * Shows and places ScaleTipView's bubble tip when it is posted: it sets the text, measures it with
 * measureTextSize, ends the bubble 60 relative units left of the anchor, and sets its y from the
 * ruler's top plus the given offset.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.view.View;

import com.hpplay.sdk.sink.util.Utils;

class ShowTipRunnable implements Runnable {
    final String text;
    final ScaleTipView tipView;
    final int offsetY;

    ShowTipRunnable(ScaleTipView view, String tip, int lockOffset) {
        this.tipView = view;
        this.text = tip;
        this.offsetY = lockOffset;
    }

    @Override
    public void run() {
        tipView.tipText.setVisibility(View.VISIBLE);
        tipView.tipText.setText(this.text);
        int[] textSize = tipView.measureTextSize(tipView.tipText);
        tipView.tipText.setX(tipView.anchorView.getX() - textSize[0] - Utils.getRelativeWidth(60));

        // 尚未完成布局时高度为0，使用固定偏移
        double y;
        // Before layout the bubble height is 0, so a fixed 54 relative units is subtracted instead
        // of half the height; afterwards the real half height is used, e.g. ruler y 257, offset
        // 300, height 100: 257 + 300 - 50 = 507.
        if (tipView.tipText.getHeight() == 0) {
            y = tipView.caliperView.getY() + offsetY - Utils.getRelativeWidth(54);
        } else {
            y = tipView.caliperView.getY() + offsetY - tipView.tipText.getHeight() / 2;
        }
        tipView.tipText.setY((float) y);
    }
}
