/*
 * Builds the full-screen audio playback screen and connects it to a shared player. The screen has
 * a background, a round album cover drawn by two alternating image views, a spectrum ring, and
 * title and artist text, with a player view added on top for progress and play state. setPlayInfo
 * stores the cast parameters, fills in text and cover, replaces the player view and creates a
 * main-looper handler for the delayed finish and default-cover messages. bindPlayer attaches the
 * AudioPlayerWrapper singleton whenever the view is attached or reset. Seek gestures arrive
 * through the PlayerStateListener callbacks, which pause playback, move a pending seekPosition,
 * then restart and seek; the play, pause and seek paths all check canControl first.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.AudioPlayerView;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.MediaControl;
import com.hpplay.sdk.sink.business.player.PlaybackTimer;
import com.hpplay.sdk.sink.business.view.PlayerStateListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.business.widget.UrlRoundImageView;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.middleware.MediaHelper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.io.File;

public class MusicPlayController extends SeekRelativeLayout implements PlayerStateListener {
    private final String TAG = "MusicPlayController";
    /**
     * What-codes sent to handler and handled by MusicHandlerCallback; setPlayInfo and release
     * remove both before dropping the handler.
     */
    private final int MSG_FINISH = 1;
    private final int MSG_LOAD_DEFAULT_ALBUM = 2;
    /**
     * Delay before showing the default cover when a protocol 2 update has no cover, so a cover
     * arriving within this time can cancel it.
     */
    private final int DEFAULT_DELAY = 2000;

    /**
     * The two cover views share one layout slot; a new cover loads into whichever is hidden, and
     * ImageLoadCallback receives both views.
     */
    private UrlRoundImageView albumView;
    private UrlRoundImageView backupAlbumView;
    private TextView titleView;
    private TextView artistView;
    private BasePlayerView mMusicPlayerView;
    private RelativeLayout container;

    /**
     * Duration and positions share the player's position units; seek clamps keep a margin of 1000
     * of them from each end.
     */
    private int duration = 0;
    private int currentPosition = 0;
    /**
     * True from the first seek move until onStop; while set, preSeek ignores playback position
     * reports so the dragged position is not overwritten.
     */
    private boolean seeking = false;
    private int seekPosition = 0;

    private boolean landscape = true;
    /**
     * Forces the first selectLayout call to build views even though the requested orientation
     * matches the initial landscape value.
     */
    private boolean layoutPending = true;

    /**
     * Current cast parameters, null until setPlayInfo; canControl, isArtistChanged and the
     * protocol checks all read it.
     */
    private OutParameters playInfo;

    /**
     * Notified with resume or pause whenever onPlayStateChanged handles state 3 or 4.
     */
    private DanmakuController playbackCallback;

    private Context context;

    /**
     * Recreated by each setPlayInfo and set to null by release, after which finishDelayed and
     * delayed default covers do nothing.
     */
    private LBHandler handler;

    private MediaControl mediaControl;

    /**
     * Artist text captured at the last cover load; for protocol 2 a cover load is skipped while
     * the shown artist still equals it.
     */
    private String lastArtist = "";

    /**
     * Started and given the duration in onStart; its elapsed time is the step size used by
     * onStateChanged.
     */
    private PlaybackTimer seekHelper;

    public MusicPlayController(Context context) {
        this(context, null);
    }

    public MusicPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * context must be stored before initView because every view built there is created with it;
     * the listener is registered last, once the views exist.
     */
    public MusicPlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        seekHelper = CustomHelper.createPlayerController();
        initView();
        setPlayerStateListener(this);
    }

    /**
     * The container is added before any player view, so the player view added later by setPlayInfo
     * draws above it. toggleLoading then hides the container until the player reports that it is
     * prepared.
     */
    private void initView() {
        SinkLog.i(TAG, "init");
        setClickable(true);
        container = new RelativeLayout(context);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Because layoutPending starts true, this first call always builds the views whatever the
        // orientation.
        selectLayout(DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE);
        mediaControl = AudioPlayerWrapper.getInstance();
        toggleLoading();
    }

    /**
     * Rebuilds only on the first call or a real orientation change; the rebuilt views are blank,
     * so the stored playInfo is applied again.
     */
    private void selectLayout(boolean landscape) {
        SinkLog.i(TAG, "selectLandscapeOrPortraitUI:" + landscape);
        if (layoutPending || landscape != this.landscape) {
            SinkLog.i(TAG, "selectLandscapeOrPortraitUI isLandscape=" + landscape);
            this.landscape = landscape;
            container.removeAllViews();
            buildViews();
            if (playInfo != null) {
                updateMediaAssets(playInfo);
            }
            layoutPending = false;
        } else {
            SinkLog.i(TAG, "selectLandscapeOrPortraitUI ,repeat select");
        }
    }

    /**
     * Unlike selectLayout, always tears down and rebuilds, so view sizes are recomputed from
     * Utils.getRelativeHeight after each size change.
     */
    private void refreshUI() {
        SinkLog.i(TAG, "refreshUI ");
        if (container != null) {
            container.removeAllViews();
        }
        buildViews();
        if (playInfo != null) {
            updateMediaAssets(playInfo);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The screen size must be updated before refreshUI so the rebuilt views take their
        // relative sizes from the new dimensions.
        Utils.updateScreenWidth(w, h);
        refreshUI();
    }

    /**
     * Adds views in drawing order: background, cover, backup cover, spectrum ring, artist text,
     * title. The cover fields are replaced on every build, so covers shown earlier are dropped and
     * the default cover is loaded into the new visible view.
     */
    private void buildViews() {
        //背景
        ImageView bgView = new ImageView(context);
        RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(bgView, bgLp);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (SinkUtils.isAsyncRenderEnabled()) {
            Utils.setBackgroundDrawable(bgView, Resource.getDrawable("music_bg"));
        } else {
            ImageLoader2.with(context).load(Resource.getDrawableId("music_bg")).into(bgView);
        }

        albumView = new UrlRoundImageView(context);
        albumView.setRoundAngle(360);
        albumView.setId(Utils.generateViewId());
        // Both covers use the same centred 354-unit params and overlap exactly; the 538-unit
        // spectrum ring drawn after them surrounds them.
        RelativeLayout.LayoutParams albumParam = new RelativeLayout.LayoutParams(Utils.getRelativeHeight(354), Utils.getRelativeHeight(354));
        albumParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(albumView, albumParam);
        //两个封面控件交替使用，切换封面时互相替换
        backupAlbumView = new UrlRoundImageView(context);
        backupAlbumView.setRoundAngle(360);
        backupAlbumView.setId(Utils.generateViewId());
        container.addView(backupAlbumView, albumParam);
        // Hiding the backup makes albumView the visible view that loadDefaultAlbum picks on a
        // fresh build.
        backupAlbumView.setVisibility(View.INVISIBLE);
        loadDefaultAlbum();

        ImageView spectrumView = new ImageView(context);
        spectrumView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams spectrumViewLayoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeHeight(538), Utils.getRelativeHeight(538));
        spectrumViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageLoader2.with(context).load(Resource.getDrawableId("music_album_bg")).into(spectrumView);
        container.addView(spectrumView, spectrumViewLayoutParams);

        // The artist view is created before the title because the title's ABOVE rule needs the
        // artist view's id; the artist in turn sits above the spectrum ring.
        artistView = createTextView("", Utils.getRelativeHeight(34), Color.parseColor("#CDFFFFFF"), 12);
        artistView.setMaxLines(2);
        artistView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        artistView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams artistViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        artistViewLayoutParams.addRule(RelativeLayout.ABOVE, spectrumView.getId());
        artistViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        artistViewLayoutParams.bottomMargin = Utils.getRelativeHeight(44);
        container.addView(artistView, artistViewLayoutParams);

        titleView = createTextView(Resource.getString("media_default_title"), Utils.getRelativeHeight(48), Color.WHITE, 12);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee forever; the marquee only scrolls while the view is
        // selected, hence setSelected(true).
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams titileViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titileViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titileViewLayoutParams.addRule(RelativeLayout.ABOVE, artistView.getId());
        titileViewLayoutParams.bottomMargin = Utils.getRelativeHeight(14);
        container.addView(titleView, titileViewLayoutParams);
    }

    /**
     * maxNum is used as both the minimum and the maximum ems, so each text view is exactly that
     * many ems wide; the size is in raw pixels.
     */
    private TextView createTextView(String content, float textSize, int textColor, int maxNum) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setMinEms(maxNum);
        textView.setMaxEms(maxNum);
        return textView;
    }

    public void setCallback(DanmakuController playbackController) {
        this.playbackCallback = playbackController;
    }

    /**
     * For protocol 2 the what-code decides which assets change and the cover path goes to the
     * loader as a File; other protocols pass the URL string and update both cover and text. A null
     * argument only logs.
     */
    public void updateMediaAssets(OutParameters outParameters) {
        if (outParameters == null) {
            SinkLog.i(TAG, "updateMediaAssetsUI playInfo is null");
        } else {
            SinkLog.i(TAG, "updateMediaAssetsUI playInfo:" + outParameters);
            if (outParameters.protocol == 2) {
                updateFpMediaAssets(outParameters);
            } else {
                loadAlbumImage(outParameters.mediaAlbumArtURI, true);
                updateTitleAndArtist(outParameters.mediaTitle, resolveSubtitle(outParameters));
            }
        }
    }

    /**
     * Any what-code other than 303 or 302 updates both cover and text.
     */
    private void updateFpMediaAssets(OutParameters outParameters) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets");
        //303只更新封面，302只更新标题和歌手，其余两者都更新
        if (outParameters.what == 303) {
            loadAlbumImage(outParameters.mediaAlbumArtURI, false);
        } else if (outParameters.what == 302) {
            updateTitleAndArtist(outParameters.mediaTitle, resolveSubtitle(outParameters));
        } else {
            loadAlbumImage(outParameters.mediaAlbumArtURI, false);
            updateTitleAndArtist(outParameters.mediaTitle, resolveSubtitle(outParameters));
        }
    }

    /**
     * For protocol 2 an invalid artist falls back to the album name, e.g. artist "null" and album
     * "Blue" gives "Blue". If both are invalid, or the protocol is not 2, mediaArtist is returned
     * as is and updateTitleAndArtist filters it.
     */
    private String resolveSubtitle(OutParameters outParameters) {
        if (outParameters == null) {
            return null;
        }
        if (outParameters.protocol == 2) {
            if (!isInvalidText(outParameters.mediaArtist)) {
                return outParameters.mediaArtist;
            } else if (!isInvalidText(outParameters.mediaAlbum)) {
                return outParameters.mediaAlbum;
            }
        }
        return outParameters.mediaArtist;
    }

    /**
     * Returns true unless playInfo is protocol 2 and an artist view exists, so only protocol 2
     * cover loads can be skipped for an unchanged artist.
     */
    private boolean isArtistChanged() {
        if (playInfo != null && playInfo.protocol == 2
                && artistView != null) {
            String currentArtist = artistView.getText().toString();
            return !TextUtils.equals(lastArtist, currentArtist);
        }
        return true;
    }

    private void loadAlbumImage(String albumUrl, boolean disableCache) {
        // A pending default-cover message is cancelled first so it cannot replace the cover
        // requested now.
        if (handler != null && handler.hasMessages(MSG_LOAD_DEFAULT_ALBUM)) {
            handler.removeMessages(MSG_LOAD_DEFAULT_ALBUM);
        }
        if (albumView == null || backupAlbumView == null) {
            SinkLog.w(TAG, "loadAlbumView ignore");
            return;
        }
        UrlRoundImageView showView = null;
        UrlRoundImageView dismissView = null;
        String nowDisplayUrl = null;
        // If both covers were visible, the backup's URL would win because it is checked second.
        if (albumView.getVisibility() == View.VISIBLE) {
            nowDisplayUrl = albumView.getUrl();
        }
        if (backupAlbumView.getVisibility() == View.VISIBLE) {
            nowDisplayUrl = backupAlbumView.getUrl();
        }
        // A URL equal to the one on screen needs no reload; recycleAlbumImages clears stored URLs
        // so this check does not hold across a detach.
        if (TextUtils.equals(albumUrl, nowDisplayUrl)) {
            SinkLog.i(TAG, "loadAlbumView ignore, same album url");
            return;
        }
        //谁没显示就使用谁
        if (albumView.getVisibility() != View.VISIBLE) {
            showView = albumView;
            dismissView = backupAlbumView;
        } else if (backupAlbumView.getVisibility() != View.VISIBLE) {
            showView = backupAlbumView;
            dismissView = albumView;
        }
        if (!TextUtils.isEmpty(albumUrl)) {
            if (!isArtistChanged()) {
                SinkLog.i(TAG, "reloadMediaAlbum ignore");
                return;
            }
            if (artistView != null) {
                // The artist is recorded before the load starts, so the next protocol 2 load with
                // the same artist text is skipped.
                lastArtist = artistView.getText().toString();
            }
            ImageLoader imageHandler = ImageLoader2.with(context);
            ImageLoadCallback imageLoadCallback = new ImageLoadCallback(this, showView, dismissView, albumUrl);
            (disableCache ? imageHandler.load(albumUrl) : imageHandler.load(new File(albumUrl)))
                    .into(showView, imageLoadCallback);
        } else {
            SinkLog.i(TAG, "loadAlbumView invalid input, load default album");
            // An empty protocol 2 cover waits DEFAULT_DELAY; a real cover within that time removes
            // the message at the top of this method. Other protocols, or a missing handler, show
            // the default at once.
            if (playInfo != null && playInfo.protocol == 2 && handler != null) {
                handler.sendEmptyMessageDelayed(MSG_LOAD_DEFAULT_ALBUM, DEFAULT_DELAY);
            } else {
                loadDefaultAlbum();
            }
        }
    }

    /**
     * Draws the bundled default cover into albumView if visible, otherwise into a visible backup
     * view, without touching which one is shown.
     */
    final void loadDefaultAlbum() {
        if (context == null || albumView == null) {
            SinkLog.w(TAG, "loadDefaultView ignore, " + context + "/" + albumView);
            return;
        }
        UrlRoundImageView bestDisplayView = null;
        if (albumView.getVisibility() == View.VISIBLE) {
            bestDisplayView = albumView;
        } else if (backupAlbumView.getVisibility() == View.VISIBLE) {
            bestDisplayView = backupAlbumView;
        }
        ImageLoader imageHandler = ImageLoader2.with(context);
        imageHandler.load(Resource.getDrawableId("music_default_album")).into(bestDisplayView);
    }

    /**
     * A new title clears the artist first, so the old artist does not stay under a new song whose
     * artist is blank and therefore skipped below.
     */
    private void updateTitleAndArtist(String title, String artist) {
        if (titleView != null) {
            if (!TextUtils.equals(title, titleView.getText())) {
                SinkLog.i(TAG, "loadMediaAssets change title, reset artist");
                if (artistView != null) {
                    artistView.setText("");
                }
            }

            if (!isInvalidText(title)) {
                if (!TextUtils.equals(titleView.getText(), title)) {
                    titleView.setText(title);
                }
            } else {
                // Invalid titles (null, blank or "null") show the default title resource instead.
                titleView.setText(Resource.getString("media_default_title"));
            }
        }
        if (artistView != null) {
            // The artist is written only when not empty and not a single space, wrapped in dashes:
            // "X" is shown as "— X —".
            if (!TextUtils.isEmpty(artist) && !artist.equals(" ")) {
                artistView.setText("— " + artist + " —");
            }
        }
    }

    /**
     * The "null" check compares the untrimmed string, so "NULL" is invalid but " null " is not.
     */
    private boolean isInvalidText(String content) {
        return content == null || content.trim().length() == 0 || "null".equalsIgnoreCase(content);
    }

    /**
     * With no media control, or one not yet prepared, the shared loading UI is shown and the music
     * views are hidden; once prepared, loading is dismissed and the container shown.
     */
    private void toggleLoading() {
        if (mediaControl != null) {
            if (mediaControl.isPrepared()) {
                SinkLog.i(TAG, "toggleLoading loading dismiss");
                UISession.getInstance().dismiss();
                container.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(TAG, "toggleLoading loading show");
                UISession.getInstance().show(context);
                container.setVisibility(View.INVISIBLE);
            }
        } else {
            SinkLog.i(TAG, "toggleLoading loading show 2");
            UISession.getInstance().show(context);
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same play URL counts as a resumed session: only the player is rebound and progress state
     * is kept. Otherwise duration and position go to zero (preSeek(0) is ignored mid-seek), the
     * player view gets the current control, and bindPlayer fetches it again.
     */
    public void resetController(OutParameters outParameters) {
        if (playInfo != null && outParameters != null && TextUtils.equals(playInfo.getPlayUrl(), outParameters.getPlayUrl())) {
            SinkLog.i(TAG, "resetController ignore, same url");
            mediaControl = null;
            bindPlayer();
            return;
        }
        SinkLog.i(TAG, "resetController " + mMusicPlayerView);
        // Zeroing the duration lets the next positive setDuration restart the progress display.
        setDuration(0);
        preSeek(0);
        if (mMusicPlayerView != null) {
            mMusicPlayerView.setMediaPlayer(mediaControl);
        }
        seekPosition = 0;
        mediaControl = null;
        bindPlayer();
    }

    /**
     * Text and cover are updated before the handler is recreated, so a protocol 2 session with no
     * cover on its very first call, with handler still null, gets the default cover at once
     * instead of after the delay.
     */
    public void setPlayInfo(OutParameters info) {
        SinkLog.i(TAG, "setPlayInfo playInfo:  " + info);
        CastDataReport.reportPlayerInit(info);
        playInfo = info;
        updateMediaAssets(playInfo);
        if (playInfo != null) {
            EpControlManager.getInstance().completeTask(playInfo.getKey());
            // The previous player view is removed before a new one is created for this playInfo;
            // removal failures are logged and the new view is still added.
            if (mMusicPlayerView != null && mMusicPlayerView.getParent() != null) {
                try {
                    removeView(mMusicPlayerView);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            mMusicPlayerView = MediaHelper.createPlayer(context, playInfo);
            mMusicPlayerView.setMediaPlayer(mediaControl);
            // Resetting the duration after creating the new view ensures the first positive
            // duration calls startProgress on this view.
            setDuration(0);
            addView(mMusicPlayerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (handler != null) {
                handler.removeMessages(MSG_FINISH);
                handler.removeMessages(MSG_LOAD_DEFAULT_ALBUM);
                handler = null;
            }
            // Messages queued on the old handler were removed above, so a finish or default cover
            // from the previous session cannot fire in this one.
            handler = new LBHandler(Looper.getMainLooper(), TAG, new MusicHandlerCallback(this));
        }
    }

    /**
     * Pauses when playing and starts otherwise; when control is not allowed, a toast appears only
     * if the player is in a playback state.
     */
    private void togglePlayPause() {
        if (!canControl()) {
            if (mediaControl != null && mediaControl.isInPlaybackState()) {
                ToastHelper.showToast(context, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
        } else if (mediaControl != null) {
            if (mediaControl.isPlaying()) {
                handleDoubleClick();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Pauses and reports state 4 so the player view and playbackCallback follow; it does nothing
     * if already paused.
     */
    public void handleDoubleClick() {
        SinkLog.i(TAG, "pause " + mediaControl);
        if (!canControl()) {
            if (mediaControl != null && mediaControl.isInPlaybackState()) {
                ToastHelper.showToast(context, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
        } else {
            if (mediaControl != null && mediaControl.isPlaying()) {
                mediaControl.pause();
                onPlayStateChanged(4);
            }
        }
    }

    /**
     * Starts and reports state 3; it does nothing if already playing.
     */
    public void startPlayback() {
        SinkLog.i(TAG, "start " + mediaControl);
        if (!canControl()) {
            if (mediaControl != null && mediaControl.isInPlaybackState()) {
                ToastHelper.showToast(context, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
        } else {
            if (mediaControl != null && !mediaControl.isPlaying()) {
                mediaControl.start();
                onPlayStateChanged(3);
            }
        }
    }

    /**
     * Unlike startPlayback, skips canControl and the UI and callback updates, and only acts on an
     * AudioPlayerWrapper instance.
     */
    public void resume() {
        if (mediaControl != null && mediaControl instanceof AudioPlayerWrapper) {
            ((AudioPlayerWrapper) mediaControl).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindPlayer();
    }

    /**
     * Does nothing when the cloud flag is set; otherwise keeps any existing control, or takes the
     * singleton, and attaches this controller to it.
     */
    private void bindPlayer() {
        if (!Feature2.hasCloudFlag()) {
            if (mediaControl == null) {
                mediaControl = AudioPlayerWrapper.getInstance();
            }
            SinkLog.i(TAG, "onAttachedToWindow mMediaPlayer: " + mediaControl);
            if (mediaControl != null) {
                mediaControl.attachController(this);
            }
        }
    }

    public void setMediaControl(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    /**
     * While a seek is in progress, playback reports are dropped so the drag position is kept;
     * otherwise currentPosition becomes the base for the next drag.
     */
    public void preSeek(int newPosition) {
        if (seeking) {
            SinkLog.i(TAG, "setPosition ignore, isSeeking now");
            return;
        }
        currentPosition = newPosition;
        if (mMusicPlayerView != null) {
            mMusicPlayerView.updatePosition(newPosition);
        }
    }

    /**
     * Progress starts only when the duration goes from non-positive to positive, e.g. 0 to 180000
     * starts it while 180000 to 180500 does not.
     */
    public void setDuration(int duration) {
        if (mMusicPlayerView != null && this.duration <= 0 && duration > 0) {
            mMusicPlayerView.startProgress();
        }
        this.duration = duration;
    }

    /**
     * Re-checks loading only while the music views are hidden, so repeated calls after they appear
     * do nothing.
     */
    public void showMusicView() {
        if (container.getVisibility() != View.VISIBLE) {
            SinkLog.i(TAG, "showMusicView");
            toggleLoading();
        }
    }

    /**
     * State 3 shows playing and 4 shows paused, notifying playbackCallback first; other states, or
     * no media control, are ignored.
     */
    public void onPlayStateChanged(int state) {
        SinkLog.i(TAG, "updateUI: " + state
                + " mMediaController: " + mediaControl);
        if (mediaControl == null) {
            return;
        }
        switch (state) {
            case 3:
                if (playbackCallback != null) {
                    playbackCallback.resume();
                }
                displayPlayingState();
                break;
            case 4:
                if (playbackCallback != null) {
                    playbackCallback.pause();
                }
                displayPausedState();
                break;
            default:
                break;
        }
    }

    private void displayPausedState() {
        if (mMusicPlayerView != null) {
            mMusicPlayerView.pause();
        }
    }

    private void displayPlayingState() {
        if (mMusicPlayerView != null) {
            mMusicPlayerView.start();
        }
    }

    @Override
    public void onStart() {
        // A gesture needs control and a known duration; otherwise a long toast is shown and
        // playback is left untouched.
        if (!canControl() || duration <= 0) {
            ToastHelper.showToast(context, Resource.getString("audio_uncontrol"), Toast.LENGTH_LONG);
            return;
        }

        // Playback pauses during the gesture and seekPosition starts at the current position, so a
        // gesture with no moves seeks back to where it began.
        mediaControl.pause();
        displayPausedState();
        seekHelper.start();
        seekHelper.setMode(duration);
        seekPosition = currentPosition;
    }

    @Override
    public void onProgressUpdate(double distance, int state) {
        if (!canControl() || duration <= 0) {
            return;
        }
        long seekBegin = currentPosition;
        // Full screen width maps to the whole duration: duration 200000, width 1920 and distance
        // 96 give 200000 × 96 / 1920 = 10000 added to the base position.
        double pixes = duration * distance / Utils.SCREEN_WIDTH;
        switch (state) {
            // The state only picks which bound to apply: -1 keeps the result at 1000 or more, 1
            // keeps it at duration - 1000 or less; the direction comes from the sign of distance.
            case -1:
                seekPosition = (int) (seekBegin + pixes);
                seekPosition = Math.max(seekPosition, 1000);
                break;
            case 1:
                seekPosition = (int) (seekBegin + pixes);
                seekPosition = Math.min(seekPosition, duration - 1000);
                break;
            default:
                return;
        }
        seeking = true;
        if (mMusicPlayerView != null) {
            mMusicPlayerView.updatePosition(seekPosition);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (mMusicPlayerView == null || !canControl() || duration <= 0) {
            return;
        }
        // Steps come from seekHelper's elapsed time; a non-positive value means no step yet, and
        // nothing moves.
        int step = seekHelper.getElapsedTime();
        if (step <= 0) {
            return;
        }
        // The base is the player view's shown position, e.g. 60000 plus a step of 5000 with state
        // 1 gives 65000, capped at duration - 1000.
        int playerPosition = mMusicPlayerView.getCurrentPosition();
        switch (state) {
            case -1:
                seekPosition = playerPosition - step;
                seekPosition = Math.max(seekPosition, 1000);
                break;
            case 1:
                seekPosition = step + playerPosition;
                seekPosition = Math.min(seekPosition, duration - 1000);
                break;
            default:
                return;
        }
        seeking = true;
        mMusicPlayerView.updatePosition(seekPosition);
    }

    @Override
    public void onStop() {
        // seeking is cleared even when control was lost mid-gesture, so preSeek takes playback
        // positions again.
        if (!canControl() || duration <= 0) {
            seeking = false;
            return;
        }
        // Playback is restarted before seeking; onStart paused it and set seekPosition to the
        // current position, which the progress or step events of this gesture then move.
        mediaControl.start();
        mediaControl.seekTo(seekPosition);
        displayPlayingState();
        seeking = false;
    }

    @Override
    public void onError() {
        if (canControl()) {
            togglePlayPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The seek layout handles the event first; only an ACTION_UP it did not consume is treated
        // as a tap on the player view.
        boolean isHandle = super.onTouchEvent(event);
        SinkLog.i(TAG, "onTouchEvent,isHandle: " + isHandle);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + event.getAction());
                if (!isHandle) {
                    if (mMusicPlayerView instanceof AudioPlayerView) {
                        boolean clickPlayerStatusView = ((AudioPlayerView) mMusicPlayerView).handleTouch(event);
                        SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + clickPlayerStatusView);
                        if (clickPlayerStatusView) {
                            onError();
                        }
                    }
                }
                break;
        }
        // Always returns true so this view keeps receiving every event of a gesture.
        return true;
    }

    /**
     * Control needs a media control, a playInfo and castType 1; every play, pause and seek path
     * checks this.
     */
    private boolean canControl() {
        return mediaControl != null && playInfo != null
                && playInfo.castType == 1;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * After release the handler is null, so a finish request then only logs.
     */
    public void finishDelayed(int delay) {
        if (handler != null) {
            SinkLog.i(TAG, "finishMusicUI delay: " + delay);
            handler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            SinkLog.w(TAG, "finishMusicUI ignore, already release now");
        }
    }

    /**
     * Only logs; layout changes reach the views through onSizeChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged  newConfig.orientation=" + newConfig.orientation);
    }

    public void onConfigurationApplied(boolean isLandscape, Configuration configuration) {
    }

    /**
     * The player is released with the caller's isUser flag, and the handler is dropped so no
     * finish or default-cover message runs after release.
     */
    public void release(boolean isUser) {
        SinkLog.i(TAG, "release mMediaPlayer: " + mediaControl);
        if (mediaControl != null) {
            mediaControl.release(false, isUser);
        }
        if (handler != null) {
            handler.removeMessages(MSG_FINISH);
            handler.removeMessages(MSG_LOAD_DEFAULT_ALBUM);
            handler = null;
        }
    }

    /**
     * Cancels in-flight cover loads and clears both stored URLs, so a later load of the same URL
     * is not skipped as already shown.
     */
    private void recycleAlbumImages() {
        ImageLoader imageHandler = ImageLoader2.with(context);
        if (imageHandler != null) {
            try {
                if (albumView != null) {
                    imageHandler.cancelRequest(albumView);
                    albumView.setUrl(null);
                }
                if (backupAlbumView != null) {
                    imageHandler.cancelRequest(backupAlbumView);
                    backupAlbumView.setUrl(null);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleAlbumImages();
    }
}
