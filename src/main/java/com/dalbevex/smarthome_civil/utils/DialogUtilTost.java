/*
 * Shows two kinds of AlertDialog. show builds a non-cancelable confirm dialog whose buttons report
 * fixed strings to an OnItemSelectedListener. showDialog builds a two-field input dialog whose
 * confirm button passes both texts to OnClickListener. Both return at once and deliver results
 * only through their callbacks.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 提示对话框
 */
public class DialogUtilTost {

    /**
     * 确认对话框: the right-hand button reports "确定" whatever its label, the left one "取消".
     * A blank left label is shown as "取消".
     */
    public void show(Context context, String message, String leftLabel, String rightLabel,
                     final OnItemSelectedListener listener) {
        // The dialog cannot be cancelled, so back presses and outside taps do not close it; it
        // closes only through a button, and each button calls the listener.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(TextUtils.isEmpty(leftLabel) ? "取消" : leftLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Callers compare the reported string rather than the label, so custom
                        // labels never change what is reported.
                        listener.getSelectedItem("取消");
                    }
                })
                .setPositiveButton(TextUtils.isEmpty(rightLabel) ? "确定" : rightLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.getSelectedItem("确定");
                    }
                })
                .show();
    }

    /**
     * 两个输入框的对话框: the fields start with text1/text2 (hints hint1/hint2); the confirm button
     * hands both texts to onValue, the cancel button only closes.
     */
    public static void showDialog(Context context, String title, String hint1, String hint2,
                                  String text1, String text2, String cancelLabel, String okLabel,
                                  final OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This converts 16 dp to pixels, e.g. 32 px at density 2, which gives 32 px at the sides,
        // 16 px at the top and no bottom padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        final EditText contentEt = new EditText(context);
        contentEt.setHint(hint1);
        contentEt.setText(text1);
        contentEt.setSingleLine(true);
        layout.addView(contentEt);
        final EditText passwordEt = new EditText(context);
        passwordEt.setHint(hint2);
        passwordEt.setText(text2);
        passwordEt.setSingleLine(true);
        layout.addView(passwordEt);
        // The cancel button has no listener and only closes the dialog, so onValue is not called.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(cancelLabel, null)
                .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both texts are read at the moment of the tap and may be empty.
                        listener.onValue(contentEt.getText().toString(), passwordEt.getText().toString());
                    }
                })
                .show();
    }

    public interface OnClickListener {
        void onValue(String content, String password);
    }
}
