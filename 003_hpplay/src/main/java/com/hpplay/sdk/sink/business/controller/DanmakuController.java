/*
 * Shows danmaku text over a player view. The view is created lazily, on the first addDanmaku or
 * updateProperty call, from the parent and context stored by attachView. attachView must therefore
 * run first, and it must run again after release. addDanmaku keeps only items whose uri equals the
 * one set by setMediaUri, URL-decodes their text, and schedules them on the view. updateProperty
 * switches the layer on or off and reapplies line and speed settings through applySettings.
 * release resets the flags at once but tears the view down inside a runnable handed to
 * AsyncManager.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.model.android.Danmakus;
import com.hpplay.danmaku.danmaku.parser.BaseDanmakuParser;
import com.hpplay.danmaku.ui.widget.DanmakuView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 手机端弹幕协议相关
 */
public class DanmakuController {

    private final String tag = "DanmakuController";

    /**
     * Reference screen width for scaling: a 1280-pixel screen gives scaleFactor 1280/1920 ≈ 0.667.
     */
    private final int designWidth = 1920;
    private DanmakuContext danmakuContext;
    DanmakuView danmakuView;
    private double scaleFactor;
    private int danmakuMargin;
    private int maxLines = 5;//最大上下滚动行数
    private String mediaUri;//只显示与该地址匹配的弹幕
    /**
     * Set after the first creation attempt even when no view could be built, so later calls do not
     * retry creation until release clears it.
     */
    private boolean ready = false;//是否已经填充 danmakuview
    private ViewGroup parentView = null;
    private Context context = null;


    /**
     * Does nothing when parent is null. danmakuView and danmakuContext must both exist before
     * applySettings, because it dereferences both. With scaleFactor 0.667 the danmaku margin is
     * (int)(40 × 0.667) = 26 and the top/bottom view margin is 6.
     */
    private void createDanmakuView(ViewGroup parent, Context context) {
        SinkLog.i(tag, "createDanmakuView ready: " + ready + " " + parent + " " + context);
        if (parent != null) {
            danmakuView = new DanmakuView(context);
            danmakuContext = DanmakuContext.create();
            scaleFactor = ScreenUtil.getScreenWidth(context) / (double) designWidth;
            danmakuMargin = (int) (40 * scaleFactor);
            applySettings(maxLines, 1.2f, 1.2f, danmakuMargin);
            danmakuView.enableDanmakuDrawingCache(false);
            danmakuView.setCallback(drawCallback);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int danmakuViewMargin = (int) (10 * scaleFactor);
            layoutParams.setMargins(0, danmakuViewMargin, 0, danmakuViewMargin);
            if (parent instanceof AbsPlayerView) {
                // Inserting at childCount - 1 places the danmaku layer just below the parent's
                // last child, so that child stays drawn on top. With no children the index is -1,
                // which ViewGroup treats as append.
                parent.addView(danmakuView, parent.getChildCount() - 1, layoutParams);
            } else {
                parent.addView(danmakuView, layoutParams);
            }
            SinkLog.i(tag, "" + parent.getChildCount());
        }
    }

    /**
     * Every draw event is ignored; no controller state depends on the view's timing callbacks.
     */
    private DrawHandler.Callback drawCallback = new DrawHandler.Callback() {
        @Override
        public void prepared() {
        }

        @Override
        public void updateTimer(DanmakuTimer timer) {

        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
        }

        @Override
        public void drawingFinished() {
        }
    };

    /**
     * The local maxLines map, keyed 1, shadows the field; key 1 matches the type passed to
     * createDanmaku in addDanmaku. Every call first removes all current danmakus, so any settings
     * change clears the screen. Settings go to the view's own config if it has one. Otherwise they
     * go to danmakuContext, and the view is prepared with it.
     */
    public void applySettings(int lines, float speed, float ratio, int margin) {
        HashMap<Integer, Integer> maxLines = new HashMap<>();
        maxLines.put(1, lines);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        SinkLog.i(tag, "danmakuSettings clear change");
        danmakuView.removeAllDanmakus(false);
        if (danmakuView.getConfig() != null) {
            SinkLog.i(tag, "danmakuSettings mDanmakuView.getConfig() not null ");
            danmakuView.getConfig().setDanmakuStyle(0, 3).
                    setDuplicateMergingEnabled(false).setScrollSpeedFactor(speed)
                    .setScaleTextSize(ratio)
                    .setMaximumLines(maxLines)
                    .preventOverlapping(overlappingEnablePair).setDanmakuMargin(margin);
        } else {
            danmakuContext.setDanmakuStyle(0, 3).
                    setDuplicateMergingEnabled(false).setScrollSpeedFactor(speed)
                    .setScaleTextSize(ratio)
                    .setMaximumLines(maxLines)
                    .preventOverlapping(overlappingEnablePair).setDanmakuMargin(margin);
            SinkLog.i(tag, "danmakuSettings mDanmakuView.getConfig() is null ");
            // The parser yields an empty Danmakus, so every item on screen comes from addDanmaku.
            danmakuView.prepare(parser, danmakuContext);
        }
    }

