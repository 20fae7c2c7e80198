package com.dalbevex.smarthome_civil.utils;

import android.content.Context;

import com.dalbevex.smarthome_civil.bean.ChannelInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部通道选择对话框: one row per channel, showing its name; a tap reports the row's position and
 * closes the dialog.
 */
public class ActionItemDialog extends ActionSheetDialog {

    public ActionItemDialog(Context context) {
        super(context);
    }

    @Override
    public ActionItemDialog builder() {
        super.builder();
        return this;
    }

    @Override
    public ActionItemDialog setCancelable(boolean cancel) {
        super.setCancelable(cancel);
        return this;
    }

    /**
     * 添加通道选项
     * @param listener
     * @param contents
     */
    public void setSheetItems(OnSheetItemClickListener listener, ArrayList<ChannelInfos> contents) {
        List<String> names = new ArrayList<String>();
        for (ChannelInfos channel : contents) {
            names.add(channel.getChannelName());
        }
        setSheetItems(names, null, listener);
    }

    public interface OnSheetItemClickListener {
        void onPosition(int which);
    }
}
