/*
 * Declares the contract that each conference client meets, shared code and mode constants, and
 * ConferenceConfig, the settings object given to the default implementation. ConferenceClient
 * implements the contract as a forwarder, while ConferenceLoader fills a ConferenceConfig through
 * chained setters and then constructs the real client by reflection. On the wrapper, init has to
 * run before the other calls take effect.
 */
package com.hpplay.sdk.sink.conference;

import android.media.projection.MediaProjection;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;

public interface ConferenceClientApi {

    /**
     * Single-bit value, so it can be combined with or tested against other flags using bitwise
     * operators.
     */
    int FLAG_ENABLED = 0x01;

    /**
     * The codes fall into separate bands: 0 on its own, 101 to 199, and 200 to 201. CODE_CAST_OK
     * is 200, one below CODE_CAST_START, so a check such as code >= CODE_CAST_START would leave it
     * out.
     */
    int CODE_NONE = 0;
    int CODE_START = 101;
    int CODE_STOP = 102;
    int CODE_PAUSE = 110;
    int CODE_RESUME = 111;
    int CODE_RELEASE = 112;
    int CODE_UPDATE = 113;
    int CODE_QUERY = 114;
    int CODE_ERROR = 199;

    int CODE_CAST_START = 201;
    int CODE_CAST_OK = 200;

    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;

    void setMediaProjection(MediaProjection mp);

    void init();

    /**
     * Takes a NanoHTTPD session and returns a Response. The wrapper returns null when no client is
     * loaded, so callers must handle a null response.
     */
    Response handleRequest(IHTTPSession session);

    /**
     * 收到服务信息
     */
    void onServiceInfo(String serviceId, ConferenceServiceInfo info);

    /**
     * 接收端名字
     */
    void setDeviceName(String name);

    /**
     * 开始投屏
     */
    void startCast(OutParameters parameters);

    /**
     * 延时开始投屏
     */
    void startCastDelayed(OutParameters parameters, int delayMillis);

    /**
     * 停止投屏
     */
    void stopCast(OutParameters parameters);

    /**
     * 更新投屏
     */
    void updateCast(OutParameters parameters);

    /**
     * 设置模式
     */
    void setMode(int mode);

    /**
     * 暂停投屏
     */
    void pause();

    /**
     * 恢复投屏
     */
    void resume();

    /**
     * 是否投屏中
     */
    boolean isRunning();

    /**
     * 释放资源
     */
    void release();

    /**
     * 获取服务器地址
     */
    String getServerUrl();

    /**
     * Mutable settings holder in which every setter returns this, so calls can be chained. Fields
     * never set keep the Java defaults of null or 0, and the callback is fixed by the constructor
     * with no setter.
     */
    class ConferenceConfig {

        private String name;
        private int lelinkPort;
        private int airPlayPort;
        private int mirrorPort;
        private int agentPort;
        private int raopPort;
        private int remotePort;
        /**
         * Held as a long exactly as the loader reads it from the preference store; nothing here
         * checks its value.
         */
        private long iv;
        private IConferenceCallback callback;

        public ConferenceConfig(IConferenceCallback callback) {
            this.callback = callback;
        }

        public IConferenceCallback getCallback() {
            return callback;
        }

        public String getName() {
            return name;
        }

        public ConferenceConfig setName(String name) {
            this.name = name;
            return this;
        }

        public int getRaopPort() {
            return raopPort;
        }

        public ConferenceConfig setRaopPort(int raopPort) {
            this.raopPort = raopPort;
            return this;
        }

        public int getAgentPort() {
            return agentPort;
        }

        public ConferenceConfig setAgentPort(int agentPort) {
            this.agentPort = agentPort;
            return this;
        }

        public int getLelinkPort() {
            return lelinkPort;
        }

        public ConferenceConfig setLelinkPort(int lelinkPort) {
            this.lelinkPort = lelinkPort;
            return this;
        }

        public int getAirPlayPort() {
            return airPlayPort;
        }

        public ConferenceConfig setAirPlayPort(int airPlayPort) {
            this.airPlayPort = airPlayPort;
            return this;
        }

        public int getMirrorPort() {
            return mirrorPort;
        }

        public ConferenceConfig setMirrorPort(int mirrorPort) {
            this.mirrorPort = mirrorPort;
            return this;
        }

        public int getRemotePort() {
            return remotePort;
        }

        public ConferenceConfig setRemotePort(int remotePort) {
            this.remotePort = remotePort;
            return this;
        }

        public long getIv() {
            return iv;
        }

        public ConferenceConfig setIv(long iv) {
            this.iv = iv;
            return this;
        }
    }
}