    /**
     * Only stores the parent and context; no view is created here.
     */
    public void attachView(ViewGroup parentView, Context context) {
        this.parentView = parentView;
        this.context = context;
    }

    public void setMediaUri(String uri) {
        this.mediaUri = uri;
    }


    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected Danmakus parse() {
            return new Danmakus();
        }
    };

    public void addDanmaku(DanmakuBean danmakuBean) {
        SinkLog.i(tag, "addDanmaku danmakuBean: " + danmakuBean + " ready: " + ready);
        if (!ready) {
            createDanmakuView(parentView, context);
            ready = true;
        }
        // Both stay null when the view could not be created because no parent was attached.
        if (danmakuView == null || danmakuContext == null) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        // TextUtils.equals counts two nulls as equal, so when neither side has a uri the item
        // passes. Any other mismatch drops the item silently.
        if (!TextUtils.equals(mediaUri, danmakuBean.uri)) {
            return;
        } else {
            try {
                // Percent-decoding turns "hi%20there" into "hi there". A malformed escape throws
                // IllegalArgumentException, which is only logged; the text keeps its factory
                // default and the item is still added.
                danmaku.text = URLDecoder.decode(danmakuBean.content, "utf-8");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(tag, e);
            } catch (IllegalArgumentException e) {
                SinkLog.w(tag, e);
            }
        }
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // An explicit displayTime is used only when immShow is false and displayTime is non-zero.
        // Otherwise the item is scheduled 200 past the view's current time.
        if (!danmakuBean.immShow && danmakuBean.displayTime != 0) {
            danmaku.setTime(danmakuBean.displayTime);
        } else {
            danmaku.setTime(danmakuView.getCurrentTime() + 200);
        }
        // A fontSize of 0 or below falls back to 25 × display density, e.g. 50 at density 2.0.
        danmaku.textSize = danmakuBean.fontSize > 0 ? danmakuBean.fontSize : (25 * (parser.getDisplayer().getDensity()));
        int fontColor = 0;
        if (!TextUtils.isEmpty(danmakuBean.fontColor)) {
            try {
                fontColor = Color.parseColor(danmakuBean.fontColor);
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        // An empty, unparsable or fully transparent colour ("#00000000" parses to 0) all leave 0,
        // which is shown as white.
        danmaku.textColor = fontColor == 0 ? Color.WHITE : fontColor;
        danmaku.borderColor = 0;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * A null bean is ignored. When swch is false the layer is paused and hidden and settings are
     * not touched. When swch is true and the view is not shown, it is resumed and shown. A lines
     * value of 0 or less keeps the previous maxLines (initially 5). Speed comes from the bean
     * while text scale stays 1.2, and applying settings clears all danmakus on screen.
     */
    public void updateProperty(DanmakuPropertyBean danmakuPropertyBean) {
        SinkLog.i(tag, "updateProperty " + danmakuPropertyBean);
        if (danmakuPropertyBean != null) {
            if (!ready) {
                createDanmakuView(parentView, context);
                ready = true;
            }
            if (danmakuView == null) {
                return;
            }
            if (!danmakuView.isShown() && danmakuPropertyBean.swch) {
                resume();
                show();
            } else if (!danmakuPropertyBean.swch) {
                pause();
                hide();
                return;
            }
            if (danmakuPropertyBean.lines > 0) {
                maxLines = danmakuPropertyBean.lines;
            }
            applySettings(maxLines, danmakuPropertyBean.speed, 1.2f, danmakuMargin);
        }
    }

    public void hide() {
        if (danmakuView != null) {
            SinkLog.i(tag, "hide danmaku");
            danmakuView.hide();
        }
    }

    public void show() {
        if (danmakuView != null) {
            SinkLog.i(tag, "show danmaku");
            danmakuView.show();
        }
    }

    public void pause() {
        if (danmakuView != null) {
            SinkLog.i(tag, "pause danmaku");
            danmakuView.pause();
        }
    }

    public void resume() {
        // Resuming also requires ready, so nothing resumes after release has run.
        if (danmakuView != null && ready) {
            SinkLog.i(tag, "resume danmaku ready: " + ready);
            danmakuView.resume();
        }
    }

    public void seekTo(long position) {
        if (danmakuView != null) {
            SinkLog.i(tag, "seekTo danmaku");
            danmakuView.seekTo(position);
        }
    }

    /**
     * ready, parentView and context are cleared at once, while view removal and the nulling of
     * danmakuView and danmakuContext happen later in the runnable named "dmkRls". A new attachView
     * is needed before danmaku can show again, because creation returns early on a null parent.
     */
    public void release() {
        SinkLog.i(tag, "release danmaku");
        ready = false;
        parentView = null;
        context = null;
        if (danmakuView != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    danmakuView.removeAllDanmakus(false);
                    danmakuView.release();
                    danmakuView = null;
                    danmakuContext = null;
                }
            };
            AsyncManager.getInstance().exeRunnable("dmkRls", runnable, null);
        }
    }
}
