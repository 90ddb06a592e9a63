/*
 * Positions the zoom-scale bubble for a caliper position; showScaleTipAt posts it to run 50 ms
 * later. X places the bubble's right edge 60 relative units left of the anchor view. Y centres the
 * bubble on the caliper's Y plus the given position.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.view.View;

import com.hpplay.sdk.sink.util.Utils;

class ScaleTextTask implements Runnable {
    final ScaleTipView tipView;

    final String text;
    final int position;

    ScaleTextTask(ScaleTipView tipView, String text, int position) {
        this.tipView = tipView;
        this.text = text;
        this.position = position;
    }

    @Override
    public void run() {
        tipView.scaleText.setVisibility(View.VISIBLE);
        tipView.scaleText.setText(text);
        int[] size = tipView.measureTipSize(tipView.scaleText);
        tipView.scaleText.setX(tipView.anchorView.getX() - size[0] - Utils.getRelativeWidth(60));
        double tipY;
        // Before its first layout the bubble's height is 0, so a fixed 54-unit half height is used
        // instead.
        if (tipView.scaleText.getHeight() == 0) {
            tipY = tipView.caliperView.getY() + position - Utils.getRelativeWidth(54);
        } else
            tipY = tipView.caliperView.getY() + position - tipView.scaleText.getHeight() / 2;
        tipView.scaleText.setY((float) tipY);
    }
}
