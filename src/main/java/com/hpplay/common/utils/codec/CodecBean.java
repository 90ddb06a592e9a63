package com.hpplay.common.utils.codec;

/**
 * One decoder as media_codecs.xml lists it; resolution is the max size, e.g. "1920x1088".
 */
public class CodecBean {
    public String name;
    public String type;
    public String resolution;

    @Override
    public String toString() {
        return "CodecBean{name='" + name + "', type='" + type + "', resolution='" + resolution + "'}";
    }
}
