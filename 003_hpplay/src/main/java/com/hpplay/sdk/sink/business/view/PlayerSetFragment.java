/*
 * Fragment that hosts a transparent full-screen layout and, once its view exists, adds a menu
 * controller built by CustomHelper for setting type 1 or 2, so setSettingType must be called
 * before the view is created. Its helpers send player options through LelinkManager's
 * iBPI.setOption as a numeric code plus an argument array, and some choices are saved in
 * PreferenceStore. Key events go to the preempt view when it is shown, otherwise to the menu
 * controller. Closing dismisses the menu, then pops the back stack 500 ms later through
 * closeRunnable, which onDestroy removes if still pending.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 用于播放镜像或视频时，在播放器里显示设置菜单。
 */
public class PlayerSetFragment extends Fragment {
    private final String TAG = "PlayerSetFragment";
    /**
     * Assigned in onViewCreated, so methods using it, such as showPreemptView, need the view to
     * exist.
     */
    Context activity;
    AbsMenuController menuController;
    private RelativeLayout rootLayout;
    private PreemptDeviceManagerView preemptView;
    private int settingType;
    /**
     * Optional; null means decoder changes are applied without notifying anyone.
     */
    PlayerSettingCallback changeListener;

    private Runnable closeRunnable = new PlayerSetRefreshTask(this);
    private PlayerMenuListener menuListener = new PlayerSetMenuListener(this);

