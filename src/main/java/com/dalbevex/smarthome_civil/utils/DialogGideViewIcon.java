package com.dalbevex.smarthome_civil.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dalbevex.smarthome_civil.R;

import java.util.ArrayList;
import java.util.Map;

public class DialogGideViewIcon {

    /**
     * 显示图标选择对话框: a grid of the entries' "DeviceIcon" (drawable id) and "DeviceName"; a tap
     * closes the dialog and reports the entry's position as a decimal string.
     * @param context
     * @param listener
     * @param list
     * @return
     */
    public static Dialog SelectGridViewDialog(Context context, final OnItemSelectedListener listener,
                                              ArrayList<Map<String, Object>> list) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new SimpleAdapter(context, list, R.layout.item_grid,
                new String[]{"DeviceIcon", "DeviceName"}, new int[]{R.id.grid_img, R.id.grid_tv}));
        final AlertDialog mDialog = new AlertDialog.Builder(context)
                .setView(gridView)
                .setNegativeButton("取消", null)
                .create();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                listener.getSelectedItem(String.valueOf(position));
            }
        });
        mDialog.show();
        return mDialog;
    }
}
