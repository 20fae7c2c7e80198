/*
 * Introductory pager whose pages are built in code from the paired icon and text arrays. The start
 * button shows only on the last page. Tapping it clears the first-use flag, opens LoginActivity
 * and removes the guide from the stack.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.ViewPagerAdapter;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * 引导页：首次使用时由启动页打开，滑到最后一页点击"立即体验"后记下 isFirstUse 并进入登录页。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    // 每页的图标和说明文字
    private static final int[] GUIDE_ICON = {R.drawable.icon_home_pressed, R.drawable.icon_scene_pressed,
            R.drawable.icon_me_pressed};
    /**
     * Must have the same length as GUIDE_ICON, because the loop in onCreate indexes both arrays
     * with the same i.
     */
    private static final String[] GUIDE_TEXT = {"随时随地控制家中的灯光、窗帘和插座",
            "一键切换回家、离家、睡眠等场景", "传感器联动，让家更安全、更懂你"};

    /**
     * Kept as a field so the page listener can toggle its visibility.
     */
    private Button mStartBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent so the pages run underneath it.
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_guide);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mStartBt = (Button) findViewById(R.id.start_bt);
        mStartBt.setOnClickListener(this);
        ArrayList<View> mPagerList = new ArrayList<View>();
        // One page per icon, so three entries give pages 0 to 2.
        for (int i = 0; i < GUIDE_ICON.length; i++) {
            mPagerList.add(createPage(GUIDE_ICON[i], GUIDE_TEXT[i]));
        }
        mViewPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // "立即体验" only shows on the last page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows only at position 2. onPageSelected is not
                // called for the first page, so the button's starting visibility comes from the
                // layout.
                mStartBt.setVisibility(position == GUIDE_ICON.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 一页引导：居中的图标加一行说明
     */
    private View createPage(int icon, String text) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView img = new ImageView(this);
        img.setImageResource(icon);
        page.addView(img);
        TextView tv = new TextView(this);
        tv.setText(text);
        // The text size of 16 is in sp units.
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        // The padding values are in pixels, not dp.
        tv.setPadding(32, 32, 32, 32);
        page.addView(tv);
        return page;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_bt:
                // The guide is shown once: from now on the splash goes straight to login.
                SPUtils.setIsFirst(this, "isFirstUse", false);
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing the guide means back from the login page does not return to it.
                finish();
                break;
        }
    }
}
