/*
 * TextView that owns a SubtitleEngine, forwards the player and subtitle path to it, and shows the
 * content the engine reports. Detaching from the window destroys the engine.
 */
package com.hpplay.sdk.sink.subtitle.widget;

import android.content.Context;

import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.subtitle.SubtitleEngine;
import com.hpplay.sdk.sink.subtitle.model.Subtitle;

/**
 * A TextView that shows the subtitle of a subtitle file for the bound player's position.
 */
public class SimpleSubtitleView extends android.widget.TextView implements SubtitleEngine.OnSubtitleChangeListener {
    private final SubtitleEngine mEngine;

    public SimpleSubtitleView(Context context) {
        super(context);
        mEngine = new SubtitleEngine(this);
    }

    public void bindToMediaPlayer(LelinkPlayer player) {
        mEngine.bindToMediaPlayer(player);
    }

    public void setSubtitlePath(String path) {
        mEngine.setSubtitlePath(path);
    }

    public void reset() {
        mEngine.reset();
        // Clears the text at once rather than relying on the engine's notice, which comes only
        // when an entry was shown.
        setText("");
    }

    @Override
    public void onSubtitleChanged(Subtitle subtitle) {
        // A null entry or null content shows an empty text.
        setText(subtitle == null || subtitle.content == null ? "" : subtitle.content);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroy unbinds the player and drops the entries, so a view that is attached again needs
        // bindToMediaPlayer and setSubtitlePath again.
        mEngine.destroy();
    }
}
