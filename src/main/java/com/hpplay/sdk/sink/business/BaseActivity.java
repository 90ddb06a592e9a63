/*
 * Implements IActivity as a default adapter that keeps the hosting Activity and otherwise does
 * little. Its lifecycle callbacks are empty, and its event, menu, panel and view hooks return
 * false or null. Its real work is keeping screen metrics current. setActivity,
 * onConfigurationChanged and onPictureInPictureModeChanged refresh the Utils screen width.
 * updateScreenSize writes the view's measured size into Utils.SCREEN_WIDTH and SCREEN_HEIGHT after
 * layout, and re-measures and refreshes the player display whenever system UI visibility changes.
 * setActivity should run before the configuration callbacks, because they pass on the stored
 * activity.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;

public class BaseActivity implements IActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Set only through setActivity and may be null; the configuration callbacks pass it to Utils
     * as is.
     */
    private Activity activity;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        // A null activity is still stored, but it skips the screen-width and language refresh.
        if (activity == null) {
            return;
        }
        // Screen width and resource language are refreshed every time an activity is attached, not
        // just the first time.
        Utils.updateScreenWidth(activity);
        Resource.updateLanguage(activity);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void setContentView(View view) {

    }

    /**
     * Does nothing unless Feature.isUseViewSize() is true. Otherwise it measures the given view
     * once on the next layout, and again after every system UI visibility change.
     */
    public void updateScreenSize(final View view) {
        if (Feature.isUseViewSize()) {
            try {
                // Passing false means the first measurement only updates the Utils sizes and
                // leaves the player display alone.
                observerRootViewSize(view, false);
                // This setter holds a single listener, so it replaces any visibility listener
                // already set on this view.
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        SinkLog.i(TAG, "onSystemUiVisibilityChange");
                        // Passing true means the new size is also pushed to the current player
                        // view through setDisplay.
                        observerRootViewSize(view, true);
                    }
                });
            } catch (Exception e) {
                // Only the exception message is logged, and the stored sizes keep their previous
                // values.
                SinkLog.w(TAG, "updateScreenSize error:" + e.getMessage());
            }
        }
    }

    /**
     * Each call registers a one-shot layout listener, so it produces at most one size update, on
     * the next global layout.
     */
    final void observerRootViewSize(final View view, final boolean updateDisplay) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so later layouts do not keep overwriting the
                // sizes; each visibility change adds a fresh listener instead.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Measured sizes are read after layout, when they are filled in; for example, a
                // 1920x1080 view sets SCREEN_WIDTH to 1920 and SCREEN_HEIGHT to 1080.
                Utils.SCREEN_WIDTH = view.getMeasuredWidth();
                Utils.SCREEN_HEIGHT = view.getMeasuredHeight();
                SinkLog.i(TAG, "ViewTreeObserver SCREEN_WIDTH/SCREEN_HEIGHT = " + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT);
                if (updateDisplay) {
                    // When no player view exists yet, only the global sizes are updated.
                    AbsPlayerView playerView = UILife.getInstance().getPlayerView();
                    if (playerView != null) {
                        playerView.setDisplay();
                    }
                }
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Returns null, so no child instances are retained across configuration changes.
     */
    @Override
    public HashMap<String, Object> onRetainNonConfigurationChildInstances() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public CharSequence onCreateDescription() {
        return null;
    }

    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Like every other boolean key, touch and dispatch hook in this class, this returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public void onUserInteraction() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Re-reads the screen width from the stored activity after a configuration change such as
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.updateScreenWidth(activity);
    }

    @Override
    public void onChildTitleChanged(Activity childActivity, CharSequence title) {

    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {

    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {

    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /**
     * A picture-in-picture change is handled like a configuration change and refreshes the width
     * in the same way.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        Utils.updateScreenWidth(activity);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return false;
    }

    /**
     * Both onCreateView overloads return null and create no custom views.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }
}
