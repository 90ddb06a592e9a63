package com.hpplay.sdk.sink.subtitle.model;

/**
 * One subtitle entry: its text, shown from start to end (ms of playback).
 */
public class Subtitle {
    public long start;
    public long end;
    public String content;

    public boolean contains(long position) {
        return position >= start && position <= end;
    }

    @Override
    public String toString() {
        return "Subtitle{" + start + "-" + end + ": " + content + "}";
    }
}
