/*
 * Applies a settings-menu change to the player fragment, choosing the action by numeric menu type,
 * and mostly closes the settings afterwards. toastType starts as the item name and is cleared for
 * types that show no toast; a value still set after the switch is put into one of three toast
 * templates. The play-speed type shows its own success or failure toast instead. Any exception,
 * such as a value that does not parse as a number, is logged and the rest of the handling is
 * skipped.
 */
package com.hpplay.sdk.sink.business.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Locale;

class PlayerSetMenuListener implements PlayerMenuListener {
    final PlayerSetFragment fragment;

    PlayerSetMenuListener(PlayerSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChangedMenu(int menuType, String name, String value) {
        // Only menu type 101 sets this, from the result of setPlaySpeed.
        boolean showToast = false;
        // menu item name shown in the confirmation toast; cleared where no toast is wanted
        String toastType = name;
        SinkLog.i("PlayerSetFragment", "menuType: " + menuType + "   value: " + value);
        // Parsing comes before closeSettings in most cases, so a value such as "abc" throws into
        // the catch and leaves the settings open with no toast.
        try {
            switch (menuType) {
                case 1:
                    fragment.setOptionAudio(Integer.parseInt(value));
                    fragment.closeSettings();
                    break;
                case 2:
                    fragment.setOptionString(value);
                    fragment.closeSettings();
                    break;
                case 3:
                    fragment.setOptionVideoScale(Integer.parseInt(value));
                    fragment.closeSettings();
                    break;
                case 4:
                    fragment.resetMirrorPlayer(Integer.parseInt(value));
                    fragment.closeSettings();
                    break;
                case 5:
                    fragment.setPinShowType(Integer.parseInt(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 6:
                    fragment.setOptionRenderMode(Integer.parseInt(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 7:
                    fragment.setOptionRenderMode(Integer.parseInt(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 100:
                    // The decoder changes only when the chosen type differs from the stored one;
                    // picking the current type clears the toast but still closes the settings.
                    if (PreferenceStore.getPlayerType() != Integer.parseInt(value)) {
                        fragment.setOptionDecoder(Integer.parseInt(value));
                        if (fragment.changeListener != null) {
                            fragment.changeListener.onChangePlayerType();
                        }
                    } else {
                        toastType = "";
                    }
                    fragment.closeSettings();
                    break;
                case 101:
                    PlayController playController = UISession.getInstance().getPlayController();
                    SinkLog.i("PlayerSetFragment", "onChangedMenu MENU_PLAYER_RATE " + playController);
                    if (playController != null) {
                        AbsPlayerView player = playController.getPlayerView();
                        if (player != null) {
                            // The speed is saved and broadcast only when the player reports
                            // success. A missing controller or player view leaves showToast false,
                            // so the failure toast is shown.
                            showToast = player.setPlaySpeed(Float.parseFloat(value));
                            if (showToast) {
                                PlaySpeedManager.getInstance().saveSpeed(playController.getPlayInfo(), Float.parseFloat(value));
                                PassMessageParser.getInstance().broadcastRateUpdate(Float.parseFloat(value));
                            }
                        }
                    }
                    fragment.closeSettings();
                    if (!TextUtils.isEmpty(toastType)) {
                        String speedKey = showToast ? "play_speed_change_succeeded" : "play_speed_change_failed";
                        ToastHelper.showToast(fragment.activity,
                                String.format(Locale.getDefault(), Resource.getString(speedKey), toastType),
                                Toast.LENGTH_SHORT);
                    }
                    // Cleared so the shared toast below is skipped after this case's own toast.
                    toastType = "";
                    break;
                case 102:
                    if (fragment.changeListener != null) {
                        fragment.changeListener.onChangeVideoDecoderType(Integer.parseInt(value));
                    }
                    fragment.closeSettings();
                    break;
                case 103:
                    fragment.setOptionFrameRate(Integer.parseInt(value));
                    if (fragment.changeListener != null) {
                        fragment.changeListener.onChangeVideoSurfaceDecoderType();
                    }
                    fragment.closeSettings();
                    break;
                case 105:
                    fragment.setVideoPlayer(Integer.valueOf(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 107:
                    if (fragment.changeListener != null) {
                        fragment.changeListener.onChangeAudioTrack(Integer.valueOf(value));
                    }
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 108:
                    fragment.setOptionSubtitle(Integer.valueOf(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                // Both pairing types pass 100 or 101 as the second argument and leave the settings
                // open.
                case 200:
                    fragment.setOptionPair(Integer.parseInt(value), 100);
                    toastType = "";
                    break;
                case 201:
                    fragment.setOptionPair(Integer.parseInt(value), 101);
                    toastType = "";
                    break;
                case 300:
                    fragment.setOptionRenderMode(Integer.parseInt(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                case 302:
                    fragment.setPlayerMode(Integer.parseInt(value));
                    fragment.closeSettings();
                    toastType = "";
                    break;
                default:
                    toastType = "";
                    break;
            }

            // Reached with a name only for types 1 to 4, 100 when the type changed, 102 and 103.
            // Type 100 with value 0 uses toast_url_set_choice_2; other type 100 values and types
            // 102 and 103 use toast_url_set_choice; the rest use toast_mirror_set_choice. Example:
            // type 3 with name "Scale" puts "Scale" in place of "_PLAYER_SET_CHOICE_" in the
            // mirror template.
            if (!TextUtils.isEmpty(toastType)) {
                String stringKey = "";
                if (menuType == 100) {
                    if (Integer.parseInt(value) == 0) {
                        stringKey = Resource.getString("toast_url_set_choice_2");
                    } else {
                        stringKey = Resource.getString("toast_url_set_choice");
                    }
                } else if (menuType == 103 ||
                        menuType == 102) {
                    stringKey = Resource.getString("toast_url_set_choice");
                } else {
                    stringKey = Resource.getString("toast_mirror_set_choice");
                }
                if (!TextUtils.isEmpty(stringKey)) {
                    stringKey = stringKey.replace("_PLAYER_SET_CHOICE_", toastType);
                    ToastHelper.showToast(fragment.activity, stringKey, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            SinkLog.w("PlayerSetFragment", e);
        }
    }

    @Override
    public void onCloseMenu() {
        fragment.closeSettings();
    }

    @Override
    public void onClickMenu(int menuType) {
        // Types 200 and 201 open the preempt view with 100 or 101. Type 202 shows feedback only
        // when the controller is a PlayerMenuController. Type 303 closes the settings, and any
        // other type is ignored.
        switch (menuType) {
            case 200:
                fragment.showPreemptView(100);
                break;
            case 201:
                fragment.showPreemptView(101);
                break;
            case 202:
                SinkLog.i("PlayerSetFragment", "MENU_PLAYER_FEEDBACK ");
                if (fragment.menuController instanceof PlayerMenuController) {
                    ((PlayerMenuController) fragment.menuController).showFeedback();
                }
                break;
            case 303:
                fragment.closeSettings();
                break;
        }
    }
}
