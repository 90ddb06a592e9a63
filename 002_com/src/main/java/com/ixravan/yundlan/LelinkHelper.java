/*
 * Wraps a single cast SDK receiver instance, built from the app id and secret, behind
 * integer-coded option and action calls. startServer writes the device name, serial number and
 * projection mode into the SDK, registers mServerListener and starts the service. The listener's
 * onStart then pushes back the preempt mode and network type that startServer stored in the two
 * mCurrent fields. Every other public method is a thin call through setOption, getOption or
 * performAction with a fixed code.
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
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.yundlan.utils.NetworkUtils;

import java.util.ArrayList;


public class LelinkHelper {
    private final String TAG = "LelinkHelper";
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static LelinkHelper mLelinkHelper;
    private LelinkCast mLeLinkCast;
    private Context mContext;
    public PassBean mReceivePassBean;
    private String mCurrentName = "";
    /**
     * -1 means not chosen by the caller, and onStart turns it into 0.
     */
    private int mCurrentPreemptModel = -1;
    /**
     * -1, or any value other than 100 or 101, is turned into 101 by onStart.
     */
    private int mCurrentNetType = -1;
    private Intent mIntent = new Intent();

    private LelinkHelper() {
    }

    /**
     * The SDK gets the application context so it does not hold on to an activity, while mContext
     * keeps whatever context was passed. The network config is registered right after the SDK
     * object is built.
     */
    private LelinkHelper(Context context) {
        mContext = context;
        mLeLinkCast = new LelinkCast(mContext.getApplicationContext(), ConstantValue.APP_ID, ConstantValue.APP_SECRET);
        setIpConfig();

    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static LelinkHelper getInstance(Context context) {
        if (mLelinkHelper == null) {
            mLelinkHelper = new LelinkHelper(context);
        }
        return mLelinkHelper;
    }

    /**
     * The SDK calls back into onConfigNet to learn its address. The callback supplies the current
     * IP and always reports a fixed 5G Wi-Fi type, whatever network the device is actually on.
     */
    private void setIpConfig() {
        IServerConfig setConfig = new IServerConfig() {
            @Override
            public NetworkBean onConfigNet() {
                NetworkBean networkBean = new NetworkBean();
                networkBean.ip = NetworkUtils.getIPAddress(true);
                networkBean.netType = NetworkBean.NET_WIFI_5G;
                return networkBean;
            }
        };
        mLeLinkCast.setNetConfig(setConfig);
    }


    void startServer(String name) {
        startServer(name, -1, -1);
    }

    /**
     * The preempt and network values are stored before anything else so that onStart, which fires
     * after action 4098 starts the service, can read them.
     */
    void startServer(String deviceName, int preemptModel, int netType) {
        Log.i(TAG, "startServer: deviceName=" + deviceName + ", preemptModel = " + preemptModel + ", netType = " + netType);
        mCurrentPreemptModel = preemptModel;
        mCurrentNetType = netType;
        // A null reply, or a status of 0, sends the code into the configuration branch; any other
        // status skips it and leaves the running service as it is.
        ServerInfo serverInfo = getOption(65559, ServerInfo.class);
        // configure and start the service only when it isn't running yet
        if (serverInfo == null || serverInfo.serviceStatus == 0) {
            setOption(393234, 4);
            String sn = MyApp.getSn();
            Log.i(TAG, "startServer: 授权号=" + sn);
            setOption(393236, sn);
            setOption(393217, 1);
            setOption(65536, deviceName);
            setOption(393251, deviceName);
            setOption(393232, 0);
            setOption(393233, 0);
            // Projection mode 1 or 3 maps to option value 1, and every other mode maps to 2. For
            // example, mode 3 gives 1 and mode 2 gives 2.
            int mode = MyApp.getProjectionMode();
            Log.i(TAG, "startServer: mode=" + mode);
            if (mode == 1 || mode == 3) {
                setOption(65588, 1);
            } else {
                setOption(65588, 2);
            }

            // The listener must be registered before the start action, or the onStart callback
            // that applies the preempt mode would be missed.
            setOption(65555, mServerListener);


            performAction(4098);
        }
        // Updated even when the service was already running and no option was rewritten.
        mCurrentName = deviceName;
    }

    public void stopServer() {
        performAction(4099);
    }

    /**
     * Built by a field initializer, so it is already set when startServer registers it, although
     * it is declared below the constructor.
     */
    private IServerListener mServerListener = new IServerListener() {

        @Override
        public void onStart(int service, ServerInfo info) {
            StringBuilder sb = new StringBuilder()
                    .append("onStart service: ").append(service)
                    .append(" deviceName: ").append(info.deviceName);
            if (mCurrentPreemptModel == -1) {
                mCurrentPreemptModel = 0;
            }
            // Only 100 and 101 pass through unchanged. startServer(name) stores -1, -1, so onStart
            // sends 0 and 101.
            if (mCurrentNetType != 100
                    && mCurrentNetType != 101) {
                mCurrentNetType = 101;
            }
            Log.i(TAG, "onStart: " + sb.toString() + ", model = " + mCurrentPreemptModel + ", netType = " + mCurrentNetType);
            LelinkHelper.this.setOption(65543, mCurrentPreemptModel, mCurrentNetType);
        }

        @Override
        public void onStop(int service) {
            StringBuilder sb = new StringBuilder()
                    .append("onStop service: ").append(service);
            Log.i(TAG, "onStop: " + sb.toString());
        }

        @Override
        public void onError(int service, int what, int extra) {
            StringBuilder sb = new StringBuilder()
                    .append("onError service: ").append(service)
                    .append(" what: ").append(what)
                    .append(" extra: ").append(extra);
            Log.e(TAG, "onError: " + sb.toString());
        }

        @Override
        public void onAuthSDK(int service, int authing) {
            Log.i(TAG, "onAuthSDK status: " + authing);
            // Status 0 and any value outside 0 to 3 are only logged by the line above.
            switch (authing) {
                case 0:
                    break;
                case 1:
                    Log.i(TAG, "onAuthSDK: 认证成功。");
                    break;
                case 2:
                    Log.i(TAG, "onAuthSDK: 认证失败。");
                    break;
                case 3:
                    Log.i(TAG, "onAuthSDK: 连接认证服务器失败。");
                    break;
            }
        }


        @Override
        public void onCast(int service, CastInfo castInfo) {
            StringBuilder sb = new StringBuilder()
                    .append("onCast service: ").append(service)
                    .append(" key: ").append(castInfo.key)
                    .append("\nurl: ").append(castInfo.url)
                    .append("\ncastType: ").append(castInfo.castType)
                    .append("\nmimetype: ").append(castInfo.mimeType)
                    .append("\nprotocol: ").append(castInfo.protocol)
                    .append("\ninfoType: ").append(castInfo.infoType)
                    .append("\nstartPosition: ").append(castInfo.startPosition)
                    .append("\nhadleInside: ").append(castInfo.handleInside);
            Log.i(TAG, "onCast: " + sb.toString());
        }

        @Override
        public void onAuthConnect(int service, String authCode, int expiry) {
            StringBuilder sb = new StringBuilder()
                    .append("onAuth service: ").append(service)
                    .append(" authCode: ").append(authCode)
                    .append("\nexpiry: ").append(expiry);
            Log.i(TAG, "投屏码连接 onAuthConnect: " + sb.toString());
        }

        @Override
        public void onConnect(int service, ClientInfo clientInfo) {
            StringBuilder sb = new StringBuilder()
                    .append("onConnect name ").append(clientInfo.name)
                    .append("  id: ").append(clientInfo.clientID);
            Log.i(TAG, "onConnect: " + sb.toString());
        }

        @Override
        public void onDisconnect(int service, ClientInfo clientInfo) {
            Log.i(TAG, "onDisconnect: " + clientInfo.toString());
        }
    };

    /**
     * Each SDK reply is turned into an int through its string form, so a reply whose text is not a
     * whole number throws NumberFormatException. A result of -1 is logged as a warning and still
     * returned to the caller.
     */
    public int setOption(int type, Object... obj) {
        int result = Integer.valueOf(mLeLinkCast.setOption(type, obj).toString());
        if(result==-1)
            Log.w(TAG,"setOption invalid call");
        return result;
    }

    public <T> T getOption(int type, Class<T> clazz) {
        if (mLeLinkCast != null) {
            Object result = mLeLinkCast.getOption(type);
            try {
                // A null result casts to null. A value of the wrong type throws
                // ClassCastException, which is logged here, and the method then falls through to
                // return null.
                return clazz.cast(result);
            } catch (Exception e) {
                Log.w(TAG,e);
            }
        }
        return null;
    }

    /**
     * Parses the reply and reports -1 the same way as setOption.
     */
    public int performAction(int type, Object... obj) {
        int result = Integer.valueOf(mLeLinkCast.performAction(type, obj).toString());
        if(result==-1)
            Log.w(TAG,"setOption invalid call");
        return result;
    }

    public void setDirectionListener(IDirectionListener listener1) {
         setOption(393286, listener1);
    }

    public void refreshQRCode() {
     performAction(24584);
    }

    public void addDirectionIp(String name) {

        performAction(24596, name);
    }

    public void deleteDirectionIp(String name) {

        performAction(24585, name);
    }

    public void cleanDirectionIplist() {
        performAction(24592);
    }

    public ArrayList<String> getBroadcastIpList() {
        // This unchecked cast yields null when the option is not an ArrayList.
        return (ArrayList<String>) getOption(393287, ArrayList.class);
    }

    public int setCustomSetting(String redirection, String error) {
        Log.i(TAG, "setCustomSetting redirectUrl: " + redirection + "\nerrorUrl: " + error);

        // The built-in default URLs apply only when an argument is null or empty, so passing ("",
        // null) keeps both defaults.
        CustomSetting customSetting = new CustomSetting();
       
        customSetting.redirectUrl = "http://www.hpplay.com.cn";
        customSetting.errorUrl = "http://www.baidu.com";
        if (!TextUtils.isEmpty(redirection)) {
            customSetting.redirectUrl = redirection;
        }
        if (!TextUtils.isEmpty(error)) {
            customSetting.errorUrl = error;
        }
        // Returns the SDK's parsed result code, with -1 for a rejected call.
        return setOption(393283, customSetting);
    }


}
