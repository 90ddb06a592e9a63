/*
 * Turns caliper position changes into a scale bubble. Progress p becomes 1 + 0.2p, formatted with
 * one decimal, so 3 gives "1.6X". That text goes to showScaleTipAt with the reported y. Nothing is
 * shown while the first portrait tip is active.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.text.TextUtils;

import com.hpplay.sdk.sink.util.SinkLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class ScaleTipProgressListener implements CaliperView.ProgressPositionListener {
    final ScaleTipView tipView;

    ScaleTipProgressListener(ScaleTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public void OnProgressPositionChanged(int x, int y) {
        SinkLog.i("ScaleTipView", "OnProgressPositionChanged, isFirstPortraitShowTip:" + tipView.firstPortraitTip);
        if (!tipView.firstPortraitTip) {
            // The first change after the tip ends swaps the bubble away from the tip background,
            // once; later calls see bg1 and skip this.
            if (TextUtils.equals(tipView.bubbleBgName, "hisense_bubble_bg2")) {
                tipView.resetBubbleBackground();
            }
            int progress = tipView.caliperView.getProgress();
            // Negative progress shows no bubble.
            if (progress >= 0) {
                SinkLog.i("ScaleTipView", "OnProgressPositionChanged,progress:" + progress);
                double scale = tipView.zoomScaleFor(progress);
                NumberFormat numberFormat = new DecimalFormat("0.0");
                String tip = numberFormat.format(scale) + "X";
                tipView.showScaleTipAt(tip, x, y);
            }
        }
    }
}
