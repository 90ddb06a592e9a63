/*
 * Hosts a BusinessEntity inside an activity. Every lifecycle callback calls super first, then
 * forwards to that entity, then notifies the optional activity callback stored on the shared
 * Session. Once onDestroy clears the entity, later callbacks only log and return, so neither the
 * entity nor the session callback hears of them. Key events pass through a fixed chain: local
 * handling first, then the entity, then the base class.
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
     * Created in onCreate and set to null in onDestroy. Every other callback checks it, and
     * getBusinessEntity can return null once the activity has been destroyed.
     */
    private BusinessEntity mBusiness;
    private Session mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBusiness = new BusinessEntity(getActivity());
        mBusiness.onCreate(savedInstanceState);

        // The session is fetched only after the entity's onCreate has returned, so the session
        // callback's onCreate runs after the business setup.
        mSession = Session.getInstance();
        if (mSession.mActivityCallback != null) {
            mSession.mActivityCallback.onCreate(getActivity());
        }
        // Screen size is measured against the entity's root view, so this step comes after the
        // entity's own onCreate.
        updateScreenSize(mBusiness.getRootView());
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
        // mSession is assigned only in onCreate, so this check also covers a callback arriving
        // without it. The public callback field is read again on every call rather than cached.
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

        // Teardown order is fixed: the entity is destroyed and dropped first, then the session
        // callback is told. A second onDestroy finds mBusiness null and skips both.
        if (mBusiness == null) {
            SinkLog.i(TAG, "onDestroy mBusiness is null");
            return;
        } else {
            mBusiness.onDestroy();
            mBusiness = null;
            if (mSession != null && mSession.mActivityCallback != null) {
                mSession.mActivityCallback.onDestroy(getActivity());
            }
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mBusiness != null) mBusiness.onLowMemory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The TV input key is consumed on both key-down and key-up, before the dongle handling,
        // the entity or the base class can see it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT) {
            return true;
        }
        //LeBo Dongle L/R键位处理
        if (Feature.isLeBoDongleAM()) {
            // Only the key-up of L1 or R1 calls lowerVolume or raiseVolume, once per release. The
            // matching key-down is not consumed here and falls through to the entity below.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
                    SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button L1");
                    VolumeControl.getInstance().lowerVolume();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1) {
                    SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button R1");
                    VolumeControl.getInstance().raiseVolume();
                    return true;
                }
            }
        }


        // The entity gets the first chance at every remaining key. The base class handles the key
        // only when the entity returns false, or when the entity is gone after onDestroy.
        if (mBusiness == null) {
            SinkLog.i(TAG, "dispatchKeyEvent mBusiness is null");
            return super.dispatchKeyEvent(event);
        } else {
            if (!mBusiness.dispatchKeyEvent(event)) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
    }

    public BusinessEntity getBusinessEntity() {
        return mBusiness;
    }
}
