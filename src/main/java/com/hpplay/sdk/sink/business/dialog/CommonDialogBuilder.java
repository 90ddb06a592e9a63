/*
 * Collects text, colors, sizes, focus choice and listeners through chained setters. build then
 * creates a CommonDialog, copies the values into its fields and calls buildLayout last, so the
 * dialog is fully laid out when returned. Integer.MAX_VALUE marks a numeric value as unset and is
 * replaced by the CommonDialog defaults, or by 2 and 24 for border width and radius. Each build
 * call makes a new dialog from the builder's current values.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;

import com.hpplay.sdk.sink.util.SinkLog;

public class CommonDialogBuilder {
    private String title, tip, positiveStr, negativeStr;

    private String tipImgResource;

    /**
     * Integer.MAX_VALUE means unset, so that exact value can never be chosen. 0 is a valid choice,
     * for example a transparent color or no border.
     */
    private int focusTextColor = Integer.MAX_VALUE, lostFocusTextColor = Integer.MAX_VALUE;
    private int focusBtnBgColor = Integer.MAX_VALUE, lostFocusBtnBgColor = Integer.MAX_VALUE;
    private int tipTextColor = Integer.MAX_VALUE;
    private int dialogBgColor = Integer.MAX_VALUE, dialogBorderColor = Integer.MAX_VALUE;
    private int dialogBorderWidth = Integer.MAX_VALUE, dialogBgRadius = Integer.MAX_VALUE;

    private boolean negativeFocus = false;

    private ClickPositiveListener positiveListener;
    private ClickNegativeListener negativeListener;

    /**
     * Tip and positive text are the two values asked for up front; everything else is optional.
     */
    public CommonDialogBuilder(String tip, String positiveString) {
        setTip(tip);
        this.setPositiveStr(positiveString);
    }

    public CommonDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setTip(String text) {
        tip = text;
        return this;
    }

    public CommonDialogBuilder setPositiveStr(String str) {
        positiveStr = str;
        return this;
    }

    public CommonDialogBuilder setNegativeStr(String str) {
        negativeStr = str;
        return this;
    }

    public CommonDialogBuilder setTipImgResource(String resource) {
        tipImgResource = resource;
        return this;

    }

    public CommonDialogBuilder setFocusTextColor(int color) {
        focusTextColor = color;
        return this;
    }

    public CommonDialogBuilder setLostFocusTextColor(int color) {
        lostFocusTextColor = color;
        return this;
    }

    public CommonDialogBuilder setFocusBtnBgColor(int color) {
        focusBtnBgColor = color;
        return this;
    }

    public CommonDialogBuilder setLostFocusBtnBgColor(int color) {
        lostFocusBtnBgColor = color;
        return this;
    }

    public CommonDialogBuilder setTipTextColor(int color) {
        tipTextColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBgColor(int color) {
        dialogBgColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBoarderColor(int color) {
        dialogBorderColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBoarderWidth(int px) {
        dialogBorderWidth = px;
        return this;
    }

    public CommonDialogBuilder setDialogBgRadius(int px) {
        dialogBgRadius = px;
        return this;
    }

    /**
     * Once this is called, the builder cannot be switched back to positive focus.
     */
    public CommonDialogBuilder setNegativeFocus() {
        negativeFocus = true;
        return this;
    }

    public CommonDialogBuilder setClickPostiveListener(ClickPositiveListener listener) {
        positiveListener = listener;
        return this;
    }

    public CommonDialogBuilder setClickNegativeListener(ClickNegativeListener listener) {
        negativeListener = listener;
        return this;
    }

    public CommonDialog build(Context context) {
        CommonDialog dialog = new CommonDialog(context);

        if (positiveStr != null) {
            dialog.positiveStr = positiveStr;
        } else {
            SinkLog.e("CommonDialog", "dialog: positiveStr is null");
            positiveStr = "";
        }
        // negativeStr is copied only when set, so without it the dialog gets no negative button.
        if (negativeStr != null) {
            dialog.negativeStr = negativeStr;
        }
        // A null tip or title is logged and replaced in the builder by an empty string;
        // buildLayout then skips the empty title.
        if (tip == null) {
            tip = "";
            SinkLog.e("CommonDialog", "dialog: tip is null");
        }

        if (title == null) {
            title = "";
            SinkLog.e("CommonDialog", "dialog: title is null");
        }

        // Example: if setFocusTextColor was never called, focusTextColor is still MAX_VALUE and
        // the dialog gets DEFAULT_FOCUS_TEXT_COLOR.
        dialog.focusTextColor = focusTextColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_FOCUS_TEXT_COLOR : focusTextColor;
        dialog.lostFocusTextColor = lostFocusTextColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_LOST_FOCUS_TEXT_COLOR : lostFocusTextColor;
        dialog.focusBtnBgColor = focusBtnBgColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_FOCUS_BTN_BG_COLOR : focusBtnBgColor;
        dialog.lostFocusBtnBgColor = lostFocusBtnBgColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_LOST_FOCUS_BTN_BG_COLOR : lostFocusBtnBgColor;
        dialog.tipTextColor = tipTextColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_TIP_TEXT_COLOR : tipTextColor;
        dialog.dialogBgColor = dialogBgColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_DIALOG_BG_COLOR : dialogBgColor;
        dialog.dialogBorderColor = dialogBorderColor == Integer.MAX_VALUE ? CommonDialog.DEFAULT_DIALOG_BORDER_COLOR : dialogBorderColor;
        dialog.dialogBorderWidth = dialogBorderWidth == Integer.MAX_VALUE ? 2 : dialogBorderWidth;
        dialog.dialogBgRadius = dialogBgRadius == Integer.MAX_VALUE ? 24 : dialogBgRadius;

        dialog.tip = tip;
        dialog.title = title;
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;
        dialog.negativeFocus = negativeFocus;
        dialog.tipImage = tipImgResource;
        // This call must stay last, because buildLayout reads every field assigned above.
        dialog.buildLayout();
        return dialog;
    }
}
