package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * The surface a player view draws on, whatever view holds it: the views to add to the layout, the
 * Surface to hand the player, and the surface listener.
 */
public abstract class AbsSurfaceView {
    protected final Context context;
    protected final OutParameters playInfo;
    protected ISurfaceListener listener;

    public AbsSurfaceView(Context context, OutParameters playInfo) {
        this.context = context;
        this.playInfo = playInfo;
    }

    public void setSurfaceListener(ISurfaceListener listener) {
        this.listener = listener;
    }

    public abstract View[] getView();

    public abstract Surface getSurface(int type);

    public abstract boolean isCreated();

    public abstract void scale(double scale);

    public abstract void stop();

    public abstract void setLayoutParameter(RelativeLayout.LayoutParams params);

    public abstract int getCurrentSurfaceType();
}
