/*
 * Mutable record of one decoder entry; unset numbers stay 0, meaning unknown.
 */
package com.hpplay.sdk.sink.util.decoder;

public class DecoderBean {
    public String name;
    public String type;
    public int maxWidth;
    public int maxHeight;
    public int maxSupportInstances;
}
