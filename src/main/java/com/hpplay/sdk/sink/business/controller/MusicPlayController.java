/*
 * Shows the full-screen music playback screen: a cover image with title and artist, a loading
 * state until the audio player has started, and an on-screen controller view picked from the
 * current play info. setPlayInfo stores the play info, fills in the title, artist and cover,
 * replaces the controller view and creates the main-looper handler that later runs delayed cover
 * and finish work. The player reports progress through setPosition, setDuration and updateUI. Drag
 * and D-pad gestures arrive through OnSeekListener, pause playback, move a preview position, and
 * seek on release. The isSeeking flag stops player progress from overwriting that preview.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsAudioPlayer;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.business.widget.UrlRoundImageView;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class MusicPlayController extends SeekRelativeLayout implements OnSeekListener {
    private final String TAG = "MusicPlayController";
    private Context mContext;
    /**
     * Audio player this view controls, usually the AudioPlayerWrapper singleton. It is nulled and
     * fetched again on reset, and is null when the multiple feature is on until setAudioPlayer
     * supplies one.
     */
    private AbsAudioPlayer mMediaPlayer;

    private RelativeLayout mMusicLayout;
    private UrlRoundImageView mAlbumCoverView;
    private UrlRoundImageView mAlbumCoverView2;
    private TextView mArtistView;
    private TextView mTitleView;

    /**
     * Controller overlay added above mMusicLayout; it is replaced each time setPlayInfo runs and
     * is null before the first call.
     */
    private AbsControllerView mMediaController;
    /**
     * Created only in setPlayInfo and nulled in release, so delayed work requested before play
     * info arrives or after release is dropped or done at once.
     */
    private LBHandler mHandler;
    private final int WHAT_FINISH_UI = 1;
    private final int WHAT_REFRESH_ALBUM_DEFAULT = 2;
    /**
     * Delay in milliseconds before the default cover replaces an empty FP-protocol album URL,
     * giving a later album message time to arrive.
     */
    private final int DELAY_REFRESH_ALBUM_DEFAULT = 2 * 1000;
    /**
     * Current play info; its protocol and castType decide album loading rules and whether playback
     * can be controlled.
     */
    private OutParameters mPlayInfo;
    private DanmakuController mDanmakuController;
    // 播放时长
    private int mDuration = 0;
    // 当前播放进度
    private int mPosition = 0;

    // 是否正在拖动进度
    private boolean isSeeking = false;
    /**
     * Target position of the seek in progress; onSeekEnd seeks the player here.
     */
    private int mSeekPosition = 0;

    /**
     * 是否是横屏
     */
    private boolean isLandscapeUI = true;
    /**
     * Lets the first selectLandscapeOrPortraitUI call build the views even when the orientation
     * matches the default.
     */
    private boolean isFirstInitUI = true;
    /**
     * Artist text that was shown the last time an album image was requested; reloadMediaAlbum
     * compares against it for the FP protocol.
     */
    private String mPreArtist = "";

    /**
     * Supplies the D-pad seek step and is told when a seek starts and what the duration is.
     */
    private AbsSeekCalculator mSeekCalculator;

    public MusicPlayController(Context context) {
        this(context, null);
    }

    public MusicPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The seek calculator is set before init and the listener is set after it, so both are
        // ready before any gesture reaches this view.
        mSeekCalculator = SeekCalculatorFactory.getSeekCalculator();
        init();
        setOnSeekListener(this);
    }

    private void init() {
        SinkLog.i(TAG, "init");
        setClickable(true);
        mMusicLayout = new RelativeLayout(mContext);
        addView(mMusicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int screenOrientation = DeviceUtils.getScreenOrientation(mContext);
        // Builds the layout once for the current orientation; later size changes rebuild it
        // through onSizeChanged.
        selectLandscapeOrPortraitUI(screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        // 重新创建时，复用singleton
        mMediaPlayer = AudioPlayerWrapper.getInstance();
        // Hides the music layout behind the loading UI unless the reused player has already
        // started.
        toggleLoading();
    }

    private void selectLandscapeOrPortraitUI(boolean isLandscape) {
        SinkLog.i(TAG, "selectLandscapeOrPortraitUI:" + isLandscape);
        // Skips the rebuild when the orientation has not changed, except on the first call, which
        // must create the views.
        if (!isFirstInitUI && isLandscape == isLandscapeUI) {
            SinkLog.i(TAG, "selectLandscapeOrPortraitUI ,repeat select");
            return;
        }
        SinkLog.i(TAG, "selectLandscapeOrPortraitUI isLandscape=" + isLandscape);
        isLandscapeUI = isLandscape;
        // Old views are removed before initView adds new ones, so the cover and text fields point
        // at the fresh views. Cover and text are then reapplied from the saved play info.
        mMusicLayout.removeAllViews();
        initView();
        if (mPlayInfo != null) {
            updateMediaAssetsUI(mPlayInfo);
        }
        isFirstInitUI = false;
    }

    private void refreshUI() {
        SinkLog.i(TAG, "refreshUI ");
        if (mMusicLayout != null) {
            mMusicLayout.removeAllViews();
        }
        initView();
        if (mPlayInfo != null) {
            updateMediaAssetsUI(mPlayInfo);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the new size with Utils before the rebuild, because every size in initView is
        // computed by Utils.getRelativeHeight.
        Utils.updateScreenWidth(w, h);
        // Rebuilding creates new cover views without stored URLs, so the album from mPlayInfo
        // loads again instead of being skipped as a duplicate.
        refreshUI();
    }

    private void initView() {
        // 封面背景
        ImageView backgroundImage = new ImageView(mContext);
        // Layers are stacked in the order added: background, two covers in the same spot, the
        // larger album frame, then artist and title placed above the frame.
        mMusicLayout.addView(backgroundImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On TCL rotate-screen devices the background is set directly as a drawable; elsewhere it
        // goes through the image proxy from its resource path.
        if (BuUtils.isTclRotateScreen()) {
            Utils.setBackgroundDrawable(backgroundImage, Resource.getImageDrawable("music_bg"));
        } else {
            ImageProxy.with(mContext)
                    .load(Resource.getImagePath("music_bg"))
                    .into(backgroundImage);
        }

        mAlbumCoverView = new UrlRoundImageView(mContext);
        mAlbumCoverView.setRadius(360);
        mAlbumCoverView.setId(Utils.generateViewId());
        // Both covers share one centered square layout, 354 relative units on a side, so swapping
        // visibility never moves the image.
        RelativeLayout.LayoutParams albumLP = new RelativeLayout.LayoutParams(Utils.getRelativeHeight(354),
                Utils.getRelativeHeight(354));
        albumLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMusicLayout.addView(mAlbumCoverView, albumLP);
        // 第二个封面，与第一个交替使用，默认不可见
        mAlbumCoverView2 = new UrlRoundImageView(mContext);
        mAlbumCoverView2.setRadius(360);
        mAlbumCoverView2.setId(Utils.generateViewId());
        mMusicLayout.addView(mAlbumCoverView2, albumLP);
        // The second cover starts hidden, so the first is the visible one when loadAlbumView first
        // picks a view to load into.
        mAlbumCoverView2.setVisibility(INVISIBLE);

        // 加载默认专辑
        loadDefaultView();

        // 专辑背景
        ImageView albumBgView = new ImageView(mContext);
        albumBgView.setId(Utils.generateViewId());

        // The frame is 538 units, larger than the 354-unit cover, and is added after both covers
        // so it is drawn over them.
        RelativeLayout.LayoutParams albumBgLP = new RelativeLayout.LayoutParams(Utils.getRelativeHeight(538),
                Utils.getRelativeHeight(538));
        albumBgLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageProxy.with(mContext)
                .load(Resource.getImagePath("music_album_bg"))
                .into(albumBgView);
        mMusicLayout.addView(albumBgView, albumBgLP);

        // 艺术家名字
        mArtistView = createTextView("", Utils.getRelativeHeight(34),
                Color.parseColor("#CDFFFFFF"), 12);
        mArtistView.setMaxLines(2);
        mArtistView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mArtistView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams artistLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The artist line sits above the album frame and the title sits above the artist, so the
        // text stack grows upward from the frame.
        artistLP.addRule(RelativeLayout.ABOVE, albumBgView.getId());
        artistLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        artistLP.bottomMargin = Utils.getRelativeHeight(44);
        mMusicLayout.addView(mArtistView, artistLP);

        // 歌曲名字
        mTitleView = createTextView(Resource.getString("media_default_title"), Utils.getRelativeHeight(48),
                0xFFFFFFFF, 12);
        // 走马灯滚动
        mTitleView.setSingleLine();
        // Marquee needs a single line and a selected view; setSelected(true) lets it scroll
        // without focus, and a repeat limit of -1 keeps it scrolling.
        mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitleView.setMarqueeRepeatLimit(-1);
        mTitleView.setSelected(true);
        mTitleView.setFocusable(true);
        mTitleView.setFocusableInTouchMode(true);
        mTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameLP.addRule(RelativeLayout.ABOVE, mArtistView.getId());
        nameLP.bottomMargin = Utils.getRelativeHeight(14);
        mMusicLayout.addView(mTitleView, nameLP);
    }

    /**
     * Text size is taken in pixels. The same value goes to minEms and maxEms, so a wrap-content
     * view is always that many ems wide and long text wraps or scrolls instead of widening it.
     */
    private TextView createTextView(String text, float textSize, int textColor, int textMinEms) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setMinEms(textMinEms);
        textView.setMaxEms(textMinEms);
        return textView;
    }

    public void setDanmakuController(DanmakuController danmakuController) {
        mDanmakuController = danmakuController;
    }

    public void updateMediaAssetsUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "updateMediaAssetsUI playInfo is null");
            return;
        }
        SinkLog.i(TAG, "updateMediaAssetsUI playInfo:" + playInfo);
        // FP-protocol updates can carry only the album or only the text, so they go through
        // updateLelinkFPMediaAssets. Other protocols always refresh both, loading the album as a
        // network URL.
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
            updateLelinkFPMediaAssets(playInfo);
        } else {
            loadAlbumView(playInfo.mediaAlbumArtURI, true);
            loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
        }
    }

    private void updateLelinkFPMediaAssets(OutParameters playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets");
        // The what field selects the part to refresh. An album message loads a local file path, an
        // assets message loads only text, and any other message loads both.
        if (playInfo.what == Bridge.WHAT_LELINK_FP_ALBUM_URL) {
            loadAlbumView(playInfo.mediaAlbumArtURI, false);
        } else if (playInfo.what == Bridge.WHAT_MEDIA_ASSETS) {
            loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
        } else {
            // 同时更新封面和歌曲信息
            loadAlbumView(playInfo.mediaAlbumArtURI, false);
            loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
        }
    }

    private String getArtist(OutParameters playInfo) {
        if (playInfo == null) {
            return null;
        }
        // For the FP protocol a blank artist falls back to the album name. For example, artist " "
        // and album "X" give "X". If both are blank, or for any other protocol, the raw artist is
        // returned.
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
            // 歌手为空则取专辑名字
            if (!isTrimEmpty(playInfo.mediaArtist)) {
                return playInfo.mediaArtist;
            } else if (!isTrimEmpty(playInfo.mediaAlbum)) {
                return playInfo.mediaAlbum;
            }
        }
        return playInfo.mediaArtist;
    }

    private boolean reloadMediaAlbum() {
        // Returns true, meaning reload, unless this is FP protocol and the artist text equals
        // mPreArtist. For example, with artist "A" shown and mPreArtist "", an album loads and
        // mPreArtist becomes "A"; the next album path while "A" is still shown is skipped.
        if (mPlayInfo == null || mPlayInfo.protocol != Bridge.PROTOCOL_LELINK_FP
                || mArtistView == null) {
            return true;
        }
        String curArtist = mArtistView.getText().toString();
        // 歌手未变化时不重新加载专辑
        return !TextUtils.equals(mPreArtist, curArtist);

    }

    /**
     * 加载专辑
     *
     * @param uriOrPath 专辑图片地址或本地路径
     * @param isUrl     是否为网络地址
     */
    private void loadAlbumView(final String uriOrPath, final boolean isUrl) {
        // A new album request cancels any pending delayed default cover so it cannot overwrite the
        // image that is about to load.
        if (mHandler != null && mHandler.hasMessages(WHAT_REFRESH_ALBUM_DEFAULT)) {
            mHandler.removeMessages(WHAT_REFRESH_ALBUM_DEFAULT);
        }
        if (mAlbumCoverView == null || mAlbumCoverView2 == null) {
            SinkLog.w(TAG, "loadAlbumView ignore");
            return;
        }

        String oldAlbum = null;
        // The URL of whichever cover is visible is the one on screen; a request for that same URL
        // returns early.
        if (mAlbumCoverView.getVisibility() == VISIBLE) {
            oldAlbum = mAlbumCoverView.getUrl();
        }
        if (mAlbumCoverView2.getVisibility() == VISIBLE) {
            oldAlbum = mAlbumCoverView2.getUrl();
        }
        if (TextUtils.equals(uriOrPath, oldAlbum)) {
            SinkLog.i(TAG, "loadAlbumView ignore, same album url");
            return;
        }

        // 两个view交替复用加载专辑：
        // 使用不可见的view加载新专辑，加载成功后改变可见性
        // 加载图片失败 -> 加载默认图
        final UrlRoundImageView visView;
        // Despite its name, visView is the currently hidden cover. The new image loads into it and
        // it is shown only on success, so the old cover stays up while loading and after a
        // failure.
        final UrlRoundImageView invisView;
        if (mAlbumCoverView.getVisibility() != VISIBLE) {
            visView = mAlbumCoverView;
            invisView = mAlbumCoverView2;
        } else if (mAlbumCoverView2.getVisibility() != VISIBLE) {
            visView = mAlbumCoverView2;
            invisView = mAlbumCoverView;
        } else {
            visView = null;
            invisView = null;
        }

        if (!TextUtils.isEmpty(uriOrPath)) {
            // A non-empty address can still be skipped for the FP protocol when the artist has not
            // changed since the last album request.
            if (!reloadMediaAlbum()) {
                SinkLog.i(TAG, "reloadMediaAlbum ignore");
                return;
            }

            if (mArtistView != null) {
                // mPreArtist is updated before the request completes, so a failed load still
                // counts as a load for the same artist.
                mPreArtist = mArtistView.getText().toString();
            }

            ImageCreator imageCreator = ImageProxy.with(mContext);
            // isUrl picks the source type: true loads the string as a network address, false wraps
            // it in a File as a local path.
            ImageCreator imageCreatorAsync = isUrl
                    ? imageCreator.load(uriOrPath)
                    : imageCreator.load(new File(uriOrPath));

            imageCreatorAsync.into(visView, new Callback() {
                @Override
                public void onSuccess() {
                    // 此图片加载成功
                    visView.setVisibility(VISIBLE);
                    invisView.setVisibility(INVISIBLE);
                    visView.setUrl(uriOrPath);
                }

                @Override
                public void onError() {
                    // 加载失败时显示默认专辑
                    loadDefaultView();
                }
            });
        } else {
            SinkLog.i(TAG, "loadAlbumView invalid input, load default album");
            // 协议为2时延迟加载默认专辑
            boolean isLeboFPProtocol = mPlayInfo != null && mPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP;
            if (isLeboFPProtocol && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_ALBUM_DEFAULT, DELAY_REFRESH_ALBUM_DEFAULT);
            } else {
                loadDefaultView();
            }
        }
    }

    final void loadDefaultView() {
        // Loads the default album image into the visible cover; mAlbumCoverView is checked first
        // because views may not be built yet.
        if (mContext == null || mAlbumCoverView == null) {
            SinkLog.w(TAG, "loadDefaultView ignore, " + mContext + "/" + mAlbumCoverView);
            return;
        }
        UrlRoundImageView curImageView = null;
        if (mAlbumCoverView.getVisibility() == VISIBLE) {
            curImageView = mAlbumCoverView;
        } else if (mAlbumCoverView2.getVisibility() == VISIBLE) {
            curImageView = mAlbumCoverView2;
        }
        ImageProxy.with(mContext)
                .load(Resource.getImagePath("music_default_album"))
                .into(curImageView);
    }

    /**
     * 加载歌曲名字
     *
     * @param title  歌曲名字
     * @param artist 艺术家名字
     */
    private void loadMediaAssets(String title, String artist) {
        if (mTitleView != null) {
            // A new title clears the old artist first, so an artist from the previous song never
            // shows beside a new title when this update carries no artist.
            if (!TextUtils.equals(title, mTitleView.getText())) {
                SinkLog.i(TAG, "loadMediaAssets change title, reset artist");
                if (mArtistView != null) {
                    mArtistView.setText("");
                }
            }
            // Titles that are null, blank or the text "null" show the default title; otherwise the
            // title is set only when it differs, which avoids restarting the marquee.
            if (!isTrimEmpty(title)) {
                if (!TextUtils.equals(mTitleView.getText(), title)) {
                    mTitleView.setText(title);
                }
            } else {
                mTitleView.setText(Resource.getString("media_default_title"));
            }
        }

        // Empty artists and a single space leave the field unchanged. Others are wrapped in em
        // dashes, so "Foo" shows as "— Foo —", and that decorated text is what reloadMediaAlbum
        // later compares.
        if (mArtistView != null && !TextUtils.isEmpty(artist) && !artist.equals(" ")) {
            mArtistView.setText("\u2014 " + artist + " \u2014");
        }
    }

    private boolean isTrimEmpty(String string) {
        // Blank also covers the literal text "null" in any case, so a value of "NULL" counts as
        // empty.
        return string == null || string.trim().length() == 0 || "null".equalsIgnoreCase(string);
    }

    private void toggleLoading() {
        if (mMediaPlayer != null) {
            // Only a started player hides the loading UI and shows the music layout; a missing or
            // not yet started player keeps the loading UI up and the layout hidden.
            if (mMediaPlayer.isStarted()) {
                SinkLog.i(TAG, "toggleLoading loading dismiss");
                UILife.getInstance().dismiss();
                mMusicLayout.setVisibility(VISIBLE);
            } else {
                SinkLog.i(TAG, "toggleLoading loading show");
                UILife.getInstance().show(mContext);
                mMusicLayout.setVisibility(INVISIBLE);
            }
        } else {
            SinkLog.i(TAG, "toggleLoading loading show 2");
            UILife.getInstance().show(mContext);
            mMusicLayout.setVisibility(INVISIBLE);
        }

    }

    public void resetController(OutParameters newPlayInfo) {
        // 播放地址相同时只重新关联播放器
        if (mPlayInfo != null && newPlayInfo != null && TextUtils.equals(mPlayInfo.getPlayUrl(), newPlayInfo.getPlayUrl())) {
            // When the play URL is the same, progress, duration and controller state are kept and
            // the player is only fetched and registered again.
            SinkLog.i(TAG, "resetController ignore, same url");
            mMediaPlayer = null;
            getAudioMediaPlayer();
            return;
        }

        SinkLog.i(TAG, "resetController " + mMediaController);
        // Duration 0 resets the guard in setDuration, so the next positive duration calls
        // prepared() on the controller again.
        setDuration(0);
        setPosition(0);

        if (mMediaController != null) {
            // The controller is prepared with the current player before mMediaPlayer is cleared
            // and fetched again by getAudioMediaPlayer.
            mMediaController.prepare(mMediaPlayer);
        }
        mSeekPosition = 0;
        mMediaPlayer = null;
        getAudioMediaPlayer();
    }

    public void setPlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "setPlayInfo playInfo:  " + playInfo);
        CastDataReport.reportPlayerInit(playInfo);
        mPlayInfo = playInfo;
        // Text and cover are updated before the handler is recreated, so on the first call an
        // empty FP album loads the default at once instead of after a delay.
        updateMediaAssetsUI(playInfo);

        if (playInfo == null) {
            return;
        }

        // Completes the pending external player task registered under this play info's key.
        ExternalPlayerControl.getInstance().completeTask(playInfo.getKey());

        if (mMediaController != null && mMediaController.getParent() != null) {
            try {
                // The old controller is removed before a new one is made, so only one overlay is
                // ever attached by this method.
                removeView(mMediaController);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mMediaController = MediaControllerProcessor.getMediaController(mContext, mPlayInfo);

        mMediaController.prepare(mMediaPlayer);
        setDuration(0);
        // Added after mMusicLayout, so the controller is drawn above the cover and text and covers
        // the whole view.
        addView(mMediaController, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mHandler != null) {
            // Pending finish and default-cover messages of the old handler are removed so they
            // cannot fire for the new stream.
            mHandler.removeMessages(WHAT_FINISH_UI);
            mHandler.removeMessages(WHAT_REFRESH_ALBUM_DEFAULT);
            mHandler = null;
        }
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by finishMusicUI; closes the music UI through UILife on the main
                    // thread.
                    case WHAT_FINISH_UI:
                        SinkLog.i(TAG, "delay finish music ui");
                        UILife.getInstance().finish();
                        return true;

                    case WHAT_REFRESH_ALBUM_DEFAULT:
                        loadDefaultView();
                        return true;
                }
                return false;
            }
        });
    }

    private void toggleMusicPlay() {
        // Without control support the request is ignored, and a toast explains this only once the
        // player is prepared, so nothing pops up while loading.
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + mMediaPlayer);
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }

        if (mMediaPlayer == null) {
            return;
        }

        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // Status 4 is passed after a pause; updateUI uses it to pause the danmaku and the
            // controller.
            updateUI(4);
        }
    }

    public void start() {
        SinkLog.i(TAG, "start " + mMediaPlayer);
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }

        if (mMediaPlayer == null) {
            return;
        }

        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            // Status 3 is passed after a start and resumes the danmaku and the controller.
            updateUI(3);
        }
    }

    public void resumePlay() {
        // Unlike start, this skips the isSupportControl check and only acts on an
        // AudioPlayerWrapper player.
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer instanceof AudioPlayerWrapper) {
            ((AudioPlayerWrapper) mMediaPlayer).start();
            updateUI(3);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching to a window registers this view with the player again, so a reused singleton
        // reports to the view now on screen.
        getAudioMediaPlayer();
    }

    private void getAudioMediaPlayer() {
        // When the multiple feature is on, nothing is fetched or registered here; the player must
        // come from setAudioPlayer.
        if (BuFeature.isMultipleEnable()) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = AudioPlayerWrapper.getInstance();
        }
        SinkLog.i(TAG, "onAttachedToWindow mMediaPlayer: " + mMediaPlayer);
        if (mMediaPlayer != null) {
            // Registers this view with the player through setMusicController.
            mMediaPlayer.setMusicController(this);
        }
    }

    public void setAudioPlayer(AbsAudioPlayer player) {
        mMediaPlayer = player;
    }

    public void setPosition(int progress) {
        // While a seek gesture is active, player progress is dropped, so the preview position on
        // the controller is not overwritten and mPosition keeps its value from before the gesture.
        if (isSeeking) {
            SinkLog.i(TAG, "setPosition ignore, isSeeking now");
            return;
        }
        mPosition = progress;
        if (mMediaController != null) {
            mMediaController.setProgressPosition(progress);
        }
    }

    public void setDuration(int duration) {
        // prepared() runs only when the duration goes from zero or less to positive, so repeated
        // updates of the same duration call it once per stream.
        if (mMediaController != null && mDuration <= 0 && duration > 0) {
            mMediaController.prepared();
        }
        mDuration = duration;
    }

    public void showMusicView() {
        if (mMusicLayout.getVisibility() != VISIBLE) {
            SinkLog.i(TAG, "showMusicView");
            toggleLoading();
        }
    }

    public void updateUI(int status) {
        SinkLog.i(TAG, "updateUI: " + status + " mMediaController: " + mMediaPlayer);
        // Status values other than 3 and 4 are ignored, and nothing changes without a player.
        if (mMediaPlayer == null) {
            return;
        }
        switch (status) {
            case 4:
                if (mDanmakuController != null) {
                    // 暂停弹幕
                    mDanmakuController.pause();
                }
                pauseUI();
                break;

            case 3:
                if (mDanmakuController != null) {
                    // 开始弹幕
                    mDanmakuController.resume();
                }
                resumeUI();
                break;
        }
    }

    private void pauseUI() {
        if (mMediaController != null) {
            mMediaController.pause();
        }
    }

    private void resumeUI() {
        if (mMediaController != null) {
            mMediaController.start();
        }
    }

    @Override
    public void onSeekStart() {
        // A seek starts only with control support and a known duration; the player pauses and the
        // preview begins at the current position, so a release without movement seeks to where
        // playback was.
        if (isSupportControl() && mDuration > 0) {
            mMediaPlayer.pause();
            pauseUI();
            mSeekCalculator.startSeek();
            mSeekCalculator.setDuration(mDuration);
            mSeekPosition = mPosition;
        } else {
            LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSeekX(double distance, int level) {
        if (!isSupportControl()) {
            return;
        }
        if (mDuration <= 0) {
            return;
        }

        // 滑动距离按屏幕宽度换算为进度偏移
        double diffSec = ((double) mDuration * distance / Utils.SCREEN_WIDTH);
        // The offset is added to mPosition, not to the last preview. Example: duration 240000,
        // distance 480 and width 1920 give 60000; from 30000 at level 1 the result is min(90000,
        // 239000) = 90000. At level -1, 30000 minus 60000 is raised to 1000.
        double curSec = mPosition;
        switch (level) {
            case -1:
                mSeekPosition = Math.max((int) (curSec + diffSec), 1000);
                break;

            case 1:
                mSeekPosition = Math.min((int) (curSec + diffSec), mDuration - 1000);
                break;

            default:
                return;
        }

        // isSeeking is set only after a valid level, so a gesture with level 0 leaves position
        // updates flowing.
        isSeeking = true;
        if (mMediaController != null) {
            mMediaController.setProgressPosition(mSeekPosition);
        }
    }

    @Override
    public void onSeekByDPAD(int level) {
        if (mMediaController == null) {
            return;
        }
        if (!isSupportControl()) {
            return;
        }

        if (mDuration <= 0) {
            return;
        }
        // A step of zero or less from the seek calculator disables D-pad seeking.
        int diff = mSeekCalculator.getSeekStep();
        if (diff <= 0) {
            return;
        }
        // The D-pad starts from the controller's shown progress, so repeated presses add up.
        // Example: step 10000 at 5000 with level -1 gives max(-5000, 1000) = 1000.
        int curPosition = mMediaController.getProgressPosition();
        switch (level) {
            case -1:
                mSeekPosition = Math.max(curPosition - diff, 1000);
                break;
            case 1:
                mSeekPosition = Math.min(curPosition + diff, mDuration - 1000);
                break;
            default:
                return;
        }
        isSeeking = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    @Override
    public void onSeekEnd() {
        if (isSupportControl() && mDuration > 0) {
            // The player is started before seeking to the preview position. isSeeking is cleared
            // in every case, so position updates resume even when the seek was refused.
            mMediaPlayer.start();
            mMediaPlayer.seekTo(mSeekPosition);
            resumeUI();
        }

        isSeeking = false;
    }

    @Override
    public void onSeekClick() {
        if (!isSupportControl()) {
            return;
        }

        toggleMusicPlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_UP not handled by the parent's seek handling, a touch on the controller's
        // status view toggles play. Returning true keeps all touch events in this view.
        boolean isHandle = super.onTouchEvent(event);
        SinkLog.i(TAG, "onTouchEvent,isHandle: " + isHandle);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + event.getAction());
            if (!isHandle && mMediaController instanceof AudioControllerView) {
                boolean clickable = ((AudioControllerView) mMediaController).isClickPlayerStatusView(event);
                SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + clickable);
                if (clickable) {
                    onSeekClick();
                }
            }
        }
        // 始终消费触摸事件
        return true;
    }

    private boolean isSupportControl() {
        // 仅castType为1时支持控制播放
        if (mMediaPlayer == null) {
            return false;
        }
        // Playback can be controlled only with a player present and a play info whose castType is
        // Bridge.CASTTYPE_URL.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            return true;
        }
        return false;
    }

    public boolean isSeeking() {
        return isSeeking;
    }

    public void finishMusicUI(int delayMill) {
        if (mHandler != null) {
            SinkLog.i(TAG, "finishMusicUI delay: " + delayMill);
            // The finish runs after delayMill on the main looper. After release the handler is
            // null, so the request is only logged.
            mHandler.sendEmptyMessageDelayed(WHAT_FINISH_UI, delayMill);
        } else {
            SinkLog.w(TAG, "finishMusicUI ignore, already release now");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; layout changes are handled in onSizeChanged.
        SinkLog.i(TAG, "onConfigurationChanged  newConfig.orientation=" + newConfig.orientation);
    }

    public void release(boolean forceRelease) {
        SinkLog.i(TAG, "release mMediaPlayer: " + mMediaPlayer);
        if (mMediaPlayer != null) {
            // 只停止播放，不释放播放器
            mMediaPlayer.stopPlayer(false, forceRelease);
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_FINISH_UI);
            mHandler.removeMessages(WHAT_REFRESH_ALBUM_DEFAULT);
            mHandler = null;
        }
    }

    private void releasePicasso() {
        // Cancels image loads still pending for both covers and clears their stored URLs, so a
        // callback cannot change a detached view and a later load of the same album is not
        // skipped.
        ImageCreator imageCreator = ImageProxy.with(mContext);
        if (imageCreator == null) {
            return;
        }
        try {
            if (mAlbumCoverView != null) {
                imageCreator.cancelRequest(mAlbumCoverView);
                mAlbumCoverView.setUrl(null);
            }
            if (mAlbumCoverView2 != null) {
                imageCreator.cancelRequest(mAlbumCoverView2);
                mAlbumCoverView2.setUrl(null);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Image cleanup runs on every detach, while the player is left to release.
        releasePicasso();
    }

    // 画中画模式改变
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {
    }
}
