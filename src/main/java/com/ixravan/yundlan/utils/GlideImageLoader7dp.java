/*
 * Banner image loader that has Glide crop each image to fill its view and round its corners by 7
 * dp, converted to pixels for the current screen density.
 */
package com.ixravan.yundlan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图加载：7dp圆角
 */
public class GlideImageLoader7dp extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 7 * 1.5 + 0.5 =
        // 11.0 gives 11, and at density 2.75, 19.25 + 0.5 = 19.75 gives 19.
        int radius = (int) (7 * context.getResources().getDisplayMetrics().density + 0.5f);
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image
        // that matches the view's edges.
        Glide.with(context).load(path).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }
}
