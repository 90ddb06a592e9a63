/*
 * Shows the centred resize hint once layout has run, then ends first-tip mode.
 */
package com.hpplay.sdk.sink.custom.hisense;

class ShowHintTask implements Runnable {
    final ScaleTipView tipView;

    ShowHintTask(ScaleTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public void run() {
        tipView.showScaleTipText("上下键调节画面大小");
        tipView.firstPortraitTip = false;
    }
}
