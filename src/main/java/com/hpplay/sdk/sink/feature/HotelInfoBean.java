/*
 * Holds a hotel room's display info; toString prints only the hotel and room names, leaving out
 * the background and guide fields.
 */
package com.hpplay.sdk.sink.feature;

public class HotelInfoBean {
    public String hotelName;
    public String roomName;
    public String background;
    public String guideBackground;
    public String guideQrImagePosition;

    @Override
    public String toString() {
        return "HotelInfoBean{hotelName='" + hotelName + "', roomName='" + roomName + "'}";
    }
}
