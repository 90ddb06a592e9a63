/*
 * Handles the tip dialog's positive click by dismissing and clearing the entity's dialog, if one
 * is still held, and then finishing the entity's activity.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.CommonDialog;

class TipActivityDismissListener implements CommonDialog.ClickPostiveListener {
    final TipActivityEntity entity;

    TipActivityDismissListener(TipActivityEntity entity) {
        this.entity = entity;
    }

    @Override
    public void click(View view) {
        if (entity.mCommonDialog != null) {
            entity.mCommonDialog.dismiss();
            entity.mCommonDialog = null;
        }

        // The activity is finished even when the dialog was already null.
        entity.mActivity.finish();
    }
}
