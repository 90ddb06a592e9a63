/*
 * Groups one confirmation dialog, its hint text view and an int counter so that a caller can
 * update and dismiss them together.
 */
package com.ixravan.yundlan.bean;

import android.app.AlertDialog;
import android.widget.TextView;

/**
 * 投屏确认弹窗：已显示秒数、弹窗和提示文字
 */
public class ConfirmationDialogBean {
    public int countdown;
    public AlertDialog dialog;
    public TextView tvConfirmationHint;
}
