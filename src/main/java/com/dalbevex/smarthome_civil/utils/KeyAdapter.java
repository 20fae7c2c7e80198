/*
 * Adapts one page of a shared entry list to a grid. The page index and page size fixed at
 * construction select a window of the list, and every position is offset by page * pageSize.
 */
package com.dalbevex.smarthome_civil.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;

import java.util.List;
import java.util.Map;

/**
 * One page of a paged grid: the entries page * pageSize up to the next page of list, each shown
 * with its "DeviceIcon" and "DeviceName".
 */
public class KeyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private int mPage;
    private int mPageSize;

    /**
     * The list is kept by reference, so changes to it show once notifyDataSetChanged is called.
     */
    public KeyAdapter(Context context, List<Map<String, Object>> list, int page, int pageSize) {
        this.mContext = context;
        this.mList = list;
        this.mPage = page;
        this.mPageSize = pageSize;
    }

    @Override
    public int getCount() {
        // With 10 entries and pageSize 8, page 0 shows 8 entries, page 1 shows 2, and page 2 gives
        // max(0, -6) = 0.
        return Math.max(0, Math.min(mPageSize, mList.size() - mPage * mPageSize));
    }

    @Override
    public Object getItem(int position) {
        return mList.get(mPage * mPageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in the whole list, so ids stay distinct across pages.
        return mPage * mPageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
        }
        // Recycled views are refilled on every call. "DeviceIcon" must hold an Integer drawable id
        // and "DeviceName" must be non-null, or this throws.
        Map<String, Object> item = mList.get(mPage * mPageSize + position);
        ((ImageView) convertView.findViewById(R.id.grid_img)).setImageResource((Integer) item.get("DeviceIcon"));
        ((TextView) convertView.findViewById(R.id.grid_tv)).setText(item.get("DeviceName").toString());
        return convertView;
    }
}