    /**
     * Maps menu value 0 to 3 to a player type and decoder pair, then changes only what differs
     * from the stored state, where the decoder from the current play parameters overrides the
     * stored one. For example, value 3 gives type 2 and decoder 1; if the stored type is 2 and the
     * current decoder is 2, only the decoder is saved and the listener gets 1. Any other value
     * maps to 0 and 0.
     */
    private void setVideoPlayer(Integer value) {
        SinkLog.i(TAG, "setVideoPlayer value: " + value);
        int playerType = PreferenceStore.getPlayerType();
        int videoDecoder = PreferenceStore.getVideoDecode();
        OutParameters outParameters = UISession.getInstance().getPlayParameters();
        if (outParameters != null) {
            videoDecoder = outParameters.videoDecoder;
        }
        int newPlayerType = 0;
        int newVideoDecoder = 0;
        switch (value) {
            case 0:
                newPlayerType = 0;
                newVideoDecoder = 0;
                break;
            case 1:
                newPlayerType = 1;
                newVideoDecoder = 0;
                break;
            case 2:
                newPlayerType = 2;
                newVideoDecoder = 2;
                break;
            case 3:
                newPlayerType = 2;
                newVideoDecoder = 1;
                break;
        }
        if (playerType != newPlayerType) {
            // The new player type, not the decoder, is what is passed to setOptionDecoder here.
            setOptionDecoder(newPlayerType);
        }
        if (videoDecoder != newVideoDecoder) {
            PreferenceStore.setVideoDecode(newVideoDecoder);
        }
        // The listener is told about a change in either value, but it always receives the decoder.
        if (playerType != newPlayerType || videoDecoder != newVideoDecoder) {
            if (this.changeListener != null) {
                this.changeListener.onChangeVideoDecoderType(newVideoDecoder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreateView");
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(p);
        SinkLog.i(TAG, "onCreateView end");
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any other setting type leaves the layout empty, and menuController stays null.
        activity = getActivity();
        if (settingType == 1
                || settingType == 2) {
            addMenu(settingType);
        } else {
            SinkLog.w(TAG, "onViewCreated invalid mSettingType" + settingType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment shows the menu again and dismisses
        // the back AD each time.
        if (menuController != null) {
            menuController.show();
            ADProcessor.getInstance().dismissBackAD();
        }
    }

    public void setSettingType(int type) {
        SinkLog.i(TAG, "setSettingType " +type);
        this.settingType = type;
    }

    private void addMenu(int type) {
        menuController = CustomHelper.createMenuController(this.activity, this.rootLayout, type);
        menuController.setMenuState(type);
        menuController.setMenuEntity(this.menuListener);
        rootLayout.addView(menuController, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the menu with the preempt view. menuController is only hidden, not cleared, so key
     * events that are not handled by the preempt view still reach it. State 100 selects mode 3,
     * and any other state selects mode 1.
     */
    final void showPreemptView(int state) {
        if (menuController != null) {
            menuController.hideAll();
        }
        rootLayout.removeAllViews();
        preemptView = new PreemptDeviceManagerView(activity);
        preemptView.init(state);
        preemptView.setMode(state == 100 ? 3 : 1);
        RelativeLayout.LayoutParams pinLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(preemptView, pinLayoutParam);
    }

    private void setOptionString(String path) {
        LelinkManager.getInstance().iBPI.setOption(65537,
                new Object[]{path});
    }

    final void setOptionVideoScale(int ratio) {
        LelinkManager.getInstance().iBPI.setOption(65539,
                new Object[]{ratio});
    }

    public void resetMirrorPlayer(int delay) {
        LelinkManager.getInstance().iBPI.setOption(65553,
                new Object[]{delay});
    }

    /**
     * Stops without saving anything if the play controller or its tip view is missing. Otherwise
     * the type is saved even when it is not 0, 1 or 2.
     */
    public void setPinShowType(int type) {
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller == null) {
            SinkLog.w(TAG, "set pin show failed , playController is null");
            return;
        }

        MirrorTipView mirrorTipView = controller.getMirrorTipView();

        if (mirrorTipView == null) {
            SinkLog.w(TAG, "set pin show failed , mirrorTipView is null");
            return;
        }
        switch (type) {
            case 0:
                mirrorTipView.hidePinCode();
                break;
            case 1:
                mirrorTipView.showPinCode(false);
                break;
            case 2:
                mirrorTipView.showPinCode(true);
                break;
        }

        PreferenceStore.setMirrorPinShowType(type);
    }

    final void setOptionAudio(int track) {
        LelinkManager.getInstance().iBPI.setOption(65585,
                new Object[]{track});
    }

    final void setOptionPair(int numerator, int denominator) {
        LelinkManager.getInstance().iBPI.setOption(65543,
                new Object[]{numerator, denominator});
    }

    final void setOptionDecoder(int type) {
        LelinkManager.getInstance().iBPI.setOption(65584,
                new Object[]{type});
    }

    final void setOptionRenderMode(int mode) {
        LelinkManager.getInstance().iBPI.setOption(65542,
                new Object[]{mode});
    }

    final void setPlayerMode(int playerMode) {
        PreferenceStore.setPlayerType(playerMode);
        UISession.getInstance().enableAngleRotate(playerMode);
    }

    final void setOptionFrameRate(int frameRate) {
        LelinkManager.getInstance().iBPI.setOption(65600,
                new Object[]{frameRate});

    }

    final void setOptionSubtitle(int subtitle) {
        LelinkManager.getInstance().iBPI.setOption(65561, new Object[]{subtitle});
    }

    /**
     * Back on key-up while the preempt view is shown either turns its switch back when the state
     * is 1 or closes the settings. Every other case falls through to the default branch on
     * purpose, so back key-down or back without a preempt view goes to the menu controller.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (preemptView != null && preemptView.isShown() && event.getAction() == KeyEvent.ACTION_UP) {
                    if (preemptView.getSwitchState() == 1) {
                        preemptView.toggleSwitch();
                    } else {
                        closeSettings();
                    }
                    return true;
                }
            default:
                // Only these two controller types receive key events; for any other type the event
                // is reported as unhandled.
                if (menuController != null && (menuController instanceof PlayerSetController || menuController instanceof PlayerMenuController)) {
                    return this.menuController.dispatchKeyEvent(event);
                }
        }
        return false;
    }

    final void closeSettings() {
        if (menuController != null && menuController.isShown()) {
            SinkLog.i(TAG, "closeSetFragment with animation");
            menuController.dismiss();
            if (rootLayout != null) {
                // The delay gives the dismiss animation time to run before the fragment is popped.
                rootLayout.postDelayed(closeRunnable, 500);
            }
        } else {
            SinkLog.i(TAG, "closeSetFragment ");
            popFragment();
        }
    }

    final void popFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                activity.getFragmentManager().popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public boolean isShow() {
        // True only for a visible settings controller, not for the player menu controller.
        return menuController != null && menuController instanceof PlayerSetController && menuController.isShown();
    }

    public void updateMenu() {
        if (menuController != null && menuController instanceof PlayerMenuController) {
            ((PlayerMenuController) menuController).refreshMenu();
        }
    }

    public void setOnChangePlayerListener(PlayerSettingCallback listener) {
        this.changeListener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();
        SinkLog.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SinkLog.i(TAG, "onDestroyView");
        if (menuController != null) {
            menuController.hideAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
        if (rootLayout != null) {
            // Prevents a pending close from popping the back stack after the fragment is
            // destroyed.
            rootLayout.removeCallbacks(closeRunnable);
        }
    }
}
