/*
 * Builds a dropdown popup whose rows are plain TextViews added one by one from MenuInfo items,
 * each row remembering its index as its position. Rows appear in the order addAction is called,
 * and the tap listener is looked up at click time, so it may be set before or after the rows are
 * added. show places the popup under the given view.
 */
package com.dalbevex.smarthome_civil.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 右上角更多菜单: a popup list with one row per added MenuInfo, shown below an anchor view. A tap
 * on a row closes the popup and reports the item and its position.
 */
public class MoreMenuListPopWindow extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mListLayout;
    private final ArrayList<MenuInfo> mActions = new ArrayList<MenuInfo>();
    private OnItemOnClickListener mListener;

    public MoreMenuListPopWindow(Context context, int width, int height) {
        super(context);
        mContext = context;
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mListLayout);
        setWidth(width);
        setHeight(height);
        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
    }

    /**
     * 添加菜单项
     */
    public void addAction(final MenuInfo action) {
        // The position is the list size before the add, so the first row is 0, the next 1, and so
        // on.
        final int position = mActions.size();
        mActions.add(action);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(mContext);
        textView.setText(action.getTitle());
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp vertical and 24 dp horizontal padding, e.g. 36 px and 72 px at density 3.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the listener may open another
                // window or screen.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(action, position);
                }
            }
        });
        mListLayout.addView(textView);
    }

    /**
     * 在view下方显示
     */
    public void show(View view) {
        showAsDropDown(view);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(MenuInfo item, int position);
    }
}
