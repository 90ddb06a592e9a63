/*
 * Hosts a BusinessEntity inside an activity and relays lifecycle, configuration,
 * picture-in-picture, low-memory and key events to it. onCreate builds the entity from
 * getActivity() and fetches the Session singleton. The start, resume, pause, stop and destroy
 * hooks each call super, then the entity, then the optional Session.mActivityCallback with the
 * same activity. mBusiness is the shared gate: once onDestroy clears it, each later hook logs and
 * returns, and key events fall back to the default dispatch. A few key codes are intercepted
 * before the entity sees them.
 */
package com.hpplay.sdk.sink.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.VolumeControl;

public class BusinessActivityEntity extends BaseActivity {
    private static final String TAG = "BusinessActivityEntity";
    /**
     * Created in onCreate and set to null in onDestroy. Every other hook treats null as no longer
     * active and skips its work.
     */
    private BusinessEntity mBusiness;
    private Session mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity must exist and run its own onCreate before the screen size is read from its
        // root view below.
        mBusiness = new BusinessEntity(getActivity());
        mBusiness.onCreate(savedInstanceState);
        mSession = Session.getInstance();
        // The activity callback is optional, so each relay checks it for null. mSession itself is
        // not checked here because getInstance() was just called.
        if (mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onCreate(getActivity());
        }
        // Runs last, so the root view measured is the one the entity's onCreate already built.
        this.updateScreenSize(mBusiness.getRootView());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mBusiness == null) {
            SinkLog.i(TAG, "onNewIntent mBusiness is null");
            return;
        }
        mBusiness.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBusiness == null) {
            SinkLog.i(TAG, "onConfigurationChanged mBusiness is null");
            return;
        }
        mBusiness.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (mBusiness == null) {
            SinkLog.i(TAG, "onPictureInPictureModeChanged mBusiness is null");
            return;
        }
        mBusiness.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBusiness == null) {
            SinkLog.i(TAG, "onStart mBusiness is null");
            return;
        }
        mBusiness.onStart();
        if (mSession != null && mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onStart(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBusiness == null) {
            SinkLog.i(TAG, "onResume mBusiness is null");
            return;
        }
        mBusiness.onResume();
        if (mSession != null && mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBusiness == null) {
            SinkLog.i(TAG, "onPause mBusiness is null");
            return;
        }
        mBusiness.onPause();
        if (mSession != null && mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onPause(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBusiness == null) {
            SinkLog.i(TAG, "onStop mBusiness is null");
            return;
        }
        mBusiness.onStop();
        if (mSession != null && mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onStop(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBusiness == null) {
            SinkLog.i(TAG, "onDestroy mBusiness is null");
            return;
        }
        // The entity is destroyed and dropped before the outside callback hears onDestroy, so a
        // callback that reaches back through getBusinessEntity() gets null.
        mBusiness.onDestroy();
        mBusiness = null;
        if (mSession != null && mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onDestroy(getActivity());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mBusiness == null) {
            return;
        }
        mBusiness.onLowMemory();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // TV input key events are consumed for every action, so neither the entity nor the
        // framework ever sees them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT) {
            return true;
        }
        // lebo dongle AM: L1/R1 adjust the volume
        if (Feature.isLeBoDongleAM() && event.getAction() == KeyEvent.ACTION_UP) {
            // Only the key-up event changes the volume. The matching key-down for L1 or R1 is not
            // consumed here and goes on to the entity and then the framework.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
                //volume down
                SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button L1");
                VolumeControl.getInstance().lowerVolume();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1) {
                //volume up
                SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button R1");
                VolumeControl.getInstance().raiseVolume();
                return true;
            }
        }

        if (mBusiness == null) {
            SinkLog.i(TAG, "dispatchKeyEvent mBusiness is null");
            return super.dispatchKeyEvent(event);
        }
        // The entity gets first refusal; if it returns false, the event goes to the activity's
        // normal dispatch.
        if (mBusiness.dispatchKeyEvent(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public BusinessEntity getBusinessEntity() {
        return mBusiness;
    }
}
