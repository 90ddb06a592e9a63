package com.hpplay.sdk.sink.protocol;

/**
 * Filled by Bridge.getPlayerStatus when the native server asks whether a player is showing:
 * Bridge.PLAYER_STATUS_ALIVE or PLAYER_STATUS_IDLE, and the ip of the sender being played.
 */
public class PlayerStatus {
    public int playerStatus;
    public String sourceIp;

    @Override
    public String toString() {
        return "PlayerStatus{playerStatus=" + playerStatus + ", sourceIp='" + sourceIp + "'}";
    }
}
