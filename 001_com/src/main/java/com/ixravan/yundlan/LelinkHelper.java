/*
 * Wraps the LelinkCast receiver SDK behind a lazily created singleton that configures, starts and
 * stops a cast service and relays QR-code and broadcast events. The constructor creates the SDK
 * object and registers a direction listener that forwards SDK events to an app-supplied
 * ILelinkDirectionListener. It also installs a network config that asks the ILelinkConfigListener
 * for the IP. startServer writes a series of options, including serial number, device name and
 * projection mode, registers the server listener and then starts the service. The listener's
 * onStart applies the preempt model and net type that startServer stored. Every option write and
 * action goes through setOption or performAction, which parse the SDK's reply as an int status.
 */
package com.ixravan.yundlan;

import android.content.Context;
import android.content.Intent;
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
import com.hpplay.sdk.sink.pass.PassBean;
import com.ixravan.baseleink.ILelinkConfigListener;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;

import java.util.ArrayList;

public class LelinkHelper implements ILelinkHelper {

    /**
     * Single shared instance created on the first getInstance call; later calls return it
     * unchanged.
     */
    private static LelinkHelper mLelinkHelper;
    private final String TAG = "LelinkHelper";

    /**
     * Written by startServer and read in onStart; -1 marks an unset model, which becomes 0 when
     * the service starts.
     */
    private int mCurrentPreemptModel = -1;
    /**
     * Written by startServer and read in onStart; any value but 100 or 101 becomes 101 when the
     * service starts.
     */
    private int mCurrentNetType = -1;

    private LelinkCast mLeLinkCast;
    private IServerListener mServerListener;
    private Intent mIntent = new Intent();
    public PassBean mReceivePassBean;
    private ILelinkDirectionListener mDirectionListener;

