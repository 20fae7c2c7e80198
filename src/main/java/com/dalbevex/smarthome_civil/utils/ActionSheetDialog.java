/*
 * Builds a bottom-anchored action sheet. builder inflates the layout, wires the cancel row, and
 * creates and shows the dialog. It must run before setCancelable or setSheetItems, which use the
 * dialog and layouts it sets. setSheetItems then appends one styled TextView per text to the
 * dialog that is already showing. A row tap calls either the text listener or, for
 * ActionItemDialog, the position listener, and then dismisses the dialog.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;

import java.util.List;

/**
 * 底部选项对话框: one row per text; a tap reports the row's text and closes the dialog.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private Display display;

    /**
     * The default display is read once here and is later used for the sheet width and for the cap
     * on the scroll height.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * The dialog is shown inside builder, so rows added afterwards appear in a dialog that is
     * already visible.
     */
    public ActionSheetDialog builder() {
        // 获取dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_actionsheet, null);

        // 设置dialog布局的宽度为手机屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x/y offsets, together with the full-screen minimum width,
        // pins the sheet to the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();

        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        // dialog is null until builder has run, so calling this first throws.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 添加选项
     * @param listener
     * @param contents
     */
    public void setSheetItems(final OnSheetItemClickListener listener, List<String> contents) {
        // positionListener is null here, so every tap goes to listener, which therefore must not
        // be null.
        setSheetItems(contents, listener, null);
    }

    /**
     * 添加选项; a tap reports the row's text to listener, or its position to positionListener when
     * one is given (ActionItemDialog)
     */
    void setSheetItems(List<String> contents, final OnSheetItemClickListener listener,
                       final ActionItemDialog.OnSheetItemClickListener positionListener) {
        // 设置对话框高度
        if (contents.size() >= 7) {
            // With seven or more rows the scroll area is capped at half the screen height, e.g.
            // 960 px on a 1920 px display; fewer rows keep the layout's own height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }
        // 循环添加item
        for (int i = 1; i <= contents.size(); i++) {
            // i counts from 1 for the background choice, while position is the zero-based index
            // reported to ActionItemDialog.
            final int position = i - 1;
            final String strItem = contents.get(position);
            TextView textView = new TextView(context);
            textView.setText(strItem);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);

            // 背景图片
            if (contents.size() == 1) {
                textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
            } else if (i == 1) {
                textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
            } else if (i < contents.size()) {
                textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
            } else {
                textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
            }

            // 高度
            int height = ActionSheetListDialog.getScreenHeight(context) / 12;
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));

            textView.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position listener takes precedence, so exactly one of the two listeners
                    // is called per tap.
                    if (positionListener != null) {
                        positionListener.onPosition(position);
                    } else {
                        listener.onClick(strItem);
                    }
                    // The dismiss comes after the callback, so the callback runs while the dialog
                    // is still showing.
                    dialog.dismiss();
                }
            });

            // Rows are appended without clearing the layout, so a second call adds to the rows
            // already there.
            lLayout_content.addView(textView);
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(String text);
    }
}
