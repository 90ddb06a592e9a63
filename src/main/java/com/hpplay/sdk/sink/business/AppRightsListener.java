/*
 * Reacts to an app rights update by hiding the controller's countdown when the update grants the
 * VIP kind this listener was created for.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.AppRightsBean;
import com.hpplay.sdk.sink.api.IAppRightsUpdateListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AppRightsListener implements IAppRightsUpdateListener {
    final PlayController playController;
    final int vipType;

    AppRightsListener(PlayController controller, int vipType) {
        this.playController = controller;
        this.vipType = vipType;
    }

    public void onUpdateAppRights(AppRightsBean appRightsBean) {
        // An update is ignored when it is null, or when it names a source UID that differs from
        // the current play info's. An empty sourceUID is accepted for any session.
        if (appRightsBean == null || (!TextUtils.isEmpty(appRightsBean.sourceUID) && !TextUtils.equals(appRightsBean.sourceUID, this.playController.mPlayInfo.sourceUid))) {
            SinkLog.w("PlayController", "value is invalid");
        } else if (this.vipType == 2 && appRightsBean.isCloudMirrorVip) {
            this.playController.hideDownTime();
        } else if (this.vipType == 3 && appRightsBean.isLocalMirrorVip) {
            this.playController.hideDownTime();
        }
    }
}
