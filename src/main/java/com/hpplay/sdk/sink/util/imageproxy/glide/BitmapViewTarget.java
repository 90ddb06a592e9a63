/*
 * Glide target that takes a decoded bitmap and sets it as a view's background drawable.
 */
package com.hpplay.sdk.sink.util.imageproxy.glide;

import android.graphics.Bitmap;
import android.view.View;

import com.hpplay.glide.request.animation.GlideAnimation;
import com.hpplay.glide.request.target.SimpleTarget;
import com.hpplay.sdk.sink.util.Utils;

class BitmapViewTarget extends SimpleTarget<Bitmap> {
    final View view;
    final GlideCreator creator;

    BitmapViewTarget(GlideCreator creator, View view) {
        this.creator = creator;
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
        // The bitmap is applied only when a view was supplied; a null view just drops the result.
        if (view != null) {
            Utils.setBackgroundDrawable(view, bitmap);
        }
    }

}
