/*
 * Picks a pin code generator from the configured pin code mode, runs it, and passes its result on
 * to the session callback and the play controller. One shared instance wraps one concrete creator
 * at a time. createPinCode builds a local or remote creator, registers itself as that creator's
 * listener and starts it, and the creator answers through onSuccess or onError. stop,
 * checkPinCode, handleState and release only forward to the current creator, so they do nothing
 * until createPinCode has built one.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.StoreConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PinCodeCreator extends PinCodeCreatorBase implements PinCodeListener {
    private static PinCodeCreator instance = null;
    private final String TAG = "PinCodeCreator";
    private Context context;
    /**
     * The generator currently in use. createPinCode and a mode 100 retry replace it, and
     * releaseCreator sets it to null.
     */
    private PinCodeCreatorBase creator = null;
    private String pinCode;
    private int pinCodeType;
    private Session session;

    private PinCodeCreator() {
        this.session = null;
        this.session = Session.getInstance();
    }

    /**
     * Returns null whenever the pin code mode is 0, even if an instance was built earlier, so
     * every caller must check for null.
     */
    public static synchronized PinCodeCreator getInstance() {
        PinCodeCreator pinCodeCreator;
        synchronized (PinCodeCreator.class) {
            if (StoreConfig.getPinCodeMode() == 0) {
                pinCodeCreator = null;
            } else {
                if (instance == null) {
                    instance = new PinCodeCreator();
                }
                pinCodeCreator = instance;
            }
        }
        return pinCodeCreator;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    @Override
    public void createPinCode(Context context, int pinCodeType) {
        // Both the server state check and the callback check must pass. Otherwise the call only
        // logs, and the current creator and the saved arguments stay as they were.
        if (Session.getInstance().mServerState.get() != Bridge.SERVER_STARTED) {
            SinkLog.w("PinCodeCreator", "createPinCode mismatch server state: " + Session.getInstance().mServerState.get());
        } else if (Session.getInstance().mPinCodeCallback == null) {
            SinkLog.w("PinCodeCreator", "createPinCode invalid callback");
        } else {
            // The context and type are kept so that onError can restart generation on a remote
            // creator with the same arguments.
            this.context = context;
            this.pinCodeType = pinCodeType;
            // The old creator is released before a new one is chosen, so only one creator reports
            // to this listener at a time.
            releaseCreator();
            int pinCodeSource = StoreConfig.getPinCodeMode();
            switch (pinCodeSource) {
                case 1:
                case 100:
                    this.creator = new LocalPinCodeCreator();
                    break;
                case 2:
                    this.creator = new RemotePinCodeCreator();
                    // Any mode other than 1, 100 or 2 leaves creator null, so nothing is started
                    // and no callback fires.
                    break;
            }
            PinCodeCreatorBase pinCodeCreatorBase = this.creator;
            if (pinCodeCreatorBase != null) {
                pinCodeCreatorBase.setPinCodeListener(this);
                this.creator.createPinCode(context, pinCodeType);
            }
        }
    }

    @Override
    public void onSuccess(String pinCode, int pinCodeType) {
        SinkLog.i("PinCodeCreator", "onSuccess pinCode: " + pinCode);
        this.pinCode = pinCode;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.updatePinCode(pinCode);
        }
        if (this.session.mPinCodeCallback != null) {
            this.session.mPinCodeCallback.onSuccess(pinCode, pinCodeType);
        }
        reportResult("1", "0");
    }

    @Override
    public void onError(int errorCode, int errorType, int needRetry) {
        SinkLog.i("PinCodeCreator", "onError errorCode: " + errorCode);
        boolean hasRetry = false;
        // Only mode 100 falls back. When a failure comes with needRetry 1, a remote creator is
        // started with the saved context and type, and the error is not passed to the session
        // callback. In modes 1 and 2 the error is always forwarded.
        if (needRetry == 1) {
            int pinCodeSource = StoreConfig.getPinCodeMode();
            if (pinCodeSource == 100) {
                releaseCreator();
                this.creator = new RemotePinCodeCreator();
                this.creator.setPinCodeListener(this);
                this.creator.createPinCode(this.context, this.pinCodeType);
                hasRetry = true;
            }
        }
        if (!hasRetry && this.session.mPinCodeCallback != null) {
            this.session.mPinCodeCallback.onError(errorCode, errorType);
        }
        reportResult("0", "100106007");
    }

    private void reportResult(String result, String errorCode) {
    }

    private void releaseCreator() {
        PinCodeCreatorBase pinCodeCreatorBase = this.creator;
        if (pinCodeCreatorBase != null) {
            pinCodeCreatorBase.release();
            this.creator = null;
        }
    }

    @Override
    public void release() {
        SinkLog.i("PinCodeCreator", "release");
        releaseCreator();
    }

    @Override
    public void stop() {
        PinCodeCreatorBase pinCodeCreatorBase = this.creator;
        if (pinCodeCreatorBase != null) {
            pinCodeCreatorBase.stop();
        }
    }

    @Override
    public void checkPinCode() {
        if (this.creator != null) {
            SinkLog.i("PinCodeCreator", "checkPincode");
            this.creator.checkPinCode();
        }
    }

    @Override
    public void handleState(int state) {
        PinCodeCreatorBase pinCodeCreatorBase = this.creator;
        if (pinCodeCreatorBase != null) {
            pinCodeCreatorBase.handleState(state);
        }
    }

    /**
     * Only clears the static reference. An active creator is not released here, so call release
     * first.
     */
    public static void resetInstance() {
        instance = null;
    }
}
