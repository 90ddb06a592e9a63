/*
 * Chooses which player view, progress controller, progress indicator and menu controller to build
 * from the static BasePlayerView.defaultDecodeMode, with modes 2 and 3 getting their own classes.
 * Fills caller-supplied player and mirror menu lists, gating each item on feature flags, the cloud
 * switch, stored preferences and the current play state in UISession. Also consumes one
 * device-specific key and shows a 4K tip dialog in mode 3. Every method is static and keeps no
 * state of its own, so results depend only on those shared singletons at call time.
 */
package com.hpplay.sdk.sink.custom;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.DefaultProgressController;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.PlaybackTimer;
import com.hpplay.sdk.sink.business.widget.CircleProgress;
import com.hpplay.sdk.sink.business.widget.ShineProgress;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.custom.mi.MiCircleProgress;
import com.hpplay.sdk.sink.custom.mi.MiMenuController;
import com.hpplay.sdk.sink.custom.mi.SeekStepCalculator;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDialogManager;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthPlayerView;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

public class CustomHelper {
    private static final String TAG = "Custom";
    /**
     * Matched in handleKeyEvent, and acted on only when the device model is Q3051.
     */
    private static final int SKYWORTH_NETWORK_KEYCODE = 223;

    /**
     * Decode mode 2 and mode 3 each get their own view subclass; any other value gets the default
     * MediaControllerView.
     */
    public static BasePlayerView createPlayerView(Context context, OutParameters parameters) {
        BasePlayerView playerView;
        if (BasePlayerView.defaultDecodeMode == 2) {
            playerView = new com.hpplay.sdk.sink.custom.mi.MediaControllerView(context, parameters);
        } else if (BasePlayerView.defaultDecodeMode == 3) {
            playerView = new SkyworthPlayerView(context, parameters);
        } else {
            playerView = new MediaControllerView(context, parameters);
            // Color 0 is fully transparent, so only the default view has its background cleared
            // here.
            playerView.setBackgroundColor(0);
        }
        return playerView;
    }

    /**
     * Mode 2 gets SeekStepCalculator; every other mode, including 3, uses
     * DefaultProgressController.
     */
    public static PlaybackTimer createPlayerController() {
        if (BasePlayerView.defaultDecodeMode == 2) {
            return new SeekStepCalculator();
        } else {
            return new DefaultProgressController();
        }
    }

    public static View createProgressView(Context context, int progressType) {
        View progressView;
        // In mode 2 progressType is ignored, and the indicator is always MiCircleProgress with a
        // stroke of Utils.getRelativeWidth(8).
        if (BasePlayerView.defaultDecodeMode == 2) {
            progressView = new MiCircleProgress(context);
            ((MiCircleProgress) progressView).setStrokeWidth(Utils.getRelativeWidth(8));
        } else {
            // progressType 1 selects ShineProgress; any other value, including unknown ones, falls
            // back to CircleProgress with a stroke of Utils.getRelativeWidth(15).
            switch (progressType) {
                case 1:
                    progressView = new ShineProgress(context);
                    progressView.setBackgroundColor(0);
                    break;
                default:
                    progressView = new CircleProgress(context);
                    ((CircleProgress) progressView).setStrokeWidth(Utils.getRelativeWidth(15));
                    break;
            }
        }
        return progressView;
    }

    public static AbsMenuController createMenuController(final Context context, ViewGroup playerView, final int skyworthController) {
        AbsMenuController menuController;
        // Both conditions are needed: mode 2 alone, or skyworthController 1 alone, still yields
        // PlayerMenuController.
        if (BasePlayerView.defaultDecodeMode == 2 &&
                skyworthController == 1) {
            menuController = new MiMenuController(context);
        } else {
            menuController = new PlayerMenuController(context);
        }
        return menuController;
    }


