/*
 * Rebuilds DramaInfo objects from a Parcel through DramaInfo's parcel constructor, and makes typed
 * arrays for Android's parceling.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of DramaInfo, like UrlBeanCreator for its urls.
 */
final class DramaInfoCreator implements Parcelable.Creator<DramaInfo> {

    @Override
    public DramaInfo createFromParcel(Parcel parcel) {
        return new DramaInfo(parcel);
    }

    @Override
    public DramaInfo[] newArray(int size) {
        return new DramaInfo[size];
    }
}
