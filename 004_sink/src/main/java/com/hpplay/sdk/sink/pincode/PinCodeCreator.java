/*
 * Singleton front for pin-code generation that picks a concrete creator from the stored pin mode
 * and relays that creator's results. createPinCode checks the session state and releases any
 * previous creator. It then builds a NetPinCodeCreator for modes 1 and 100 or a
 * LocalPinCodeCreator for mode 2, and registers itself as that creator's listener. onSuccess and
 * onError forward to the current PlayController and the session's pinCodeCallback and report a
 * business status to the cloud. In mode 100 a failed network request with retry 1 switches to
 * local generation.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PinCodeCreator extends CodeCreator implements CodeCreatorListener {
    private final String TAG = "PinCodeCreator";
    private static PinCodeCreator instance;
    private CodeCreator creator = null;
    private SessionManager sinkStore = SessionManager.getInstance();
    private String pinCode;
    private int port;
    private Context context;

    /**
     * Returns null while pin mode is 0, so callers must null-check; otherwise it lazily creates
     * the single shared instance.
     */
    public static synchronized PinCodeCreator getInstance() {
        // pin mode 0: pin code disabled
        if (SinkPreferences.getPinMode() == 0) {
            return null;
        }
        if (instance == null) {
            instance = new PinCodeCreator();
        }
        return instance;
    }

    private PinCodeCreator() {
    }

    public String getPinCode() {
        return pinCode;
    }

    @Override
    public void createPinCode(Context context, int port) {
        SessionManager mStore = SessionManager.getInstance();

        // Generation proceeds only when the session's minDevices is 2; any other value leaves the
        // current creator running untouched.
        if (SessionManager.getInstance().minDevices != 2) {
            SinkLog.w(TAG, "createPinCode mismatch server state: "
                    + SessionManager.getInstance().minDevices);
            return;
        }

        // Without a session callback the code has nowhere to go, so nothing is created.
        if (mStore.pinCodeCallback == null) {
            SinkLog.w(TAG, "createPinCode invalid callback");
            return;
        }

        // Saved so onError can start the local fallback with the same context and port.
        this.context = context;
        this.port = port;
        releaseCreator();
        switch (SinkPreferences.getPinMode()) {
            case 1:
            case 100:
                creator = new NetPinCodeCreator();
                break;
            case 2:
                creator = new LocalPinCodeCreator();
                break;
            // Any other mode leaves creator null, so no code is generated and no callback fires.
            default:
                break;
        }
        if (creator != null) {
            creator.setListener(this);
            creator.createPinCode(context, port);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        releaseCreator();
    }

    private void releaseCreator() {
        if (creator != null) {
            creator.release();
            creator = null;
        }
    }

    @Override
    public void onSuccess(String pinCode, int type) {
        SinkLog.i(TAG, "onSuccess pinCode: " + pinCode);
        // Cached before notifying, so getPinCode returns the new code during the callbacks below.
        this.pinCode = pinCode;
        PlayController currPlayController = BusinessManager.getInstance().getPlayController();
        if (null != currPlayController) {
            currPlayController.updatePinCode(pinCode);
        }
        if (null != sinkStore.pinCodeCallback) {
            sinkStore.pinCodeCallback.onSuccess(pinCode, type);
        }
        reportStatus("1", "0");
    }

    @Override
    public void onError(int errorCode, int errorType, int retry) {
        SinkLog.i(TAG, "onError errorCode: " + errorCode);
        boolean handled = false;
        // LocalPinCodeCreator reports its failure with retry 2, so a local error never re-enters
        // this fallback.
        if (retry == 1) {
            // pin mode 100: fall back to local generation when the net request fails
            if (SinkPreferences.getPinMode() == 100) {
                releaseCreator();
                creator = new LocalPinCodeCreator();
                creator.setListener(this);
                creator.createPinCode(context, port);
                handled = true;
            }
        }

        // When the fallback takes over, the session callback is not told of the network error, but
        // the failure status below is still reported.
        if (!handled && null != sinkStore.pinCodeCallback) {
            sinkStore.pinCodeCallback.onError(errorCode, errorType);
        }

        reportStatus("0", "100106007");
    }

    private void reportStatus(String status, String errorCode) {
        BusinessDataBean reportData = new BusinessDataBean();
        reportData.st = "13501";
        reportData.sn = "106";
        reportData.status = status;
        reportData.errorcode = errorCode;
        CloudDataReporter.getInstance().reportBusinessData(reportData);
    }

    /**
     * Only drops the reference; it does not call release on the current creator.
     */
    public static void reset() {
        instance = null;
    }
}
