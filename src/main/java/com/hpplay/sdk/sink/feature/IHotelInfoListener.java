package com.hpplay.sdk.sink.feature;

public interface IHotelInfoListener {
    /**
     * @param bean null when the request failed
     */
    void onInfo(HotelInfoBean bean);
}
