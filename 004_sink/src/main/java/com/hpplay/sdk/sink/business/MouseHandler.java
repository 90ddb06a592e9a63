/*
 * Applies cursor updates from MouseController on the main looper: message 1 resizes the cursor
 * view to arg1 × arg2 and shows the controller's current cursorBitmap, message 2 moves the view to
 * x = arg1, y = arg2. Any message first makes a hidden view visible again.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class MouseHandler extends Handler {

    final MouseController owner;

    MouseHandler(MouseController owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (!owner.visible && owner.imageView != null) {
            owner.imageView.setVisibility(View.VISIBLE);
            owner.visible = true;
        }
        switch (message.what) {
            case 1: // 光标图片
                // Layout params are reassigned only when the size differs, so same-size images
                // cause no relayout.
                if (owner.imageView != null && (message.arg1 != owner.cursorWidth || message.arg2 != owner.cursorHeight)) {
                    owner.cursorWidth = message.arg1;
                    owner.cursorHeight = message.arg2;
                    owner.layoutParams.width = owner.cursorWidth;
                    owner.layoutParams.height = owner.cursorHeight;
                    owner.imageView.setLayoutParams(owner.layoutParams);
                }
                // The bitmap is read under the same lock the update methods use to replace it;
                // positionEnabled turns true only once a bitmap has been shown, and updatePosition
                // sends nothing before that.
                synchronized (owner.lock) {
                    if (owner.cursorBitmap != null && owner.imageView != null) {
                        owner.imageView.setImageBitmap(owner.cursorBitmap);
                        owner.positionEnabled = true;
                    }
                }
                break;
            case 2: // 光标位置
                if (owner.imageView != null) {
                    owner.imageView.setX(message.arg1);
                    owner.imageView.setY(message.arg2);
                }
                break;
        }
    }
}
