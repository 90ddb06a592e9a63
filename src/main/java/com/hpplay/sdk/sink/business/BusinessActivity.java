/*
 * Hosts a shared IActivity entity taken from LelinkManager when the activity is created. It binds
 * itself with setActivity, forwards lifecycle, configuration, result and focus callbacks after
 * calling super, and lets the entity claim key, touch and generic-motion events before the normal
 * dispatch. Every forward checks mEntity for null. It stays null when no entity was loaded, in
 * which case the activity finishes, and it is cleared after the owning activity's onDestroy.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.util.SinkLog;

/**
 * The player activity that Dispatcher starts. It passes its callbacks to the business entity the
 * module loader put in LelinkManager (iActivity); with none loaded it finishes at once.
 */
public class BusinessActivity extends Activity {
    private static final String TAG = "BusinessActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while this activity still owns the entity.
     * While it is null, nothing is forwarded.
     */
    private IActivity mEntity;

    /**
     * The entity this activity hosts.
     */
    protected IActivity getEntity() {
        // Reads the singleton at call time. Since the method is protected, a subclass can override
        // it to host a different entity.
        return LelinkManager.getInstance().iActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = getEntity();
        // With no entity the activity finishes at once. The return skips setActivity and onCreate,
        // and every later callback sees a null mEntity and forwards nothing.
        if (mEntity == null) {
            SinkLog.e(TAG, "no crash,Load Module Failed! finish " + getClass().getSimpleName());
            finish();
            return;
        }
        // setActivity comes first so the entity has its host before onCreate runs. It also makes
        // this page the one getActivity reports, which onDestroy checks.
        mEntity.setActivity(this);
        mEntity.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was launched with.
        setIntent(intent);
        if (mEntity != null) {
            mEntity.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mEntity != null) {
            mEntity.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mEntity != null) {
            mEntity.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEntity != null) {
            mEntity.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEntity != null) {
            mEntity.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEntity != null) {
            mEntity.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first here as in every other callback, so the entity is destroyed after the
        // platform has torn down the page.
        super.onDestroy();
        // The entity is shared: a page created since (setActivity) holds it now, and keeps it.
        if (mEntity != null && mEntity.getActivity() == this) {
            mEntity.onDestroy();
            // Clearing the reference stops any later call on this instance from reaching an entity
            // that has already been destroyed.
            mEntity = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mEntity != null) {
            mEntity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (mEntity != null) {
            mEntity.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mEntity != null) {
            mEntity.onLowMemory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEntity != null) {
            mEntity.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mEntity != null) {
            mEntity.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * True from the entity ends handling; otherwise the activity dispatches the key as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Uses short-circuit evaluation: when mEntity is null the entity is never asked, and the
        // key goes straight to super.
        if (mEntity != null && mEntity.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch follows the same rule as keys: a true from the entity consumes the event, and the
        // views of this activity never get it.
        if (mEntity != null && mEntity.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Generic motion events, such as joystick or mouse hover input, are offered to the entity
        // first in the same way.
        if (mEntity != null && mEntity.dispatchGenericMotionEvent(ev)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }
}
