/*
 * Wraps a casting-receiver SDK object (LelinkCast) behind ILelinkHelper as one shared instance, so
 * callers configure and start the receiver through numeric option and action keys. The constructor
 * builds the cast object and registers a direction callback and a network-config callback; both
 * read the listener fields when the SDK invokes them, not when registered. startServer stores the
 * preempt model and net type, pushes a series of options and then issues the start action. The
 * server listener's onStart later sends those stored values back, normalized.
 */
package com.ixravan.yundlan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.qihoo360.replugin.RePlugin;
import com.ixravan.baseleink.ILelinkConfigListener;
import com.ixravan.baseleink.ILelinkDirectionListener;
import com.ixravan.baseleink.ILelinkHelper;

import java.util.ArrayList;

public class LelinkHelper implements ILelinkHelper {

    private final String TAG = "LelinkHelper";
    private ILelinkDirectionListener mDirectionListener;
    private ILelinkConfigListener mConfigListener;
    /**
     * Shared instance created lazily by getInstance; once set, it is never replaced.
     */
    private static LelinkHelper mLelinkHelper;
    private LelinkCast mLeLinkCast;
    /**
     * Stored by startServer and read in onStart, where the unset value -1 is turned into 0.
     */
    private int mCurrentPreemptModel = -1;
    /**
     * Stored by startServer; onStart keeps only 100 or 101 and turns anything else into 101.
     */
    private int mCurrentNetType = -1;

    /**
     * Only the first call uses its arguments; later calls return the same instance and ignore the
     * context, ids and listener passed in, so use setConfigListener to swap the listener
     * afterwards.
     */
    public static LelinkHelper getInstance(Context context, String projectId, String projectSecret, ILelinkConfigListener listener) {
        if (mLelinkHelper == null) {
            mLelinkHelper = new LelinkHelper(context, projectId, projectSecret, listener);
        }
        return mLelinkHelper;
    }

    private LelinkHelper() {
    }

    private LelinkHelper(Context context, String projectId, String projectSecret, ILelinkConfigListener listener) {
        mConfigListener = listener;
        mLeLinkCast = new LelinkCast(context.getApplicationContext(), projectId, projectSecret);
        // Resolves to the private overload because the argument is an SDK IDirectionListener. Each
        // callback forwards to mDirectionListener as read at callback time, so a public listener
        // set later still receives events, and events with no listener are only logged.
        setDirectionListener(new IDirectionListener() {

            @Override
            public void onDirectionQRReady(String qrcode) {
                Log.e(TAG, "onDirectionQRReady : " + qrcode);
                if (mDirectionListener != null) {
                    mDirectionListener.onDirectionQRReady(qrcode);
                }
            }

            @Override
            public void onDirectionH5QRReady(String qrcode) {
                Log.e(TAG, "onDirectionH5QRReady : " + qrcode);
                if (mDirectionListener != null) {
                    mDirectionListener.onDirectionH5QRReady(qrcode);
                }
            }

            @Override
            public void onBroadcastResult(int what, String ip, int result) {
                Log.e(TAG, "onBroadcastResult " + "type : " + what + ", ip : " + ip + ", result : " + result);
                if (mDirectionListener != null) {
                    mDirectionListener.onBroadcastResult(what, ip, result);
                }
            }
        });
        // Registered during construction so the network-config callback is in place before any
        // startServer call.
        setIpConfig();
    }

    private void setIpConfig() {
        // 添加自定义网卡IP支持
        mLeLinkCast.setNetConfig(new IServerConfig() {
            @Override
            public NetworkBean onConfigNet() {
                NetworkBean bean = new NetworkBean();
                // The IP is fetched from the config listener each time the SDK asks; with no
                // listener the bean keeps its default ip.
                if (mConfigListener != null) {
                    bean.ip = mConfigListener.getIp();
                }
                // The net type is fixed to the 5G Wi-Fi constant whatever the listener provides.
                bean.netType = NetworkBean.NET_WIFI_5G;
                return bean;
            }
        });
    }

    /**
     * 启动投屏服务器
     *
     * @param deviceName 设备名称
     */
    public void startServer(String deviceName) {
        // Passing -1 for both leaves the choice to onStart, which turns them into model 0 and net
        // type 101.
        startServer(deviceName, -1, -1);
    }

