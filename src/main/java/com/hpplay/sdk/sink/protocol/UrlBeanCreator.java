/*
 * Parcelable creator that rebuilds DramaInfo.UrlBean objects from a Parcel and allocates UrlBean
 * arrays, with the untyped interface methods delegating to the two typed helpers.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class UrlBeanCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createUrlBean(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newUrlBeanArray(size);
    }

    public DramaInfo.UrlBean createUrlBean(Parcel source) {
        return new DramaInfo.UrlBean(source);
    }

    public DramaInfo.UrlBean[] newUrlBeanArray(int size) {
        return new DramaInfo.UrlBean[size];
    }
}