    /**
     * Appends to the caller's lists without clearing them, so calling twice with the same lists
     * adds every item twice.
     */
    public static void addPlayerMenuItems(final List<Integer> menuActionIDs, final List<String> menuActions, final List<String> menuItemTexts, final List<String> menuTips) {
        // Mode 2 gets a fixed three-item menu with ids 300, 301 and 303, and none of the checks in
        // the other branch apply to it.
        if (BasePlayerView.defaultDecodeMode == 2) {
            menuActionIDs.add(Integer.valueOf(300));
            menuActionIDs.add(Integer.valueOf(301));
            menuActionIDs.add(Integer.valueOf(303));


            menuActions.add("mi_menu_aspect_ratio_normal");
            menuActions.add("mi_menu_setting_normal");
            menuActions.add("mi_menu_version");


            menuItemTexts.add(Resource.getString("mi_screen_rate"));
            menuItemTexts.add(Resource.getString("mi_player_set"));
            // The version text has its __VERSION__ placeholder replaced by the version name cut at
            // the first hyphen.
            menuItemTexts.add(Resource.getString("version").replace("__VERSION__", getVersionNumber()));
        } else {//other menu layouts
            // On isHisiDongle devices this group can offer only the speed item, and only when the
            // cloud switch enables it. Other devices get the player, decode and surface items
            // first and speed last.
            if (Feature.isHisiDongle()) {
                if (CloudSwitch.getInstance().isAkEnabled()) {
                    menuActionIDs.add(Integer.valueOf(101));
                    menuTips.add("");
                    menuActions.add("set_speed");
                    menuItemTexts.add("play_speed");
                }
            } else {
                menuActionIDs.add(Integer.valueOf(100));
                menuTips.add(Resource.getString("player_change"));
                menuActions.add("set_player");
                menuItemTexts.add("player_setting");

                menuActionIDs.add(Integer.valueOf(102));
                menuTips.add("");
                menuActions.add("set_play_decode");
                menuItemTexts.add("play_player_decode");

                menuActionIDs.add(Integer.valueOf(103));
                menuTips.add("");
                menuActions.add("set_play_surface");
                menuItemTexts.add("play_player_mode");

                if (CloudSwitch.getInstance().isAkEnabled()) {
                    menuActionIDs.add(Integer.valueOf(101));
                    menuTips.add("");
                    menuActions.add("set_speed");
                    menuItemTexts.add("play_speed");
                }
            }

            OutParameters parameters = UISession.getInstance().getPlayParameters();
            // The video list item needs a current play parameter set with at least one url; no
            // parameters or a null array omit it.
            if (parameters != null && parameters.urls != null && parameters.urls.length >= 1) {
                menuActionIDs.add(Integer.valueOf(104));
                menuTips.add("");
                menuActions.add("set_play_surface");
                menuItemTexts.add("player_video_list");
            }

            // Harass entries always come as a pair, ids 200 and 201, and appear only when the
            // stored preference is exactly 1.
            if (PreferenceStore.getShowHarassMenu() == 1) {
                menuActionIDs.add(Integer.valueOf(200));
                menuActionIDs.add(Integer.valueOf(201));
                menuActions.add("set_harass_global");
                menuActions.add("set_harass_local");
                menuItemTexts.add("preempt_cloud");
                menuItemTexts.add("preempt_local");
            }

            if (ConfigControl.IS_LEBO_APK) {
                menuActionIDs.add(Integer.valueOf(202));
                menuTips.add("");
                menuActions.add("set_play_feedback");
                menuItemTexts.add("play_player_feedback");
            }
        }
    }

