/*
 * Drives pin-code creation as a process-wide singleton. It picks a local or network creator from
 * the stored pin mode and registers itself as that creator's listener. It then forwards each
 * result to the play controller and to the session's pin-code callback. When the network creator
 * fails in mode 100, it falls back to the local creator. stopRefresh, checkPinCode and release are
 * delegated to whichever creator is current.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PinCodeCreator extends BaseCodeCreator implements CodeCreatorListener {
    private static PinCodeCreator instance;
    private final String TAG = "PinCodeCreator";
    private Context context;
    private int port;
    private String pinCode;
    private BaseCodeCreator creator = null;
    /**
     * Captured once when the singleton is built and used by the callbacks; createPinCode looks the
     * session up again locally.
     */
    private Session session = Session.getInstance();

    private PinCodeCreator() {
    }

    public static synchronized PinCodeCreator getInstance() {
        // Pin mode 0 disables the feature, so callers must null-check the result; an existing
        // instance is not cleared here.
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
    public void createPinCode(Context context, int port) {
        Session session = Session.getInstance();
        // Creation proceeds only when the server state is exactly 2 and a callback is registered;
        // otherwise it returns without notifying anyone.
        if (Session.getInstance().mServerState.get() != 2) {
            SinkLog.w(TAG, "createPinCode mismatch server state: " + Session.getInstance().mServerState.get());
            return;
        }
        if (session.mPinCodeCallback == null) {
            SinkLog.w(TAG, "createPinCode invalid callback");
            return;
        }
        // context and port are kept so the local fallback in onError can be created with the same
        // inputs.
        this.context = context;
        this.port = port;
        // Any earlier creator is released first, so at most one is active and a pin mode outside
        // 1, 2 and 100 leaves creator null.
        releaseCreator();
        switch (PreferenceStore.getPinMode()) {
            case 2:
                creator = new LocalCodeCreator();
                break;
            case 1:
            case 100:
                creator = new NetCodeCreator();
                break;
        }
        if (creator != null) {
            creator.setCallback(this);
            creator.createPinCode(context, port);
        }
    }

    @Override
    public void onSuccess(String code, int producer) {
        SinkLog.i(TAG, "onSuccess pinCode: " + code);
        // The latest code is cached for getPinCode and pushed to the active playback UI, if any,
        // before the session callback is called.
        pinCode = code;
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController != null) {
            playController.updatePinCode(code);
        }
        if (session.mPinCodeCallback != null) {
            session.mPinCodeCallback.onSuccess(code, producer);
        }
        report("1", "0");
    }


    @Override
    public void onError(int errorCode, int errorCode2, int producer) {
        SinkLog.i(TAG, "onError errorCode: " + errorCode);
        boolean retry = false;
        // Producer 1 is the network creator. In mode 100 its failure is masked: it is replaced by
        // a local creator, and the error is not passed on.
        if (producer == 1 && PreferenceStore.getPinMode() == 100) {
            releaseCreator();
            creator = new LocalCodeCreator();
            creator.setCallback(this);
            creator.createPinCode(context, port);
            retry = true;
        }
        //本地配网容错方案，本地未成功前不回调
        if (!retry && session.mPinCodeCallback != null) {
            session.mPinCodeCallback.onError(errorCode, errorCode2);
        }
        report("0", "100106007");
    }

    private void releaseCreator() {
        if (creator != null) {
            creator.release();
            creator = null;
        }
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        releaseCreator();
    }

    @Override
    public void stopRefresh() {
        if (creator != null) {
            creator.stopRefresh();
        }
    }

    @Override
    public void checkPinCode() {
        if (creator != null) {
            SinkLog.i(TAG, "checkPincode");
            creator.checkPinCode();
        }
    }


    private void report(String successState, String code) {
    }

    /**
     * Drops the singleton so the next getInstance re-reads the pin mode; the old instance's
     * creator is not released here.
     */
    public static void reset(){
        instance=null;
    }
}
