package com.hpplay.sdk.sink.player;

import java.util.Map;

/**
 * What an IHappyPlayer is to play: the URL with its request headers, the media type, the player
 * choice and the speed, as OutParameters holds them (mimeType and playerChoice use its codes).
 */
public class HappyDataSource {
    public String url;
    public Map<String, String> headers;
    public int mimeType;
    public int playerChoice;
    public float speed = 1.0f;
}