    /**
     * Builds a player menu with a different order and different conditions: speed, video list,
     * player switch and rotation, decode mode, harass pair, audio track, then feedback.
     */
    public static void addPlayerMenuItemsWithContext(Context context, final List<Integer> menuActionIDs, final List<String> menuActions, final List<String> menuItemTexts, final List<String> menuTips) {
        if (CloudSwitch.getInstance().isAkEnabled()) {
            menuActionIDs.add(Integer.valueOf(101));
            menuTips.add("");
            menuActions.add("set_speed");
            menuItemTexts.add("play_speed");
        }

        OutParameters parameters = UISession.getInstance().getPlayParameters();
        if (parameters != null && parameters.urls != null && parameters.urls.length >= 1) {
            menuActionIDs.add(Integer.valueOf(104));
            menuTips.add("");
            menuActions.add("set_play_surface");
            menuItemTexts.add("player_video_list");
        }

        // The player switch (105) and rotation (108) items need
        // NativeLibLoader.isFfmpegAvailable(context), and rotation is dropped again when
        // Feature.isSamsungRotation() is true.
        if (NativeLibLoader.isFfmpegAvailable(context)) {
            menuTips.add(Resource.getString("player_change"));
            menuActions.add("set_player");
            menuItemTexts.add("player_setting");
            menuActionIDs.add(Integer.valueOf(105));

            if (!Feature.isSamsungRotation()) {
                menuTips.add(Resource.getString("player_angle_rotate_des"));
                menuActions.add("set_player_angel_rotate");
                menuItemTexts.add("player_angle_rotate");
                menuActionIDs.add(Integer.valueOf(108));
            }
        }

        // Id 103 here pairs the set_play_decode action with the play_player_mode text, unlike
        // addPlayerMenuItems.
        if (!Feature.isLeBoDongle()
                && !Feature.isSamsungRotation()) {
            menuTips.add("");
            menuActions.add("set_play_decode");
            menuItemTexts.add("play_player_mode");
            menuActionIDs.add(Integer.valueOf(103));
        }

        if (PreferenceStore.getShowHarassMenu() == 1) {
            menuActionIDs.add(Integer.valueOf(200));
            menuActionIDs.add(Integer.valueOf(201));
            menuActions.add("set_harass_global");
            menuActions.add("set_harass_local");
            menuItemTexts.add("preempt_cloud");
            menuItemTexts.add("preempt_local");
        }

        AbsPlayerView videoView = UISession.getInstance().getVideoView();
        if (videoView != null) {
            List<TrackBean> trackBeans = videoView.getTrackList();
            // Shown only with more than one track: two tracks add the item, one does not. Its
            // action string is empty.
            if (trackBeans != null && trackBeans.size() > 1) {
                menuTips.add("");
                menuActions.add("");
                menuItemTexts.add("player_audio_track");
                menuActionIDs.add(Integer.valueOf(107));
            }
        }

        if (ConfigControl.IS_LEBO_APK) {
            menuActionIDs.add(Integer.valueOf(202));
            menuTips.add("");
            menuActions.add("set_play_feedback");
            // Same id 202 as in the other menus, but with the help_and_advise text.
            menuItemTexts.add("help_and_advise");
        }
    }

    private static String getVersionNumber() {
        String version = BuildConfigSupport.getBuVersionName();
        // Cuts at the first hyphen, e.g. "a.b-c" gives "a.b", while a name without a hyphen is
        // returned whole.
        return version.contains("-") ? version.substring(0, version.indexOf("-")) : version;
    }


