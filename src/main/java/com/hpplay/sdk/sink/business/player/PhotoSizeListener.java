/*
 * Handles the first size report of a photo view and turns it into a cast notification. It detaches
 * itself, builds a cast-info record carrying the photo's width and height, and ends by passing it
 * to ServerTaskManager.onCast. On the way it resets the static PhotoImageView.isLandScape from the
 * device's orientation. When rotation animation is supported for the stored rotate mode, it also
 * locks the activity to the photo's orientation, gives the rotate animation its display size, and
 * rotates the view if the orientation flipped.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.widget.SizeChangeListener;
import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.SinkUtils2;

class PhotoSizeListener implements SizeChangeListener {
    final PhotoImageView photoView;
    final SizeImageView sizeView;

    PhotoSizeListener(PhotoImageView view, SizeImageView view1) {
        photoView = view;
        sizeView = view1;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Cleared first, so only the first size report of this view is handled.
        sizeView.setOnSizeChangedListener(null);
        CastInfo castInfo = CreateUtils.createCastInfo(photoView.parameters, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = w;
        castInfo.sizeInfo.height = h;
        int rotateType = Preference.getInstanceFromApp().getMode();
        SinkLog.i("PhotoImageView", "notifySizeChanged "
                + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height + "  rotateType:" + rotateType
                + "  prelandscape:" + PhotoImageView.isLandScape + " / " + (w >= h) + "  correct:" + photoView.isHorizontal + " / " + photoView.isPortrait);
        photoView.reportLoadFailed();
        if (DeviceCapability.getOrientation(photoView.context) == Configuration.ORIENTATION_LANDSCAPE) {
            PhotoImageView.isLandScape = true;
        } else {
            PhotoImageView.isLandScape = false;
        }
        // Captures the device orientation before the lock below can change isLandScape; comparing
        // the two later decides whether to rotate.
        boolean preLandscape = PhotoImageView.isLandScape;
        if (SinkUtils2.isRotateAnimationSupported(rotateType, photoView.parameters)) {
            // A square or wider photo (w >= h) locks landscape, and a taller one locks portrait.
            // computeDisplaySize then gets the matching portrait flag.
            if (w < h) {
                PhotoImageView.isLandScape = false;
                BusinessManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                PhotoImageView.isLandScape = true;
                BusinessManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            photoView.rotateAnimation.setPhotoView(photoView);
            photoView.rotateAnimation.setLandscape(PhotoImageView.isLandScape);
            int[] size = SinkUtils2.computeDisplaySize(!PhotoImageView.isLandScape, castInfo.sizeInfo.width, castInfo.sizeInfo.height, photoView.parameters);
            // A null display size returns early, and onCast is then never called for this photo.
            if (size == null) return;
            photoView.rotateAnimation.setSize(size[0], size[1]);
        }
        if (SinkUtils2.isRotateAnimationSupported(rotateType, photoView.parameters)) {
            if (w >= 0 && h >= 0) {
                // Landscape to portrait rotates with direction 1 and sets isPortrait; the reverse
                // uses 2 and sets isHorizontal. An unchanged orientation clears both flags.
                // Negative sizes skip this bookkeeping.
                if (preLandscape != PhotoImageView.isLandScape) {
                    if (preLandscape) {
                        photoView.rotateDirection(1, 0L, false);
                        photoView.isPortrait = true;
                    } else {
                        photoView.rotateDirection(2, 0L, false);
                        photoView.isHorizontal = true;
                    }
                } else {
                    photoView.isHorizontal = false;
                    photoView.isPortrait = false;
                }
            }
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
