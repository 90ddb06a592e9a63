/*
 * A singleton that picks a pin-code strategy from the stored pin mode and forwards calls to it.
 * createPinCode requires a started server and a session callback, releases any earlier delegate,
 * builds LocalPinCodeCreator for mode 2 or NetPinCodeCreator for modes 1 and 100, and registers
 * itself as the listener. Results come back through onSuccess and onError, which cache the code
 * and pass it on to the play controller and the session callback. In mode 100 a network failure
 * switches to the local creator.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PinCodeCreator extends PinCodeCreatorBase implements PinCodeEventListener {
    private final String TAG = "PinCodeCreator";
    private static PinCodeCreator instance;
    private PinCodeCreatorBase delegate = null;
    private Session session = Session.getInstance();
    private Context context;
    private int port;
    private String pinCode;

    private PinCodeCreator() {
    }

    /**
     * Returns null while pin mode is 0, so callers must check; an instance created earlier stays
     * in place until resetInstance.
     */
    public static synchronized PinCodeCreator getInstance() {
        if (PreferenceStore.getPinMode() == 0) {
            return null;
        }
        if (instance == null) {
            instance = new PinCodeCreator();
        }
        return instance;
    }

    public String getPinCode() {
        return pinCode;
    }

    @Override
    public void createPinCode(android.content.Context context, int port) {
        Session session = Session.getInstance();
        if (Session.getInstance().mServerState.get() != Bridge.SERVER_STARTED) {
            SinkLog.w(TAG, "createPinCode mismatch server state: " + Session.getInstance().mServerState.get());
            return;
        }
        if (session.mPinCodeCallback == null) {
            SinkLog.w(TAG, "createPinCode invalid callback");
            return;
        }

        this.context = context;
        this.port = port;

        // Releasing first means only one delegate's handler and requests stay active at a time.
        releaseDelegate();

        switch (PreferenceStore.getPinMode()) {
            case 2:
                delegate = new LocalPinCodeCreator();
                break;
            case 100:
                delegate = new NetPinCodeCreator();
                break;
            case 1:
                delegate = new NetPinCodeCreator();
                break;
            // Any other mode leaves delegate null, so every forwarding method below does nothing.
            default:
                break;
        }

        if (delegate != null) {
            delegate.setListener(this);
            delegate.createPinCode(context, port);
        }
    }

    @Override
    public void onSuccess(String pinCode, int nextTime) {
        SinkLog.i(TAG, "onSuccess pinCode: " + pinCode);
        // Cached for getPinCode before anyone is notified.
        this.pinCode = pinCode;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.updatePinCode(pinCode);
        }
        if (session.mPinCodeCallback != null) {
            session.mPinCodeCallback.onSuccess(pinCode, nextTime);
        }

        reportStatus("1", "0");
    }


    @Override
    public void onError(int errorCode, int statusCode, int nextTime) {
        SinkLog.i(TAG, "onError errorCode: " + errorCode);
        boolean handled = false;
        // In mode 100, an error from the first delegate, which calls back with nextTime 1,
        // switches to LocalPinCodeCreator instead of reporting the failure.
        if (nextTime == 1 && PreferenceStore.getPinMode() == 100) {
            releaseDelegate();
            delegate = new LocalPinCodeCreator();
            delegate.setListener(this);
            delegate.createPinCode(context, port);
            handled = true;
        }

        // When the fallback ran, the session callback hears nothing of the error, but the status
        // is still reported.
        if (!handled && session.mPinCodeCallback != null) {
            session.mPinCodeCallback.onError(errorCode, statusCode);
        }

        reportStatus("0", "100106007");
    }

    private void reportStatus(final String result, final String resultCode) {
    }

    private void releaseDelegate() {
        if (delegate != null) {
            delegate.release();
            delegate = null;
        }
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        releaseDelegate();
    }

    @Override
    public void stopRefresh() {
        if (delegate != null) {
            delegate.stopRefresh();
        }
    }

    @Override
    public void checkPinCode() {
        if (delegate == null) {
            return;
        }
        SinkLog.i(TAG, "checkPincode");
        delegate.checkPinCode();
    }

    @Override
    public void resetPinCode(int port) {
        if (delegate != null) {
            delegate.resetPinCode(port);
        }
    }

    /**
     * Not synchronized and does not release the current delegate; the next getInstance builds a
     * new instance.
     */
    public static void resetInstance() {
        instance = null;
    }
}
