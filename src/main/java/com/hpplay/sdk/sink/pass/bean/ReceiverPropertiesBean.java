/*
 * Json body with manifest version 1 that gives the sender the receiver's player properties:
 * support flag, player, play mode and rotation angle.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Player properties of the receiver.
 */
public class ReceiverPropertiesBean extends BaseBean {
    public int isSupport;
    public int player;
    public int playMode;
    public int rotateAngle;

    public ReceiverPropertiesBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
