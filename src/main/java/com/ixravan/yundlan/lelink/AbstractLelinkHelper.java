/*
 * Wraps a single LelinkCast receiver. init builds it and registers a direction listener and a
 * network-config callback. startServer pushes settings as numbered options and starts the service,
 * and the private server listener finishes setup once the service reports that it has started.
 * Subclasses supply the device authorisation number and may add settings through onLelinkSetting,
 * which runs before the shared options. init must run before any other call, because every option
 * and action goes through mLeLinkCast; the config and direction listeners can be replaced at any
 * time, and callbacks skip them while they are null.
 */
package com.ixravan.yundlan.lelink;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.ixravan.baseleink.ILelinkConfigListener;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;

import java.util.ArrayList;

/**
 * 投屏接收端：持有一个 LelinkCast，把服务、投屏码和网络回调转给界面。
 * 酒店版与自费版只在授权设置和设备授权号上不同。
 */
public abstract class AbstractLelinkHelper implements ILelinkHelper {

    private static final String TAG = "AbstractLelinkHelper";
    private LelinkCast mLeLinkCast;
    private ILelinkConfigListener mConfigListener;
    private ILelinkDirectionListener mDirectionListener;
    /**
     * -1 means no choice was made; onStart replaces it with 0 before applying it.
     */
    private int mCurrentPreemptModel = -1;
    /**
     * Only 100 and 101 are passed on; onStart turns any other value, including the -1 default,
     * into 101.
     */
    private int mCurrentNetType = -1;

    protected void init(Context context, String appId, String appSecret, ILelinkConfigListener listener) {
        mConfigListener = listener;
        // The application context is passed so that the cast object does not hold on to a caller's
        // Activity.
        mLeLinkCast = new LelinkCast(context.getApplicationContext(), appId, appSecret);
        // Each callback reads mDirectionListener when it fires, so a listener set after init still
        // receives events.
        setOption(393286, new IDirectionListener() {
            @Override
            public void onDirectionQRReady(String qrcode) {
                Log.i(TAG, "onDirectionQRReady : " + qrcode);
                if (mDirectionListener != null) {
                    mDirectionListener.onDirectionQRReady(qrcode);
                }
            }

            @Override
            public void onDirectionH5QRReady(String qrcode) {
                Log.i(TAG, "onDirectionH5QRReady : " + qrcode);
                if (mDirectionListener != null) {
                    mDirectionListener.onDirectionH5QRReady(qrcode);
                }
            }

            @Override
            public void onBroadcastResult(int what, String ip, int result) {
                Log.i(TAG, "onBroadcastResult type : " + what + ", ip : " + ip + ", result : " + result);
                if (mDirectionListener != null) {
                    mDirectionListener.onBroadcastResult(what, ip, result);
                }
            }
        });
        mLeLinkCast.setNetConfig(new IServerConfig() {
            @Override
            public NetworkBean onConfigNet() {
                NetworkBean bean = new NetworkBean();
                if (mConfigListener != null) {
                    bean.ip = mConfigListener.getIp();
                }
                bean.netType = NetworkBean.NET_WIFI_5G;
                return bean;
            }
        });
    }

    /**
     * 启动投屏服务前的版本相关设置
     */
    protected void onLelinkSetting(LelinkCast lelinkCast) {
    }

    /**
     * 设备授权号
     */
    protected abstract String getDeviceSn(ILelinkConfigListener configListener);

    @Override
    public void startServer(String deviceName) {
        // Passing -1 for both values leaves the choice to onStart, which then applies 0 and 101.
        startServer(deviceName, -1, -1);
    }

    /**
     * 启动投屏服务（已启动时只更新抢占模式和网络类型，服务启动后生效）
     */
    @Override
    public void startServer(String deviceName, int preemptModel, int netType) {
        Log.i(TAG, "startServer: deviceName=" + deviceName + ", preemptModel = " + preemptModel + ", netType = " + netType);
        // Stored before the running check, and applied only in the listener's onStart, so a call
        // made while the service is up still changes what the next start applies.
        mCurrentPreemptModel = preemptModel;
        mCurrentNetType = netType;
        // A non-zero serviceStatus counts as already running, and the method returns before
        // setting any option; a null result (unreadable value or wrong type) counts as not
        // running.
        ServerInfo serverInfo = getOption(65559, ServerInfo.class);
        if (serverInfo != null && serverInfo.serviceStatus != 0) {
            return;
        }
        // Subclass settings go first, so any option that is also set below overrides what they
        // set.
        onLelinkSetting(mLeLinkCast);
        setOption(393234, 4);
        // The subclass decides this number; the hotel version reads it from the config listener.
        String sn = getDeviceSn(mConfigListener);
        Log.i(TAG, "startServer: 授权号=" + sn);
        setOption(393236, sn);
        setOption(393217, 1);
        setOption(65536, deviceName);
        setOption(393251, deviceName);
        setOption(393232, 0);
        setOption(393233, 0);
        setOption(393344, 0);
        setOption(393490, 1);
        // Without a config listener the mode defaults to 1. Modes 1 and 3 map to option value 1,
        // and every other mode, for example 2, maps to 2.
        int mode = mConfigListener != null ? mConfigListener.getProjectionMode() : 1;
        Log.i(TAG, "startServer: mode=" + mode);
        setOption(65588, mode == 1 || mode == 3 ? 1 : 2);
        // Registered just before performAction starts the service, so the listener's onStart
        // applies the stored preempt mode and net type for this start.
        setOption(65555, mServerListener);
        performAction(4098);
    }

