/*
 * Declares callbacks that report, for a given BaseADController, when an ad loads, starts, reaches
 * a patch position, ends with an error ID or fails with a message.
 */
package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

public interface IADDispatcherCallback {
    void onADLoad(BaseADController controller);

    void onADStart(BaseADController controller);

    void onADPatch(BaseADController controller, int position);

    void onADEnd(BaseADController controller, int errorID);

    void onADError(BaseADController controller, String errorMsg);

}
