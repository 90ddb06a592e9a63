/*
 * Builds a pin code offline from the device IP and port and reports it synchronously to the
 * listener with type 2. decodePinCode reverses the layout and only logs the recovered octets and
 * port; release has nothing to free.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * <p>
 * 2 本地生成方式，客户端本地生成，与当前设备的ip和端口有关。
 * <p>
 * 格式为：8 + 商(3位) + 余数(2位) + 除数 + (端口 - 52244)
 * <p>
 * IPnum = ip[2] * 256 + ip[3]
 * <p>
 * 除数 = 66 + Random(0-32)，商与余数为 IPnum 除以除数所得
 */
public class LocalPinCodeCreator extends PinCodeCreatorBase {
    private static final String TAG = "LocalCodeCreator";
    private static final int PORT_BASE = 52244;

    /**
     * 生成pinCode
     */
    @Override
    public void createPinCode(Context context, int port) {
        String ip = Session.getInstance().getIPAddress(context);
        // An empty IP is reported as error -1 with retry 2, which PinCodeCreator does not treat as
        // a trigger for the fallback.
        if (TextUtils.isEmpty(ip)) {
            SinkLog.w(TAG, "createPinCode should never be here");
            if (listener != null) {
                listener.onError(-1, -1, 2);
            }
            return;
        }
        SinkLog.i(TAG, "createPinCode ip: " + ip + " port: " + port);
        // Expects a dotted IPv4 string with at least four numeric parts; only the third and fourth
        // are used.
        String[] parts = ip.split("\\.");
        int[] t = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            t[i] = Integer.parseInt(parts[i]);
        }
        int num = t[2] * 256 + t[3];
        // The divisor ranges from 66 to 98, so it always has two digits. The remainder stays below
        // the divisor, and 65535 / 66 = 992 keeps the quotient within three digits, so the fixed
        // slices in decodePinCode line up.
        int d = 66 + (int) (Math.random() * 33);
        int e = num / d;
        int f = num % d;
        // Example: ip x.x.1.10 gives num 266; with d 70, e is 3 and f is 56, so port 52244 yields
        // "800356700".
        String pinCode = "8" + String.format("%03d", e) + String.format("%02d", f)
                + d + (port - PORT_BASE);
        if (listener != null) {
            listener.onSuccess(pinCode, 2);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
    }

    public static void decodePinCode(String pinCode) {
        if (TextUtils.isEmpty(pinCode)) {
            SinkLog.i(TAG, "decodePinCode null");
        } else {
            // Slices 1-4, 4-6 and 6-8 hold the quotient, remainder and divisor; the rest is the
            // port offset. Tracing "800356700": 3 * 70 + 56 = 266, giving octets 1 and 10 and port
            // 52244.
            int e = Integer.parseInt(pinCode.substring(1, 4));
            int f = Integer.parseInt(pinCode.substring(4, 6));
            int d = Integer.parseInt(pinCode.substring(6, 8));
            int port = Integer.parseInt(pinCode.substring(8, pinCode.length())) + PORT_BASE;
            int num = e * d + f;
            int ip3 = num / 256;
            int ip4 = num % 256;
            SinkLog.i(TAG, "decodePinCode num: " + num + " quotient: " + e + " remainder: " + f + " divisor: " + d);
            SinkLog.i(TAG, "decodePinCode ip : *.*." + ip3 + "." + ip4 + ":" + port);
        }
    }
}