    @Override
    public void stopServer() {
        performAction(4099);
    }

    @Override
    public void refreshQRCode() {
        performAction(24584);
    }

    @Override
    public int setCustomSetting(String redirectUrl, String errorUrl) {
        Log.i(TAG, "setCustomSetting redirectUrl: " + redirectUrl + "\nerrorUrl: " + errorUrl);
        CustomSetting customSetting = new CustomSetting();
        // These fixed defaults stay in place whenever the matching argument is null or empty.
        customSetting.redirectUrl = "http://www.hpplay.com.cn";
        customSetting.errorUrl = "http://www.baidu.com";
        if (!TextUtils.isEmpty(redirectUrl)) {
            customSetting.redirectUrl = redirectUrl;
        }
        if (!TextUtils.isEmpty(errorUrl)) {
            customSetting.errorUrl = errorUrl;
        }
        // Returns the SDK's result code; a result of -1 is also logged as an invalid call.
        return setOption(393283, customSetting);
    }

    @Override
    public void setConfigListener(ILelinkConfigListener listener) {
        mConfigListener = listener;
    }

    @Override
    public void setDirectionListener(ILelinkDirectionListener listener) {
        mDirectionListener = listener;
    }

    @Override
    public void addDirectionIp(String ip) {
        performAction(24596, ip);
    }

    @Override
    public void deleteDirectionIp(String ip) {
        performAction(24585, ip);
    }

    @Override
    public void cleanDirectionIplist() {
        performAction(24592);
    }

    @Override
    public ArrayList<String> getBroadcastIpList() {
        // Returns null if the SDK returns something other than an ArrayList; the element type is
        // not checked.
        return getOption(393287, ArrayList.class);
    }

    /**
     * Varargs let one helper pass one value or several, as onStart does with two. The SDK's result
     * is converted with toString and parsed as an int, so a null or non-numeric result throws
     * instead of returning a value.
     */
    private int setOption(int key, Object... value) {
        int ret = Integer.valueOf(mLeLinkCast.setOption(key, value).toString());
        if (ret == -1) {
            Log.w(TAG, "setOption invalid call: " + key);
        }
        return ret;
    }

    /**
     * Any failure, including a ClassCastException when the value has another type, is logged and
     * becomes null, so callers must handle null.
     */
    private <T> T getOption(int key, Class<T> clazz) {
        try {
            return clazz.cast(mLeLinkCast.getOption(key));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * Parses the result and logs -1 the same way setOption does.
     */
    private int performAction(int action, Object... value) {
        int ret = Integer.valueOf(mLeLinkCast.performAction(action, value).toString());
        if (ret == -1) {
            Log.w(TAG, "performAction invalid call: " + action);
        }
        return ret;
    }

    private final IServerListener mServerListener = new IServerListener() {
        @Override
        public void onStart(int type, ServerInfo serverInfo) {
            // Fills in defaults when startServer was called without choices. For example,
            // startServer(name) leaves -1 and -1, so 0 and 101 are applied, while
            // startServer(name, 2, 100) applies 2 and 100.
            if (mCurrentPreemptModel == -1) {
                mCurrentPreemptModel = 0;
            }
            if (mCurrentNetType != 100 && mCurrentNetType != 101) {
                mCurrentNetType = 101;
            }
            Log.i(TAG, "onStart service: " + type + " deviceName: " + serverInfo.deviceName
                    + ", model = " + mCurrentPreemptModel + ", netType = " + mCurrentNetType);
            // Both values go in one call under a single option key.
            setOption(65543, mCurrentPreemptModel, mCurrentNetType);
        }

        @Override
        public void onStop(int type) {
            Log.i(TAG, "onStop service: " + type);
        }

        @Override
        public void onError(int type, int what, int extra) {
            Log.e(TAG, "onError service: " + type + " what: " + what + " extra: " + extra);
        }

        @Override
        public void onAuthSDK(int type, int result) {
            Log.i(TAG, "onAuthSDK status: " + result);
        }

        @Override
        public void onCast(int type, CastInfo castInfo) {
            Log.i(TAG, "onCast service: " + type + " key: " + castInfo.key + " url: " + castInfo.url);
        }

        @Override
        public void onAuthConnect(int type, String shortUrl, int expire) {
            Log.i(TAG, "投屏码连接 onAuthConnect: " + type + " authCode: " + shortUrl + " expiry: " + expire);
        }

        @Override
        public void onConnect(int type, ClientInfo clientInfo) {
            Log.i(TAG, "onConnect name " + clientInfo.name + "  id: " + clientInfo.clientID);
        }

        @Override
        public void onDisconnect(int type, ClientInfo clientInfo) {
            Log.i(TAG, "onDisconnect: " + clientInfo);
        }
    };
}
