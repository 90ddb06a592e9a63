/*
 * Hosts a transparent, full-screen settings overlay for the playback screen as a Fragment that is
 * popped from the back stack to close. The host first sets the setting type, clarity list, player
 * view and change listener; onViewCreated then builds a menu controller from SeekCalculatorFactory
 * and hands it mMenuChangeListener. Each choice reaches onChangedMenu, which applies it through
 * LelinkManager options, PreferenceStore, the current PlayController or the host's
 * OnChangePlayerListener, closes the overlay and may toast the chosen label. Closing dismisses the
 * controller and pops 500 ms later, or at once when no controller is showing.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Call the setters before the view is created, because onViewCreated and initView read
 * mSettingType and mClarityList only once, at that point.
 */
public class PlayerSetFragment extends Fragment {
    /**
     * Assigned from getActivity() in onViewCreated, so it is null until then; the toasts use it.
     */
    Context mContext;
    private final String TAG = "PlayerSetFragment";
    private RelativeLayout rootView;
    private ArrayList<String> mClarityList;
    AbsMenuController mSetController;
    AbsPlayerView mPlayerView;
    private PreemptDeviceManagerView mMirrorUserListsView;
    /**
     * Starts at 0, which onViewCreated rejects, so a fragment shown without setSettingType gets no
     * menu and mSetController stays null.
     */
    private int mSettingType;
    /**
     * Posted on rootView by closeSetFragment so the back stack is popped only after the
     * controller's dismiss animation; onDestroy removes it again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            popFragment();
        }
    };
    /**
     * Receives the changes this fragment cannot apply itself (player type, decoder, tracks,
     * clarity); every call is null-checked, so with no listener those choices only close the menu.
     */
    OnChangePlayerListener mChangePlayerListener;
    private OnChangeMenuListener mMenuChangeListener = new OnChangeMenuListener() {
        @Override
        public void onClickMenu(int menuType) {
            // 200 and 201 replace the menu with the device list as type 100 or 101; the feedback
            // entry works only when the controller is a PlayerMenuController.
            switch (menuType) {
                case 303:
                    closeSetFragment();
                    break;
                case 202:
                    SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK ");
                    if (mSetController instanceof PlayerMenuController) {
                        ((PlayerMenuController) mSetController).showFeedback();
                    }
                    break;
                case 200:
                    showDeviceListView(100);
                    break;
                case 201:
                    showDeviceListView(101);
                    break;
            }
        }

        @Override
        public void onChangedMenu(int menuType, String value, String name) {
            SinkLog.i(TAG, "menuType: " + menuType + "   value: " + name);
            // Any parse or apply failure is caught below and only logged; because the parse comes
            // first, a bad name such as "abc" for type 1 throws before closeSetFragment, so the
            // menu stays open and no toast appears.
            try {
                String toast = null;
                // clearing value suppresses the choice toast below
                switch (menuType) {
                    case 1:
                        setSurfaceType(Integer.parseInt(name));
                        closeSetFragment();
                        break;
                    case 2:
                        setMirrorPX(name);
                        closeSetFragment();
                        break;
                    case 3:
                        setMaxFps(Integer.parseInt(name));
                        closeSetFragment();
                        break;
                    case 4:
                        resetMirrorPlayer(Integer.parseInt(name));
                        closeSetFragment();
                        break;
                    case 5:
                        setPinShowType(Integer.parseInt(name));
                        closeSetFragment();
                        value = "";
                        break;
                    // Types 6, 7 and 300 take the same path: one setDisplayMode call with the
                    // parsed name and no toast.
                    case 6:
                        setDisplayMode(Integer.parseInt(name));
                        closeSetFragment();
                        value = "";
                        break;
                    case 7:
                        setDisplayMode(Integer.parseInt(name));
                        closeSetFragment();
                        value = "";
                        break;
                    case 300:
                        setDisplayMode(Integer.parseInt(name));
                        closeSetFragment();
                        value = "";
                        break;
                    case 105:
                        setVideoPlayer(Integer.valueOf(name));
                        closeSetFragment();
                        value = "";
                        break;
                    case 108:
                        setPlayAngleRotate(Integer.valueOf(name));
                        closeSetFragment();
                        value = "";
                        break;
                    // Saves and notifies only when the pick differs from the stored player type;
                    // choosing the current one clears value, so the menu closes without a toast.
                    case 100:
                        if (PreferenceStore.getPlayerType() != Integer.parseInt(name)) {
                            savePlayerChoose(Integer.parseInt(name));
                            if (mChangePlayerListener != null) {
                                mChangePlayerListener.onChangePlayerType();
                            }
                        } else {
                            value = "";
                        }
                        closeSetFragment();
                        break;
                    // The speed case (logged as MENU_PLAYER_RATE) prefers the live
                    // PlayController's video player; only when there is no PlayController does it
                    // fall back to mPlayerView, and that path stores the speed without play info
                    // and sends no rate update through PassParser.
                    case 101:
                        boolean success = false;
                        PlayController playController = UILife.getInstance().getPlayController();
                        SinkLog.i(TAG, "onChangedMenu MENU_PLAYER_RATE " + playController);
                        if (playController != null) {
                            AbsPlayerView videoMediaPlayer = playController.getVideoMediaPlayer();
                            if (videoMediaPlayer != null) {
                                success = videoMediaPlayer.setSpeed(Float.parseFloat(name));
                                if (success) {
                                    PlayerSetting.getInstance().setPlaySpeed(playController.getPlayInfo(), Float.parseFloat(name));
                                    PassParser.getInstance().sendRateUpdateMessages(Float.parseFloat(name));
                                }
                            }
                        } else if (mPlayerView != null) {
                            success = mPlayerView.setSpeed(Float.parseFloat(name));
                            if (success) {
                                PlayerSetting.getInstance().setPlaySpeed(Float.parseFloat(name));
                            }
                        }
                        closeSetFragment();
                        // Shows its own success or failure toast, formatting value into the
                        // resource string, then clears value so the generic choice toast below is
                        // skipped; if setSpeed returns false the failed string is used.
                        if (!TextUtils.isEmpty(value)) {
                            toast = success ? "play_speed_change_succeeded" : "play_speed_change_failed";
                            String format = String.format(Locale.getDefault(), Resource.getString(toast), value);
                            LeboToast.show(mContext, format, 0);
                        }
                        value = "";
                        break;

                    // Passes value and name to onVideoCarityChange in that order.
                    case 109:
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onVideoCarityChange(value, name);
                        }
                        closeSetFragment();
                        value = "";
                        break;
                    case 102:
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeVideoDecoderType(Integer.parseInt(name));
                        }
                        closeSetFragment();
                        break;
                    case 103:
                        setVideoSurface(Integer.parseInt(name));
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeVideoSurfaceDecoderType();
                        }
                        closeSetFragment();
                        break;
                    case 107:
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeAudioTrack(Integer.valueOf(name));
                        }
                        closeSetFragment();
                        value = "";
                        break;
                    case 110:
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeSubtitleTrack(Integer.valueOf(name));
                        }
                        closeSetFragment();
                        value = "";
                        break;
                    case 302:
                        setShowProgress(Integer.parseInt(name));
                        closeSetFragment();
                        value = "";
                        break;
                    // The two preempt cases keep the overlay open, unlike the other cases, so the
                    // device list stays on screen after the option is set.
                    case 200:
                        setPreemptMode(Integer.parseInt(name), 100);
                        value = "";
                        break;
                    case 201:
                        setPreemptMode(Integer.parseInt(name), 101);
                        value = "";
                        break;
                    default:
                        value = "";
                        break;
                }
                // Only types 1 to 4, a changed 100, 102 and 103 still have a value here. Type 100
                // picks its string by the name (0 gets toast_url_set_choice_2); 102 and 103 use
                // toast_url_set_choice; the rest use the mirror string. The placeholder is
                // replaced by value, and an empty resource string shows nothing.
                if (!TextUtils.isEmpty(value)) {
                    toast = null;
                    if (menuType == 100) {
                        if (Integer.parseInt(name) == 0) {
                            toast = Resource.getString("toast_url_set_choice_2");
                        } else {
                            toast = Resource.getString("toast_url_set_choice");
                        }
                    } else if (menuType == 103 || menuType == 102) {
                        toast = Resource.getString("toast_url_set_choice");
                    } else {
                        toast = Resource.getString("toast_mirror_set_choice");
                    }
                    if (!TextUtils.isEmpty(toast)) {
                        toast = toast.replace("_PLAYER_SET_CHOICE_", value);
                        LeboToast.show(mContext, toast, 0);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        @Override
        public void onCloseMenu() {
            closeSetFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreateView");
        // The root is built in code with MATCH_PARENT on both axes; the menu controller or the
        // device list is added into it later.
        rootView = new RelativeLayout(getActivity());
        rootView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        rootView.setLayoutParams(layoutParams);
        SinkLog.i(TAG, "onCreateView end");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        // Only setting types 1 and 2 build a menu; any other value leaves rootView empty and
        // mSetController null.
        if (mSettingType == 1 || mSettingType == 2) {
            initView(mSettingType);
        } else {
            SinkLog.w(TAG, "onViewCreated invalid mSettingType" + mSettingType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the controller each time the fragment resumes and dismisses the back ad only when
        // a controller exists.
        if (mSetController != null) {
            mSetController.show();
            ADProcessor.getInstance().dismissBackAD();
        }
    }

    public void setSettingType(int settingType) {
        SinkLog.i(TAG, "setSettingType " + settingType);
        mSettingType = settingType;
    }

    public void setPlayerView(AbsPlayerView view) {
        SinkLog.i(TAG, "setPlayerView " + view);
        mPlayerView = view;
    }

    public void setClarityList(ArrayList<String> clarityList) {
        SinkLog.i(TAG, "setClarityList " + clarityList);
        mClarityList = clarityList;
    }

    private void initView(int type) {
        // The factory picks the controller class from the type; the clarity list, setting type and
        // listener must be given before it is added, since they are read from the fields set
        // earlier.
        mSetController = SeekCalculatorFactory.createMenuController(mContext, rootView, type);
        mSetController.setClarityList(mClarityList);
        mSetController.setSettingType(type);
        mSetController.setOnChangeListener(mMenuChangeListener);
        rootView.addView(mSetController, new LinearLayout.LayoutParams(-1, -1));
    }

    /**
     * Releases the menu controller and clears rootView before adding the list. mSetController
     * keeps its reference, so later key handling and onDestroyView still reach the released
     * controller.
     */
    final void showDeviceListView(int type) {
        if (mSetController != null) {
            mSetController.release();
        }
        rootView.removeAllViews();
        mMirrorUserListsView = new PreemptDeviceManagerView(mContext);
        mMirrorUserListsView.init(type);
        // Type 100 opens the list in mode 3 and other types in mode 1; dispatchKeyEvent treats
        // mode 1 specially on back.
        int mode = 1;
        if (type == 100) {
            mode = 3;
        }
        mMirrorUserListsView.setType(mode);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        rootView.addView(mMirrorUserListsView, layoutParams);
    }

    /**
     * The option setters here pass their argument unchanged to LelinkManager's iBPI.setOption
     * under a fixed key per setting; this one passes the string name, not a parsed number.
     */
    final void setMirrorPX(String name) {
        LelinkManager.getInstance().iBPI.setOption(65537, name);
    }

    final void setMaxFps(int maxFps) {
        LelinkManager.getInstance().iBPI.setOption(65539, maxFps);
    }

    public void resetMirrorPlayer(int value) {
        LelinkManager.getInstance().iBPI.setOption(65553, value);
    }

    /**
     * Needs both a PlayController and its MirrorTipView; if either is missing it returns early, so
     * the preference is not saved either. 0 hides the pin view, 1 and 2 show it with false or
     * true, and any other value changes no view but is still stored.
     */
    public void setPinShowType(int value) {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "set pin show failed , playController is null");
            return;
        }
        MirrorTipView mirrorTipView = playController.getMirrorTipView();
        if (mirrorTipView == null) {
            SinkLog.w(TAG, "set pin show failed , mirrorTipView is null");
            return;
        }
        switch (value) {
            case 0:
                mirrorTipView.hidePinView();
                break;
            case 1:
                mirrorTipView.showPinView(false);
                break;
            case 2:
                mirrorTipView.showPinView(true);
                break;
        }
        PreferenceStore.setMirrorPinShowType(value);
    }

    final void setSurfaceType(int value) {
        LelinkManager.getInstance().iBPI.setOption(65585, value);
    }

    /**
     * Passes both the parsed enable flag and the list type (100 or 101) taken from the menu type.
     */
    final void setPreemptMode(int enable, int type) {
        LelinkManager.getInstance().iBPI.setOption(65543, enable, type);
    }

    final void savePlayerChoose(int value) {
        LelinkManager.getInstance().iBPI.setOption(65584, value);
    }

    final void setDisplayMode(int value) {
        LelinkManager.getInstance().iBPI.setOption(65542, value);
    }

    /**
     * Stores the value first, then pushes it to UILife so the running screen updates without
     * waiting for the preference to be read again.
     */
    final void setShowProgress(int value) {
        PreferenceStore.setMiShowProgress(value);
        UILife.getInstance().updateShowProgress(value);
    }

    final void setVideoSurface(int value) {
        LelinkManager.getInstance().iBPI.setOption(65600, value);
    }

    final void setPlayAngleRotate(int value) {
        LelinkManager.getInstance().iBPI.setOption(65561, value);

    }

    /**
     * Maps one menu index to a player and decoder pair: 0 gives 0/0, 1 gives 1/0, 2 gives 2/2, 3
     * gives 2/1, and any other index falls back to 0/0. The current decoder comes from the live
     * player info when present, else from preferences. For example, with stored player 2, decoder
     * 1 and index 2, only the decoder differs, so 2 is saved and the listener gets 2; index 3
     * changes nothing and sends no callback.
     */
    final void setVideoPlayer(Integer name) {
        SinkLog.i(TAG, "setVideoPlayer value: " + name);
        int videoPlayer = PreferenceStore.getPlayerType();
        int decode = PreferenceStore.getVideoDecode();
        OutParameters currentPlayerInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (currentPlayerInfo != null) {
            decode = currentPlayerInfo.videoDecoder;
        }
        int realPlayer = 0;
        int realDecode = 0;
        if (name == 0) {
            realPlayer = 0;
            realDecode = 0;
        } else if (name == 1) {
            realPlayer = 1;
            realDecode = 0;
        } else if (name == 2) {
            realPlayer = 2;
            realDecode = 2;
        } else if (name == 3) {
            realPlayer = 2;
            realDecode = 1;
        }
        if (videoPlayer != realPlayer) {
            savePlayerChoose(realPlayer);
        }
        if (decode != realDecode) {
            PreferenceStore.setVideoDecode(realDecode);
        }
        if (videoPlayer != realPlayer || decode != realDecode) {
            if (mChangePlayerListener != null) {
                mChangePlayerListener.onChangeVideoDecoderType(realDecode);
            }
        }
    }

    /**
     * On a back key release while the device list is showing, mode 1 is changed in place and other
     * modes close the overlay. Every other event, including the back press, goes to the controller
     * only when it is a PlayerSetController or PlayerMenuController; otherwise false is returned.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mMirrorUserListsView != null && mMirrorUserListsView.isShown() && event.getAction() == KeyEvent.ACTION_UP) {//镜像列表窗打开情况下
                if (mMirrorUserListsView.getMode() == 1) {
                    mMirrorUserListsView.changeMode();
                    return true;
                }
                closeSetFragment();
                return true;
            }
        }
        if (mSetController != null && (mSetController instanceof PlayerSetController || mSetController instanceof PlayerMenuController)) {
            return mSetController.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * A controller that is still shown is dismissed and the pop waits 500 ms for its animation;
     * otherwise the pop happens at once.
     */
    final void closeSetFragment() {
        if (mSetController != null && mSetController.isShown()) {
            SinkLog.i(TAG, "closeSetFragment with animation");
            mSetController.dismiss();
            if (rootView != null) {
                rootView.postDelayed(mRunnable, 500);
            }
        } else {
            SinkLog.i(TAG, "closeSetFragment ");
            popFragment();
        }
    }

    /**
     * Does nothing once the fragment is detached (no activity); any exception from popBackStack is
     * logged instead of crashing.
     */
    final void popFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                FragmentManager fragmentManager = activity.getFragmentManager();
                fragmentManager.popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Reports true only for a PlayerSetController that is shown, so a PlayerMenuController overlay
     * always reads as not shown.
     */
    public boolean isShow() {
        if (mSetController != null) {
            if (mSetController instanceof PlayerSetController) {
                return mSetController.isShown();
            }
        }
        return false;
    }

    public void updateMenu() {
        if (mSetController != null) {
            if (mSetController instanceof PlayerMenuController) {
                ((PlayerMenuController) mSetController).updateMenu();
            }
        }
    }

    public void setOnChangePlayerListener(OnChangePlayerListener changePlayerListener) {
        mChangePlayerListener = changePlayerListener;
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
        // Releases the controller when the view goes away; the field is not cleared.
        if (mSetController != null) {
            mSetController.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
        if (rootView != null) {
            // Cancels a pending delayed pop so it cannot run after the fragment is destroyed.
            rootView.removeCallbacks(mRunnable);
        }
    }

    /**
     * Implemented by the host to apply changes that need the player to be rebuilt or reconfigured;
     * onChangedMenu and setVideoPlayer call it.
     */
    public interface OnChangePlayerListener {
        void onChangeVideoDecoderType(int type);

        void onVideoCarityChange(String name, String value);

        void onChangePlayerType();

        void onChangeAudioTrack(int trackIndex);

        void onChangeSubtitleTrack(int trackIndex);

        void onPlayerAngleRotateChange(int angleRotate);

        void onChangeVideoSurfaceDecoderType();
    }

    /**
     * Implemented by mMenuChangeListener above and passed to the controller in initView; type and
     * value carry the menu's codes and display label, name the raw setting that gets parsed.
     */
    public interface OnChangeMenuListener {
        void onChangedMenu(int type, String value, String name);

        void onClickMenu(int type);

        /**
         * 关闭 菜单
         */
        void onCloseMenu();
    }

}
