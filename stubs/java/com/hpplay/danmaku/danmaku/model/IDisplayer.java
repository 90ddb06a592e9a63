// Stand-in for DanmakuFlameMaster (not served): what a parser knows of the screen it draws on.
package com.hpplay.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