    private LelinkHelper() {
        // Every callback here only logs, except onStart, which pushes the stored preempt model and
        // net type back to the SDK.
        mServerListener = new IServerListener() {
            @Override
            public void onStart(int service, ServerInfo serverInfo) {
                String result = "onStart service: " + service + " deviceName: " + serverInfo.deviceName;
                if (mCurrentPreemptModel == -1) {
                    mCurrentPreemptModel = 0;
                }
                if (mCurrentNetType != 100
                        && mCurrentNetType != 101) {
                    mCurrentNetType = 101;
                }
                String msg = result +
                                ", model = " + mCurrentPreemptModel +
                                ", netType = " + mCurrentNetType;
                Log.i(TAG, "onStart: " + msg);
                // Example: startServer(name) stores -1 and -1, so this sends 0 and 101;
                // startServer(name, 2, 100) sends 2 and 100 unchanged.
                setOption(65543, mCurrentPreemptModel, mCurrentNetType);
            }

            @Override
            public void onStop(int service) {
                String result = "onStop service: " + service;
                Log.i(TAG, "onStop: " + result);
            }

            @Override
            public void onError(int service, int what, int errorCode) {
                String result = "onError service: " + service + " what: " + what + " extra: " + errorCode;
                Log.e(TAG, "onError: " + result);
            }

            @Override
            public void onAuthSDK(int service, int resultCode) {
                Log.i(TAG, "onAuthSDK status: " + resultCode);
                // Codes 1, 2 and 3 are logged as authentication success, authentication failure
                // and failure to reach the authentication server; other codes only get the status
                // line above.
                switch (resultCode) {
                    case 1:
                        Log.i(TAG, "onAuthSDK: 认证成功。");
                        break;
                    case 2:
                        Log.i(TAG, "onAuthSDK: 认证失败。");
                        break;
                    case 3:
                        Log.i(TAG, "onAuthSDK: 连接认证服务器失败。");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCast(int i, CastInfo castInfo) {
                String result = "onCast service: " + i + " key: " + castInfo.key + "\nurl: " + castInfo.url + "\ncastType: " + castInfo.castType
                        + "\nmimetype: " + castInfo.mimeType + "\nprotocol: " + castInfo.protocol + "\ninfoType: " + castInfo.infoType + "\nstartPosition: " + castInfo.startPosition
                        + "\nhadleInside: " + castInfo.handleInside;
                Log.i(TAG, "onCast: " + result);
            }

            @Override
            public void onAuthConnect(int i, String s, int i1) {
                String result = "onAuth service: " + i + " authCode: " + s + "\nexpiry: " + i1;
                Log.i(TAG, "投屏码连接 onAuthConnect: " + result);
            }

            @Override
            public void onConnect(int service, ClientInfo clientInfo) {
                String result = "onConnect name " + clientInfo.name + "  id: " + clientInfo.clientID;
                Log.i(TAG, "onConnect: " + result);
            }

            @Override
            public void onDisconnect(int i, ClientInfo clientInfo) {
                Log.i(TAG, "onDisconnect: " + clientInfo.toString());
            }
        };
    }

    private LelinkHelper(Context context, String appKey, String appSecret, ILelinkConfigListener listener) {
        // this() must run first so that mServerListener exists before startServer can register it.
        this();
        mConfigListener = listener;
        // The SDK object has to exist before setDirectionListener and setIpConfig below, because
        // both call into mLeLinkCast.
        mLeLinkCast = new LelinkCast(context.getApplicationContext(), appKey, appSecret);
        // Each direction event is forwarded to whichever ILelinkDirectionListener is set when it
        // arrives, so the app listener can be set or replaced after construction; while none is
        // set, events are only logged.
        setDirectionListener(new IDirectionListener() {
            @Override
            public void onDirectionQRReady(String s) {
                Log.e(TAG, "onDirectionQRReady : " + s);
                if (mDirectionListener != null)
                    mDirectionListener.onDirectionQRReady(s);
            }

            @Override
            public void onDirectionH5QRReady(String s) {
                Log.e(TAG, "onDirectionH5QRReady : " + s);
                if (mDirectionListener != null)
                    mDirectionListener.onDirectionH5QRReady(s);
            }

            @Override
            public void onBroadcastResult(int what, String ip, int result) {
                Log.e(TAG, "onBroadcastResult type : " + what + ", ip : " + ip + ", result : " + result);
                if (mDirectionListener != null)
                    mDirectionListener.onBroadcastResult(what, ip, result);
            }
        });
        setIpConfig();
    }

    /**
     * Arguments matter only on the first call; once the instance exists, the context, key, secret
     * and listener passed later are ignored.
     */
    public static LelinkHelper getInstance(Context context, String appKey, String appSecret, ILelinkConfigListener listener) {
        if (mLelinkHelper == null) {
            mLelinkHelper = new LelinkHelper(context, appKey, appSecret, listener);
        }

        return mLelinkHelper;
    }

    private ILelinkConfigListener mConfigListener;

    private void setIpConfig() {
        // onConfigNet reads mConfigListener each time it runs, so a later setConfigListener
        // changes the reported IP; with no listener the IP keeps the NetworkBean default, and the
        // type here is 5 GHz Wi-Fi.
        mLeLinkCast.setNetConfig(new IServerConfig() {
            @Override
            public NetworkBean onConfigNet() {
                NetworkBean networkBean = new NetworkBean();
                if (mConfigListener != null)
                    networkBean.ip = mConfigListener.getIp();
                networkBean.netType = NetworkBean.NET_WIFI_5G;
                return networkBean;
            }
        });
    }


    public void startServer(String deviceName) {
        // Passes -1 for both model and net type, which onStart turns into 0 and 101.
        startServer(deviceName, -1, -1);
    }

    /**
     * Configures the SDK and starts the cast service unless it is already running.
     * Option keys and action codes are LelinkCast SDK identifiers.
     *
     * @param deviceName device name announced by the service
     * @param model       preempt model, -1 falls back to 0 once the service starts
     * @param netType     network type, values other than 100 and 101 fall back to 101 once the service starts
     */
    public void startServer(String deviceName, int model, int netType) {
        Log.i(TAG, "startServer: " + "deviceName=" + deviceName + ", preemptModel = " + model + ", netType = " + netType);
        // These fields are read by onStart once the service comes up.
        this.mCurrentPreemptModel = model;
        this.mCurrentNetType = netType;
        ServerInfo serverInfo = getOption(65559, ServerInfo.class);
        // Starts only when the SDK reports no server info or a stopped status (0); otherwise the
        // call only updates the stored model and net type, which wait for a later onStart.
        if (serverInfo == null || serverInfo.serviceStatus == 0) {
            setOption(393234, 4);
            // Without a config listener, an empty serial number is still written to the SDK.
            String sn = "";
            if (mConfigListener != null)
                sn = mConfigListener.getSn();
            else
                Log.e(TAG, "未设置sn");
            Log.i(TAG, "startServer: 授权号=" + sn);
            setOption(393236, sn);
            setOption(393217, 1);
            // The device name is written under two separate option keys.
            setOption(65536, deviceName);
            setOption(393251, deviceName);
            setOption(393232, 0);
            setOption(393233, 0);
            setOption(393344, 0);
            setOption(393490, 1);
            // Projection mode defaults to 1 without a config listener; modes 1 and 3 select option
            // value 1, and any other mode selects 2.
            int mode = 1;
            if (mConfigListener != null)
                mode = mConfigListener.getProjectionMode();
            Log.i(TAG, "startServer: mode=" + mode);
            if (mode == 1 || mode == 3)
                setOption(65588, 1);
            else
                setOption(65588, 2);
            // The listener is registered before the start action so that onStart, which applies
            // the stored model and net type, is delivered.
            setOption(65555, mServerListener);
            performAction(4098);
        }
    }

    public void stopServer() {
        // The status returned by performAction is discarded.
        performAction(4099);
    }

    /**
     * Converts the SDK's reply to an int through its string form; -1 is logged as an invalid call
     * and returned to the caller, and a reply whose text is not an integer throws
     * NumberFormatException.
     */
    private int setOption(int key, Object... value) {
        Object result = mLeLinkCast.setOption(key, value);
        int statusCode = Integer.valueOf(result.toString());

        if (statusCode == -1) {
            Log.w(TAG, "setOption invalid call");
        }

        return statusCode;
    }

    /**
     * Reads an option from the SDK and casts it to the given class; returns null if
     * the SDK is missing or the cast fails.
     */
    private <T> T getOption(int key, Class<T> clazz) {
        if (mLeLinkCast != null) {
            Object value = mLeLinkCast.getOption(key);
            try {
                // A null value casts to null without an exception; a value of another type throws
                // ClassCastException, which is logged before null is returned.
                return clazz.cast(value);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        return null;
    }

    /**
     * Parses the SDK reply the same way as setOption, logging and returning -1.
     */
    private int performAction(int action, Object... info) {
        Object object = mLeLinkCast.performAction(action, info);
        int result = Integer.valueOf(object.toString());

        if (result == -1) {
            Log.w(TAG, "setOption invalid call");
        }

        return result;
    }


    /**
     * Stores the app-side listener that the SDK direction callbacks forward to; null stops the
     * forwarding.
     */
    public void setDirectionListener(ILelinkDirectionListener listener) {
        mDirectionListener = listener;
    }


    /**
     * Registers the SDK-side direction listener; the constructor calls it once.
     */
    private void setDirectionListener(IDirectionListener listener) {
        this.setOption(393286, listener);
    }

    /**
     * Like the other direction actions below, the status is logged only when it is -1 and is
     * otherwise discarded.
     */
    public void refreshQRCode() {
        performAction(24584);
    }

    public void addDirectionIp(String ip) {
        performAction(24596, ip);
    }

    public void deleteDirectionIp(String ip) {
        performAction(24585, ip);
    }

    public void cleanDirectionIplist() {
        performAction(24592);
    }

    public ArrayList<String> getBroadcastIpList() {
        // The cast checks only that the value is an ArrayList, not that its elements are strings;
        // null is returned when the SDK value is missing or of another type.
        return this.getOption(393287, ArrayList.class);
    }

    public int setCustomSetting(String redirectUrl, String errorUrl) {
        Log.i(TAG, "setCustomSetting redirectUrl: " + redirectUrl + "\nerrorUrl: " + errorUrl);
        CustomSetting customSetting = new CustomSetting();
        // Defaults are set first, and each is replaced only by a non-null, non-empty argument, so
        // passing null or an empty string keeps the default.
        customSetting.redirectUrl = "http://www.hpplay.com.cn";
        customSetting.errorUrl = "http://www.baidu.com";
        if (!TextUtils.isEmpty(redirectUrl)) {
            customSetting.redirectUrl = redirectUrl;
        }
        if (!TextUtils.isEmpty(errorUrl)) {
            customSetting.errorUrl = errorUrl;
        }
        // Returns the SDK status from setOption, which is -1 when the SDK rejects the call.
        return setOption(393283, customSetting);
    }


    /**
     * Replaces the listener that supplies the serial number, the projection mode and the IP read
     * by the network config.
     */
    public void setConfigListener(ILelinkConfigListener listener) {
        mConfigListener = listener;
    }
}
