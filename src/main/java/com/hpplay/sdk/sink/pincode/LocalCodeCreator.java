/*
 * Derives a pin code offline from the device IP and service port, while decodePinCode turns a code
 * back into address parts for logging. The code joins a leading 8, a three-digit quotient, a
 * two-digit remainder, a two-digit random divisor and the port offset from 52244.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LocalCodeCreator extends BaseCodeCreator {
    private static final String TAG = "LocalCodeCreator";
    /**
     * The port offset in the code is counted from this base, so port 52244 encodes as "0".
     */
    private static final int BASE_PORT = 52244;

    @Override
    public void createPinCode(Context context, int port) {
        String ip = Session.getInstance().getIPAddress(context);
        // An empty address reports producer 2 with error -1 -1 and produces no code.
        if (TextUtils.isEmpty(ip)) {
            SinkLog.w(TAG, "createPinCode should never be here");
            if (listener != null) {
                listener.onError(-1, -1, 2);
            }
            return;
        }
        SinkLog.i(TAG, "createPinCode ip: " + ip + " port: " + port);
        String[] result = ip.split("\\.");
        int[] intResult = new int[result.length];
        for (int i = 0; i < result.length; i++) {
            intResult[i] = Integer.parseInt(result[i]);
        }
        int num = intResult[2] * 256 + intResult[3];
        // ic is random in 66 to 98, so it always has two digits, and num up to 65535 divided by 66
        // stays under 1000, which keeps the fixed-width fields fixed.
        int ic = (int) (Math.random() * 33) + 66;
        int qos = num / ic;
        int mol = num % ic;
        // With num 266, ic 70 and port 52244: qos 3 and mol 56 give "8" + "003" + "56" + "70" +
        // "0" = "800356700".
        String code = "8" + String.format("%03d", Integer.valueOf(qos)) + String.format("%02d", Integer.valueOf(mol)) + ic + (port - BASE_PORT);
        if (listener != null) {
            listener.onSuccess(code, 2);
        }
    }

    @Override
    public void release() {

    }

    /**
     * 配网码解码算法
     */
    public static void decodePinCode(String code) {
        if (TextUtils.isEmpty(code)) {
            SinkLog.i(TAG, "decodePinCode null");
            return;
        }
        // The fixed offsets mirror createPinCode's layout, and the port offset is whatever follows
        // index 8.
        int qos = Integer.parseInt(code.substring(1, 4));
        int mol = Integer.parseInt(code.substring(4, 6));
        int ic = Integer.parseInt(code.substring(6, 8));
        int port = BASE_PORT + Integer.parseInt(code.substring(8, code.length()));
        // Reverses the encoding. For example, 3 × 70 + 56 = 266 gives octets 1 and 10.
        int num = qos * ic + mol;
        int third = num / 256;
        int fourth = num % 256;
        SinkLog.i(TAG, "decodePinCode num: " + num + " quotient: " + qos + " remainder: " + mol + " divisor: " + ic);
        SinkLog.i(TAG, "decodePinCode ip : *.*." + third + "." + fourth + ":" + port);
    }
}
