package com.dalbevex.smarthome_civil.bean;

import android.content.Context;

/**
 * One row of the "more" popup menu (MoreMenuListPopWindow): its title.
 */
public class MenuInfo {

    private String mTitle;

    public MenuInfo(Context context, String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
