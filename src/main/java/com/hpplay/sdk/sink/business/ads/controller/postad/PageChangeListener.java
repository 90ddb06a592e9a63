/*
 * Keeps the controller's focus index in step with the ViewPager's selected page and refreshes the
 * tips.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.support.v4.view.ViewPager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ViewPagerADController owner;

    PageChangeListener(ViewPagerADController owner) {
        this.owner = owner;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        SinkLog.i("VideoPostAD_ViewFlipperADController", "onPageSelected,position " + position);
        // focusIndex is set before the tip updates and lastFocusIndex only after them, so during
        // the setters lastFocusIndex still holds the previous page.
        this.owner.focusIndex = position;
        this.owner.setAdTextTip(position);
        this.owner.setPressOkTextTip(position);
        this.owner.setBottomTip();
        this.owner.lastFocusIndex = position;
    }

    public void onPageScrollStateChanged(int state) {
    }
}
