/*
 * Runs on the main thread for MouseView, applying the cursor size, bitmap and position updates
 * that MouseView posts as messages, and writes directly into the owner's fields.
 */
package com.hpplay.sdk.sink.business;

import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.util.LBHandler;

class MouseHandler extends LBHandler {
    final MouseView owner;

    MouseHandler(MouseView owner, Looper looper, String tag) {
        super(looper, tag);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message first makes a hidden cursor view visible again, so a position or image
        // update undoes hideMouseView.
        if (!owner.viewShown && owner.mouseView != null) {
            owner.mouseView.setVisibility(View.VISIBLE);
            owner.viewShown = true;
        }

        switch (msg.what) {
            case 1:
                int width = msg.arg1;
                int height = msg.arg2;
                // Layout params are only applied again when the size changes, for example from
                // 32x32 to 48x48.
                if (owner.mouseView != null && (width != owner.cursorWidth || height != owner.cursorHeight)) {
                    owner.cursorWidth = width;
                    owner.cursorHeight = height;
                    owner.layoutParams.width = owner.cursorWidth;
                    owner.layoutParams.height = owner.cursorHeight;
                    owner.mouseView.setLayoutParams(owner.layoutParams);
                }
                // bitmapLock keeps updateImage from replacing cursorBitmap while it is read here.
                // mouseReady becomes true only once a bitmap is shown, and that is what lets
                // updatePosition start sending positions.
                synchronized (owner.bitmapLock) {
                    if (owner.cursorBitmap != null && owner.mouseView != null) {
                        owner.mouseView.setImageBitmap(owner.cursorBitmap);
                        owner.mouseReady = true;
                    }
                }
                break;
            case 2:
                if (owner.mouseView != null) {
                    owner.mouseView.setX(msg.arg1);
                    owner.mouseView.setY(msg.arg2);
                }
                break;
        }
    }
}
