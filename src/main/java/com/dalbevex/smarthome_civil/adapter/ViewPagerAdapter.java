/*
 * Serves a fixed list of prebuilt views to a ViewPager, adding a page's view to the container when
 * it is instantiated and removing it when destroyed, with the view itself as the page key.
 */
package com.dalbevex.smarthome_civil.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter over a fixed list of page views.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViewList;

    public ViewPagerAdapter(ArrayList<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return mViewList != null ? mViewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
