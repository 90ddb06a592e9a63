/*
 * Passes the outside player's report that a surface image loaded or failed, with its URL, on to
 * the current UISession, logging each call.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideSurfaceControl implements ISurfaceViewActiveControl {
    private final String tag = "OutsideSurfaceControl";

    @Override
    public void showImageSuccess(String imgUrl) {
        SinkLog.i(tag, "showImageSuccess " + imgUrl);
        UISession.getInstance().showSurfaceImageSuccess(imgUrl);
    }

    @Override
    public void showImageFailed(String imgUrl) {
        SinkLog.i(tag, "showImageFailed " + imgUrl);
        UISession.getInstance().showSurfaceImageFailed(imgUrl);
    }
}
