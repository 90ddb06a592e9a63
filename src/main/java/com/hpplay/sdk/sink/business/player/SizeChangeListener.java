/*
 * Reacts once to a SizeImageView size change by building a size report, aligning screen
 * orientation and rotation with the image, and sending the report through
 * ServerTaskManager.onCast. The current screen orientation is read into the shared
 * PhotoImageView.isLandScape flag; when the rotate plan and parameters allow rotation animation,
 * an orientation matching the image aspect is requested and the animation runs to the converted
 * size. If that choice differs from the earlier screen orientation, the view is rotated to
 * compensate and a correction flag is set.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.pm.ActivityInfo;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.widget.SizeChangedListener;
import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

class SizeChangeListener implements SizeChangedListener {
    private final PhotoImageView view;
    private final SizeImageView sizeView;

    SizeChangeListener(PhotoImageView view, SizeImageView sizeView) {
        this.view = view;
        this.sizeView = sizeView;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Detaches itself first, so later size changes of the same view send no second report.
        this.sizeView.setOnSizeChangedListener(null);
        CastInfo info = CreateUtils.createCastInfo(view.parameters, 103);
        info.sizeInfo = new CastInfo.SizeInfo();
        info.sizeInfo.width = width;
        info.sizeInfo.height = height;

        int rotatePlan = Preference.getInstance().getRotatePlan();
        SinkLog.i("PhotoImageView", "notifySizeChanged " + info.sizeInfo.width + "/"
                + info.sizeInfo.height
                + "  rotateType:" + rotatePlan
                + "  prelandscape:" + PhotoImageView.isLandScape + " / " + (width >= height)
                + "  correct:" + view.isRotatedHorizontal + " / " + view.isRotatedPortrait);

        // Reset before orientation is decided, so rotation left from a previous image does not
        // carry over.
        view.resetTransform();
        if (DeviceUtils.getScreenOrientation(view.context) == 2) {
            PhotoImageView.isLandScape = true;
        } else {
            PhotoImageView.isLandScape = false;
        }
        // Screen orientation before any request below, kept for the correction step.
        boolean isHorizontal = PhotoImageView.isLandScape;
        if (SinkUtils.isSupportRotateAnimation(rotatePlan, view.parameters)) {
            // Portrait only when width is less than height; a square image counts as landscape.
            if (width < height) {
                PhotoImageView.isLandScape = false;
                UISession.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                PhotoImageView.isLandScape = true;
                UISession.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            view.rotateAnimation.attach(view);
            view.rotateAnimation.setLandscape(PhotoImageView.isLandScape);
            int[] sizes = SinkUtils.convertVideoSize(!PhotoImageView.isLandScape, info.sizeInfo.width, info.sizeInfo.height, view.parameters);
            // A null conversion returns here, skipping the angle correction and the onCast report
            // for this change.
            if (sizes == null) {
                return;
            }
            view.rotateAnimation.startAnimation(sizes[0], sizes[1]);
        }

        if (SinkUtils.isSupportRotateAnimation(rotatePlan, view.parameters)) {
            if (width < 0 || height < 0) {
                // negative sizes are ignored
            } else {
                //修正角度
                if (isHorizontal != PhotoImageView.isLandScape) {
                    // Example: screen in landscape with a 600x800 image sets the flag to portrait,
                    // so isHorizontal differs and rotate(1, 0, false) runs with isRotatedPortrait
                    // set; when they match both flags are cleared.
                    if (isHorizontal) {
                        view.rotate(1, 0, false);
                        view.isRotatedPortrait = true;
                    } else {
                        view.rotate(2, 0, false);
                        view.isRotatedHorizontal = true;
                    }
                } else {
                    view.isRotatedHorizontal = false;
                    view.isRotatedPortrait = false;
                }
            }
        }
        // Reached whether or not rotation animation is supported, but not after the early return
        // above.
        ServerTaskManager.getInstance().onCast(0, info);
    }
}