    /**
     * 启动投屏服务器
     *
     * @param deviceName   设备名称
     * @param preemptModel 抢占模式
     * @param netType      网络类型
     */
    public void startServer(String deviceName, int preemptModel, int netType) {
        Log.i(TAG, "startServer: deviceName=" + deviceName + ", preemptModel = " + preemptModel + ", netType = " + netType);
        // Stored before the check below, so a call that returns early still replaces the values
        // onStart will send.
        this.mCurrentPreemptModel = preemptModel;
        this.mCurrentNetType = netType;
        // If the option read as a ServerInfo reports a nonzero serviceStatus, the method returns
        // without setting anything or starting; a null result or a status of 0 lets it continue.
        ServerInfo info_1 = getOption(65559, ServerInfo.class);
        if (info_1 != null && info_1.serviceStatus != 0) {
            return;
        }
        setOption(65536, deviceName);
        setOption(65555, mServerListener);
        mLeLinkCast.setOption(65689, mIRightsListener);
        mLeLinkCast.setOption(393234, 4);
        setOption(393236, DeviceUtil.getAID(RePlugin.fetchContext("self")));
        setOption(393217, 1);
        setOption(65536, deviceName);
        setOption(393251, deviceName);

        setOption(393232, 0);
        setOption(393233, 0);
        setOption(393344, 0);
        setOption(393490, 1);
        // Mode defaults to 1 without a config listener. Modes 1 and 3 map to option value 1 and
        // every other mode to 2, so mode 2 gives 2 and mode 0 gives 2.
        int mode = 1;
        if (mConfigListener != null) {
            mode = mConfigListener.getProjectionMode();
        }
        Log.i(TAG, "startServer: mode=" + mode);
        if (mode == 1 || mode == 3) {
            setOption(65588, 1);
        } else {
            setOption(65588, 2);
        }
        setOption(65555, mServerListener);
        // The start action comes last, after the server listener and all options are set.
        performAction(4098);
    }

    /**
     * 停止投屏服务器
     */
    public void stopServer() {
        performAction(4099);
    }

    /**
     * 设置属性，用于启动、配置
     */
    public int setOption(int key, Object... value) {
        int ret;
        // The SDK returns an Object whose string form is parsed as an int, so the result must
        // print as a decimal number.
        ret = Integer.valueOf(mLeLinkCast.setOption(key, value).toString());
        if (ret == -1) {
            Log.w(TAG, "setOption invalid call");
        }
        return ret;
    }

