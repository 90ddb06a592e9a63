/*
 * Chooses, by the static plan in AbsControllerView.FEATURE_MEDIA_CONTROLLER, which seek
 * calculator, loading progress view and menu controller the player uses, and fills the settings
 * menus of the player and the mirror. Menu rows are appended through addRow, which keeps the type,
 * icon, title and tip lists growing together by index; the Mi branch of fillMenuItems instead adds
 * three types, icons and titles directly and no tips. Which rows appear depends on device
 * features, cloud switches, stored preferences and the current cast read from UILife at call time,
 * so a menu reflects the playback info and player view set when it is filled.
 */
package com.hpplay.sdk.sink.custom;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.SeekCalculator;
import com.hpplay.sdk.sink.business.widget.CircleProgress;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.custom.mi.MiCircleProgress;
import com.hpplay.sdk.sink.custom.mi.MiMenuController;
import com.hpplay.sdk.sink.custom.mi.MiSeekCalculator;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleDialogManager;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * Builds the parts that differ by media controller plan (AbsControllerView.FEATURE_MEDIA_CONTROLLER:
 * 2 Mi, 3 Skyworth dongle): seek calculator, loading progress, menu controller and the menu rows.
 * Menu rows are filled into four parallel lists: type, icon key, title key and tip text.
 */
public class SeekCalculatorFactory {
    private static final String TAG = "SeekCalculatorFactory";
    /**
     * Matched in handleKeyEvent only together with the Q3051 model and a key release.
     */
    private static final int SKYWORTH_NETWORK_KEYCODE = 223;

    /**
     * Reads the static flag on every call, so a change to the plan affects the next object built,
     * not ones already made.
     */
    private static boolean isMi() {
        return AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI;
    }

    /**
     * Builds a new calculator on each call; nothing is cached, and getSeekCalculator gives the
     * same result.
     */
    public static AbsSeekCalculator create() {
        return isMi() ? new MiSeekCalculator() : new SeekCalculator();
    }

    public static AbsSeekCalculator getSeekCalculator() {
        return create();
    }

    /**
     * The type argument is not read; both views are sized through Utils.getRelativeWidth, 8 for
     * the Mi stroke and 15 for the plain circle, so the line scales with the screen.
     */
    public static View createProgressView(Context context, int type) {
        if (isMi()) {
            MiCircleProgress progress = new MiCircleProgress(context);
            progress.setStrokeWidth(Utils.getRelativeWidth(8));
            return progress;
        }
        CircleProgress progress = new CircleProgress(context);
        progress.setCircleWidth(Utils.getRelativeWidth(15));
        return progress;
    }

    /**
     * The Mi menu replaces the player menu only for setting type 1.
     */
    public static AbsMenuController createMenuController(Context context, ViewGroup rootView, int type) {
        // rootView is not read; any type other than 1, or any plan other than Mi, gets the player
        // menu.
        if (isMi() && type == 1) {
            return new MiMenuController(context);
        }
        return new PlayerMenuController(context);
    }

    public static void fillMenuItems(List<Integer> types, List<String> icons, List<String> titles, List<String> tips) {
        // The Mi branch returns early, so none of the rows below are added for it, and its titles
        // are resolved strings rather than title keys.
        if (isMi()) {
            types.add(300);
            types.add(301);
            types.add(303);
            icons.add("mi_menu_aspect_ratio_normal");
            icons.add("mi_menu_setting_normal");
            icons.add("mi_menu_version");
            titles.add(Resource.getString("mi_screen_rate"));
            titles.add(Resource.getString("mi_player_set"));
            String version = AppIdHelper.getBuVersionName();
            // Keeps the version up to its first hyphen, e.g. "3.2.1-beta" becomes "3.2.1", and a
            // name with no hyphen is used whole, then puts it in place of __VERSION__.
            titles.add(Resource.getString("version").replace("__VERSION__",
                    version.contains("-") ? version.substring(0, version.indexOf("-")) : version));
            return;
        }
        // A HiSi dongle gets at most the speed row (101), only when the cloud switch allows it;
        // other devices get player (100), decode (102), surface mode (103) and then the optional
        // speed row.
        if (Feature.isHisiDongle()) {
            if (Switch.getInstance().isMultipleSpeedEnable()) {
                addRow(types, icons, titles, tips, 101, "set_speed", "play_speed", "");
            }
        } else {
            addRow(types, icons, titles, tips, 100, "set_player", "player_setting", Resource.getString("player_change"));
            addRow(types, icons, titles, tips, 102, "set_play_decode", "play_player_decode", "");
            addRow(types, icons, titles, tips, 103, "set_play_surface", "play_player_mode", "");
            if (Switch.getInstance().isMultipleSpeedEnable()) {
                addRow(types, icons, titles, tips, 101, "set_speed", "play_speed", "");
            }
        }
        // Rows after this point are shared by both branches and are added in this order: video
        // list, the harass pair, then feedback in the Lebo apk.
        if (hasUrls()) {
            addRow(types, icons, titles, tips, 104, "set_play_surface", "player_video_list", "");
        }
        addHarassRows(types, icons, titles, tips);
        if (ConfigControl.isLeboApk) {
            addRow(types, icons, titles, tips, 202, "set_play_feedback", "play_player_feedback", "");
        }
    }

