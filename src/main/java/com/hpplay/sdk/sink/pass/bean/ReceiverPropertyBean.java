/*
 * Carries a receiver-property message under manifest version 49. It holds a type, a property id,
 * an action and a string array, and toString prints them for logging, showing the array's
 * contents.
 */
package com.hpplay.sdk.sink.pass.bean;

import java.util.Arrays;

public class ReceiverPropertyBean extends BaseBean {
    public int manifestType;
    public String propertyId;
    public int action;
    public String[] value;

    public ReceiverPropertyBean(){
        manifestVer = 49;
    }

    @Override
    public String toString() {
        return "ReceiverPropertyBean{" +
                "manifestType='" + manifestType + '\'' +
                "propertyId='" + propertyId + '\'' +
                ", action='" + action + '\'' +
                ", value='" + (value == null ? null : Arrays.toString(value)) +
                '}';
    }
}
