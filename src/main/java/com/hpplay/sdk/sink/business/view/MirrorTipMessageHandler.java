/*
 * Handler.Callback that maps message codes to tip-view actions: 1 hides the settings view, 2 hides
 * the pin code, 3 shows a weak-network toast chosen by the stored effective frame rate, and 4
 * clears the override text and redraws. Returning false means Android also passes each message on
 * to the Handler's own handleMessage.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.store.PreferenceStore;

class MirrorTipMessageHandler implements Handler.Callback {
    final MirrorTipView tipView;

    MirrorTipMessageHandler(MirrorTipView mtv) {
        tipView = mtv;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                tipView.hideSetView();
                break;
            case 2:
                tipView.hidePinCode();
                break;
            case 3:
                // Only an effective rate of exactly 60 picks the first toast key; every other
                // value, including 0, picks the second.
                if (PreferenceStore.getEffectiveFps() == 60) {
                    ToastHelper.showLocalizedToast(tipView.context, "de_weak_60", ToastHelper.defaultMode);
                } else {
                    ToastHelper.showLocalizedToast(tipView.context, "de_weak_30", ToastHelper.defaultMode);
                }
                break;
            case 4:
                tipView.overrideText = "";
                tipView.refreshText();
                break;
        }
        return false;
    }
}