    /**
     * The context is used only to check for the ffmpeg library, which gates the player switch row
     * (105) and the rotation row (108).
     */
    public static void fillPlayerMenu(Context context, List<Integer> types, List<String> icons, List<String> titles, List<String> tips) {
        if (Switch.getInstance().isMultipleSpeedEnable()) {
            addRow(types, icons, titles, tips, 101, "set_speed", "play_speed", "");
        }
        if (hasUrls()) {
            addRow(types, icons, titles, tips, 104, "set_play_surface", "player_video_list", "");
        }
        if (NativeLibLoader.isFfmpegExists(context)) {
            addRow(types, icons, titles, tips, 105, "set_player", "player_setting", Resource.getString("player_change"));
            // Rotation is also left out on Samsung rotation devices, where the surface mode row is
            // skipped as well.
            if (!Feature.isSamsungRotation()) {
                addRow(types, icons, titles, tips, 108, "set_player_angel_rotate", "player_angle_rotate",
                        Resource.getString("player_angle_rotate_des"));
            }
        }
        if (!Feature.isLeBoDongle() && !Feature.isSamsungRotation()) {
            addRow(types, icons, titles, tips, 103, "set_play_decode", "play_player_mode", "");
        }
        addHarassRows(types, icons, titles, tips);
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView != null) {
            List audioTracks = playerView.getAudioTrackList();
            // The audio track row needs at least two tracks: with two it is added, with one or
            // none it is not; it has an empty icon key.
            if (audioTracks != null && audioTracks.size() > 1) {
                addRow(types, icons, titles, tips, 107, "", "player_audio_track", "");
            }
        }
        if (ConfigControl.isLeboApk) {
            addRow(types, icons, titles, tips, 202, "set_play_feedback", "help_and_advise", "");
        }
    }

    /**
     * Same rows as the mirror menu; the context reaches only the package name check there.
     */
    public static void fillMenuItemsWithContext(Context context, List<Integer> types, List<String> icons, List<String> titles, List<String> tips) {
        fillServerPlayerMenu(context, types, icons, titles, tips);
    }

    /**
     * The mirror menu.
     */
    public static void fillServerPlayerMenu(Context context, List<Integer> types, List<String> icons, List<String> titles, List<String> tips) {
        if (hasValidMirrorSize()) {
            addRow(types, icons, titles, tips, 7, "set_mirror_model", "mirror_fullscreen", "");
        }
        // A stored show type of 1 drops the resolution, frame rate, surface type and reset rows,
        // and is the only case where the screen align row can be added.
        boolean asyncRender = PreferenceStore.getMirrorMenuShowType() == 1;
        if (!asyncRender) {
            addRow(types, icons, titles, tips, 2, "set_resolution", "mirror_fenbianlv", Resource.getString("tip_resolution"));
            addRow(types, icons, titles, tips, 3, "set_frame", "mirror_zuidazhenlv", Resource.getString("tip_max_fps"));
            if (!Feature.isLeBoDongle()) {
                int rotatePlan = Preference.getInstance().getRotatePlan();
                // Rotate plans 2 and 3 hide the surface type row, as does Samsung rotation; plans
                // such as 0 or 1 keep it.
                if (rotatePlan != 3 && rotatePlan != 2 && !Feature.isSamsungRotation()) {
                    addRow(types, icons, titles, tips, 1, "set_mirror_model", "surface_type", Resource.getString("tip_surface_type"));
                }
                addRow(types, icons, titles, tips, 4, "set_mirror_reset", "mirror_reset", Resource.getString("tip_mirror_reset"));
            }
        }
        if (!Feature.isLeBoDongle()) {
            // The pin row needs conference type 1 or a host package equal to the fixed name.
            if (1 == Feature.getConferenceType() || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
                addRow(types, icons, titles, tips, 5, "set_mirror_pin", "mirror_pin", Resource.getString("tip_mirror_pin"));
            }
            addHarassRows(types, icons, titles, tips);
            AbsPlayerView playerView = UILife.getInstance().getPlayerView();
            // The screen align row (6) also needs a player view that reports portrait, so a
            // landscape or missing view leaves it out.
            if (playerView != null && !playerView.isLandScape() && asyncRender) {
                SinkLog.i(TAG, "init video crop menu");
                addRow(types, icons, titles, tips, 6, "set_mirror_model", "mirror_screen_align", Resource.getString("mirror_tip_screen_align"));
            }
        }
        if (ConfigControl.isLeboApk) {
            addRow(types, icons, titles, tips, 202, "set_play_feedback", "play_player_feedback", "");
        }
    }

    /**
     * Returns true only for the release of that key on that model, after finishing the UI; the
     * press of the same key and every other event return false for the caller to handle.
     */
    public static boolean handleKeyEvent(Activity activity, KeyEvent event) {
        if (event.getKeyCode() == SKYWORTH_NETWORK_KEYCODE && "Q3051".equals(Session.getInstance().getModel())
                && event.getAction() == KeyEvent.ACTION_UP) {
            // network mode key of the Skyworth Q3051 dongle
            SinkLog.i(TAG, "finish by SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE");
            UILife.getInstance().finish();
            return true;
        }
        return false;
    }

    /**
     * Called with the video size once it is known; the Skyworth dongle may show its 4K tip.
     */
    public static void adjust(Activity activity, int width, int height) {
        // Does nothing outside the Skyworth dongle plan or when the stored 4K tip setting is not
        // 1; the activity and size are passed on to the dialog manager, which decides whether to
        // show it.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER != AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE) {
            return;
        }
        if (PreferenceStore.getSkyworth4kVideoTips() != 1) {
            SinkLog.i(TAG, "adjust 4K video tips off");
            return;
        }
        SkyworthDongleDialogManager.getInstance().shouldShow4KDialog(activity, width, height);
    }

    /**
     * Tips may be null, and then only the other three lists grow, so a caller passing null tips
     * still gets matching indexes in types, icons and titles.
     */
    private static void addRow(List<Integer> types, List<String> icons, List<String> titles, List<String> tips,
                               int type, String icon, String title, String tip) {
        types.add(type);
        icons.add(icon);
        titles.add(title);
        if (tips != null) {
            tips.add(tip);
        }
    }

    /**
     * The two harass rows, global (200) and local (201), are added together or not at all, keyed
     * on the stored setting being 1.
     */
    private static void addHarassRows(List<Integer> types, List<String> icons, List<String> titles, List<String> tips) {
        if (PreferenceStore.getShowHarassMenu() == 1) {
            addRow(types, icons, titles, tips, 200, "set_harass_global", "preempt_cloud", "");
            addRow(types, icons, titles, tips, 201, "set_harass_local", "preempt_local", "");
        }
    }

    private static boolean hasUrls() {
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        // False when there is no current play info, no url array, or an empty one; a single url is
        // enough.
        return parameters != null && parameters.urls != null && parameters.urls.length >= 1;
    }

    /**
     * Only a mirror (castType 2, mimeType 102) with a known video size, and only when the mirror
     * setting is on.
     */
    private static boolean hasValidMirrorSize() {
        if (PreferenceStore.getMirrorSetting() != 1) {
            return false;
        }
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_MIRROR || parameters.mimeType != Bridge.MIMETYPE_VIDEO) {
            return false;
        }
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        // A width or height of 0 means no full screen row, even for a mirror.
        return playerView != null && playerView.getVideoWidth() > 0 && playerView.getVideoHeight() > 0;
    }
}
