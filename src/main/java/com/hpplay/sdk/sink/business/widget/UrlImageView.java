package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view that remembers the URL or path of the image loaded into it, so a caller can skip
 * reloading the same image.
 */
public class UrlImageView extends ImageView {
    private String mUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