    /**
     * 获取属性
     */
    public <T> T getOption(int key, Class<T> clazz) {
        // Guards only a missing cast object; a key the SDK answers with null also ends as null
        // through the cast below.
        if (mLeLinkCast == null) {
            return null;
        }
        Object obj = mLeLinkCast.getOption(key);
        // Class.cast throws ClassCastException when the value is not of the requested type; that
        // is logged and null is returned, so callers get null for both missing and mismatched
        // values.
        try {
            return clazz.cast(obj);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return null;
    }


    /**
     * 执行相关操作，退出投屏等
     */
    public int performAction(int key, Object... value) {
        int ret;
        // Same int parsing and -1 warning as setOption, including its log text.
        ret = Integer.valueOf(mLeLinkCast.performAction(key, value).toString());
        if (ret == -1) {
            Log.w(TAG, "setOption invalid call");
        }
        return ret;
    }

    /**
     * Only stores the listener; the forwarding callbacks built in the constructor read it, so it
     * can be set or cleared at any time.
     */
    public void setDirectionListener(ILelinkDirectionListener listener) {
        mDirectionListener = listener;
    }

    /**
     * Hands the SDK callback to the cast object under the direction-listener option key.
     */
    private void setDirectionListener(IDirectionListener listener) {
        // 用于响应投屏码状态回调
        setOption(393286, listener);
    }

    public void refreshQRCode() {
        // 刷新投屏码
        performAction(24584);
    }

    public void addDirectionIp(String ip) {
        // 增加自带广播功能的ip地址
        performAction(24596, ip);
    }

    public void deleteDirectionIp(String ip) {
        // 删除自带广播功能的ip
        performAction(24585, ip);
    }

    public void cleanDirectionIplist() {
        // 清除广播功能的ip地址
        performAction(24592);
    }

    /**
     * The raw ArrayList cast does not check that elements are Strings, and null comes back when
     * the option is absent or not an ArrayList.
     */
    public ArrayList<String> getBroadcastIpList() {
        // 获取广播IP列表
        return getOption(393287, ArrayList.class);
    }

    /**
     * <p>设置投屏成功、失败的跳转的url</p>
     * 若无自定义功能，此处传入null即可
     *
     * @param redirectUrl 投屏成功的跳转链接
     * @param errorUrl    投屏失败的跳转链接
     */
    public int setCustomSetting(String redirectUrl, String errorUrl) {
        Log.i(TAG, "setCustomSetting redirectUrl: " + redirectUrl + "\nerrorUrl: " + errorUrl);
        CustomSetting customSetting = new CustomSetting();
        // Both fields start with built-in defaults; each is replaced only by a non-empty argument,
        // since TextUtils.isEmpty treats null and "" alike. Passing ("", x) keeps the default
        // redirect and sets the error page to x.
        customSetting.redirectUrl = "http://www.hpplay.com.cn";
        customSetting.errorUrl = "http://www.baidu.com";
        if (!TextUtils.isEmpty(redirectUrl)) {
            customSetting.redirectUrl = redirectUrl;
        }
        if (!TextUtils.isEmpty(errorUrl)) {
            customSetting.errorUrl = errorUrl;
        }
        // Returns setOption's parsed int, so -1 reaches the caller.
        return setOption(393283, customSetting);
    }

    /**
     * Replaces the listener read by onConfigNet and startServer; it affects the next network query
     * and the next start.
     */
    public void setConfigListener(ILelinkConfigListener listener) {
        mConfigListener = listener;
    }


    /**
     * Field initializers run before the constructor body, so this listener exists before
     * startServer registers it.
     */
    private IServerListener mServerListener = new IServerListener() {
        @Override
        public void onStart(int type, ServerInfo serverInfo) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onStart service: ").append(type).append(" deviceName: ").append(serverInfo.deviceName);
            String _msg = sb.toString();
            // Example: startServer(name) stores -1 and -1, so here the model becomes 0 and the net
            // type 101; startServer(name, 2, 100) keeps 2 and 100.
            if (mCurrentPreemptModel == -1) {
                mCurrentPreemptModel = 0;
            }
            if (mCurrentNetType != 100 && mCurrentNetType != 101) {
                mCurrentNetType = 101;
            }
            Log.i(TAG, "onStart: " + _msg + ", model = " + mCurrentPreemptModel + ", netType = " + mCurrentNetType);
            // Sends both stored values in one option call once the service reports started.
            setOption(65543, mCurrentPreemptModel, mCurrentNetType);
        }

        @Override
        public void onStop(int type) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onStop service: ").append(type);
            String _msg = sb.toString();
            Log.i(TAG, "onStop: " + _msg);
        }

        @Override
        public void onError(int type, int errorCode, int subCode) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onError service: ").append(type)
                    .append(" what: ").append(errorCode).append(" extra: ").append(subCode);
            String errorMsg = sb.toString();
            Log.e(TAG, "onError: " + errorMsg);
        }

        @Override
        public void onAuthSDK(int type, int result) {
            Log.i(TAG, "onAuthSDK status: " + result);
            // Results other than 1, 2 and 3 are reported only by the log line above.
            switch (result) {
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
        public void onCast(int type, CastInfo castInfo) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onCast service: ").append(type);
            sb.append(" key: ").append(castInfo.key).append("\n");
            sb.append("url: ").append(castInfo.url).append("\n");
            sb.append("castType: ").append(castInfo.castType).append("\n");
            sb.append("mimetype: ").append(castInfo.mimeType).append("\n");
            sb.append("protocol: ").append(castInfo.protocol).append("\n");
            sb.append("infoType: ").append(castInfo.infoType).append("\n");
            sb.append("startPosition: ").append(castInfo.startPosition).append("\n");
            sb.append("hadleInside: ").append(castInfo.handleInside);
            String _msg = sb.toString();
            Log.i(TAG, "onCast: " + _msg);
        }

        @Override
        public void onAuthConnect(int type, String shortUrl, int expire) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onAuth service: ").append(type);
            sb.append(" authCode: ").append(shortUrl).append("\n");
            sb.append("expiry: ").append(expire);
            String _msg = sb.toString();
            Log.i(TAG, "投屏码连接 onAuthConnect: " + _msg);
        }

        @Override
        public void onConnect(int type, ClientInfo clientInfo) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onConnect name ").append(clientInfo.name).append("  id: ").append(clientInfo.clientID);
            String _msg = sb.toString();
            Log.i(TAG, "onConnect: " + _msg);
        }

        @Override
        public void onDisconnect(int type, ClientInfo clientInfo) {
            Log.i(TAG, "onDisconnect: " + clientInfo.toString());
        }
    };

    private IRightsListener mIRightsListener = new IRightsListener() {
        @Override
        public void onRightsCallback(String s) {

        }
    };
}
