/*
 * Contract between a host Activity and the SDK's player logic. The host first hands itself over
 * with setActivity, then forwards each lifecycle, input, menu, window and view callback of
 * android.app.Activity to the method of the same name. The boolean methods mirror the Activity
 * ones, so true means the entity handled the event. BusinessActivity, for example, runs its own
 * dispatch only when dispatchKeyEvent, dispatchTouchEvent or dispatchGenericMotionEvent return
 * false.
 */
package com.hpplay.sdk.sink.bpi;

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
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashMap;

/**
 * The SDK's side of the cast player Activity: the host Activity hands it itself (setActivity) and
 * forwards each of its callbacks.
 */
public interface IActivity {
    /**
     * Must come before the lifecycle calls, because getActivity returns what was set here.
     * BusinessActivity calls it right before onCreate.
     */
    void setActivity(Activity activity);

    /**
     * One entity can be shared by several host pages. BusinessActivity compares this value with
     * itself in onDestroy, so only the page that currently holds the entity destroys it.
     */
    Activity getActivity();

    /**
     * Receives the same bundle the host got, which is null on a first launch and non-null when the
     * host is recreated.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void setContentView(View view);

    void onPostCreate(Bundle savedInstanceState);

    void onPostResume();

    void onStop();

    void onDestroy();

    void onResume();

    HashMap<String, Object> onRetainNonConfigurationChildInstances();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onPause();

    CharSequence onCreateDescription();

    void onApplyThemeResource(Resources.Theme theme, int resid, boolean first);

    void onLowMemory();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    void onUserInteraction();

    /**
     * Return values follow the Activity contract: true consumes the key, false lets normal
     * handling go on.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyShortcut(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    void onChildTitleChanged(Activity childActivity, CharSequence title);

    void onTitleChanged(CharSequence title, int color);

    boolean onPreparePanel(int featureId, View view, Menu menu);

    View onCreatePanelView(int featureId);

    boolean onCreatePanelMenu(int featureId, Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onMenuItemSelected(int featureId, MenuItem item);

    void onPanelClosed(int featureId, Menu menu);

    void onAttachedToWindow();

    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);

    void onOptionsMenuClosed(Menu menu);

    boolean dispatchKeyEvent(KeyEvent event);

    void onContextMenuClosed(Menu menu);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    void onDetachedFromWindow();

    /**
     * BusinessActivity calls this before its own touch dispatch, so returning true here keeps
     * views of the host from seeing the event.
     */
    boolean dispatchTouchEvent(MotionEvent event);

    void onWindowAttributesChanged(WindowManager.LayoutParams attrs);

    void onWindowFocusChanged(boolean hasFocus);

    boolean dispatchTrackballEvent(MotionEvent event);

    void onNewIntent(Intent intent);

    boolean onCreateOptionsMenu(Menu menu);

    boolean dispatchGenericMotionEvent(MotionEvent event);

    /**
     * Takes newConfig too, matching the two-argument Activity callback that the host forwards.
     */
    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean onMenuOpened(int featureId, Menu menu);

    boolean onSearchRequested();

    boolean onTouchEvent(MotionEvent event);

    boolean onContextItemSelected(MenuItem item);

    void onBackPressed();

    boolean onTrackballEvent(MotionEvent event);

    void onUserLeaveHint();

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    void onAttachFragment(Fragment fragment);

    boolean onGenericMotionEvent(MotionEvent event);

    void onContentChanged();

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    /**
     * level is the raw ComponentCallbacks2 trim level that the host received.
     */
    void onTrimMemory(int level);

    boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);

    /**
     * The two onCreateView forms match the LayoutInflater.Factory and Factory2 signatures that
     * Activity implements. The second form also gets the parent view.
     */
    View onCreateView(String name, Context context, AttributeSet attrs);

    View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