    /**
     * Mirror-specific items use ids 1 to 7, while 200, 201 and 202 match the ids used in the
     * player menus.
     */
    public static void addMirrorMenuItems(Context context, final List<Integer> menuActionIDs, final List<String> menuActions, final List<String> menuItemTexts, final List<String> menuTips) {
        if (hasValidMirrorSize()) {
            menuActionIDs.add(Integer.valueOf(7));
            menuTips.add("");
            menuActions.add("set_mirror_model");
            menuItemTexts.add("mirror_fullscreen");
        }

        // Read once up front; plans 2 and 3 hide the surface type item below.
        final int rotateRatio = Preference.getInstance().getRotatePlan();
        // Resolution, frame rate, surface type and reset items exist only with async rendering
        // off, while the screen-align item further down requires it on.
        if (!SinkUtils.isAsyncRenderEnabled()) {
            menuActionIDs.add(Integer.valueOf(2));
            menuActionIDs.add(Integer.valueOf(3));
            menuTips.add(Resource.getString("tip_resolution"));
            menuTips.add(Resource.getString("tip_max_fps"));
            menuActions.add("set_resolution");
            menuActions.add("set_frame");
            menuItemTexts.add("mirror_fenbianlv");
            menuItemTexts.add("mirror_zuidazhenlv");

            if (!Feature.isLeBoDongle()) {
                if (rotateRatio != 3 && rotateRatio != 2 && !Feature.isSamsungRotation()) {
                    menuActionIDs.add(Integer.valueOf(1));
                    menuTips.add(Resource.getString("tip_surface_type"));
                    menuActions.add("set_mirror_model");
                    menuItemTexts.add("surface_type");
                }
                menuActionIDs.add(Integer.valueOf(4));
                menuTips.add(Resource.getString("tip_mirror_reset"));
                menuActions.add("set_mirror_reset");
                menuItemTexts.add("mirror_reset");
            }
        }
        if (!Feature.isLeBoDongle()) {
            // The pin item appears when the conference type is exactly 1 or when the running
            // package name equals the given literal.
            if (1 == Feature.getConferenceType() || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
                menuActionIDs.add(Integer.valueOf(5));
                menuTips.add(Resource.getString("tip_mirror_pin"));
                menuActions.add("set_mirror_pin");
                menuItemTexts.add("mirror_pin");
            }

            if (PreferenceStore.getShowHarassMenu() == 1) {
                menuActionIDs.add(Integer.valueOf(200));
                menuActionIDs.add(Integer.valueOf(201));
                menuTips.add("");
                menuTips.add("");
                menuActions.add("set_harass_global");
                menuActions.add("set_harass_local");
                menuItemTexts.add("preempt_cloud");
                menuItemTexts.add("preempt_local");
            }

            AbsPlayerView videoView = UISession.getInstance().getVideoView();
            // The screen-align item needs a video view that is not in landscape display, with
            // async rendering on.
            if (videoView != null && !videoView.isLandScapeDisplay() && SinkUtils.isAsyncRenderEnabled()) {
                SinkLog.i(TAG, "init video crop menu");
                menuActionIDs.add(Integer.valueOf(6));
                menuTips.add(Resource.getString("mirror_tip_screen_align"));
                menuActions.add("set_mirror_model");
                menuItemTexts.add("mirror_screen_align");
            }
        }

        if (ConfigControl.IS_LEBO_APK) {
            menuActionIDs.add(Integer.valueOf(202));
            menuTips.add("");
            menuActions.add("set_play_feedback");
            menuItemTexts.add("play_player_feedback");
        }
    }

    /**
     * Returns true only when the event was consumed; any other key, model or action returns false.
     */
    public static boolean handleKeyEvent(Context context, KeyEvent event) {
        int keycode = event.getKeyCode();
        int action = event.getAction();
        switch (keycode) {
            case SKYWORTH_NETWORK_KEYCODE:// network mode key of the Skyworth Q3051 dongle
                if ("Q3051".equals(Session.getInstance().getModel())) {
                    // Only the key release acts, so the press is not consumed and the UI session
                    // is destroyed once per key stroke.
                    if (action == KeyEvent.ACTION_UP) {
                        SinkLog.i(TAG, "finish by SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE");
                        UISession.getInstance().destroy();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static void show4KVideoDialog(Activity activity, int width, int height) {
        // Acts only in decode mode 3, and only while the stored 4K tip preference is 1; any other
        // value logs and returns.
        if (BasePlayerView.defaultDecodeMode == 3) {
            int showSkyworthDongle4KVideoTips = PreferenceStore.getSkyworth4kVideoTips();
            if (showSkyworthDongle4KVideoTips != 1) {
                SinkLog.i(TAG, "show4KVideoDialog error showSkyworthDongle4KVideoTips:" + showSkyworthDongle4KVideoTips);
                return;
            }
            SinkLog.i(TAG, "show4KVideoDialog FEATURE_MEDIA_CONTROLLER:" + BasePlayerView.defaultDecodeMode);
            SkyworthDialogManager.getInstance().show4KVideoDialog(activity, width, height);
        }
    }


    /**
     * True only when the cached mirror setting is 1, the current parameters are castType 2 with
     * mimeType 102, and the video view reports a positive width and height. For example, 1920x1080
     * gives true, while 1920x0 or a missing video view gives false.
     */
    private static boolean hasValidMirrorSize() {
        if (PreferenceStore.getCachedMirrorSetting() == 1) {
            OutParameters parameters = UISession.getInstance().getPlayParameters();
            if (parameters == null || parameters.castType != 2 || parameters.mimeType != 102) {
                return false;
            }

            AbsPlayerView videoView = UISession.getInstance().getVideoView();
            if (videoView != null) {
                final int width = videoView.getDisplayWidth();
                final int height = videoView.getDisplayHeight();
                if (width > 0 && height > 0) {
                    return true;
                }
            }

        }
        return false;
    }

}
