package com.hpplay.sdk.sink.feature;

/**
 * Hotel settings from the app.
 */
public class HotelConfigBean {
    /**
     * Trial minutes, -1 for the cloud's value
     */
    public int experience_time = -1;
    /**
     * Player prompt switch, -1 for the cloud's value
     */
    public int playerPrompt = -1;
}
