/*
 * Shows a transparent dialog that walks through the infrared-learning steps as swipeable pages.
 * SelectGridViewDialog builds one entry per icon and text pair and splits the entries into pages
 * of pageSize. Each page is a one-column GridView backed by KeyAdapter, and a row of dots is kept
 * in step with the ViewPager. The cancel view reports to the listener and dismisses the dialog.
 * All state sits in static fields, so each call replaces what the previous call set up.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogAddKeyUtil {
	 private static ArrayList<Map<String, Object>> list;
     /**
      * With one entry per page, the three steps give three pages.
      */
     private static int pageSize = 1;
     // 定义总的页数
     private static int pageCount;
     // 定义一个ArrayList来存放View
     private static ArrayList mPagerList;
     private static ViewPager viewPager;
     private static LinearLayout group;
     private static ImageView[] ivPoints;
     
     // 定义各个界面要显示的图标
     private static int[] DeviceIcon = {R.drawable.icon_equipment,
    	 R.drawable.remote_control,R.drawable.cancel};
     // 定义各个界面要显示的文字说明
     private static String[] DeviceName = {"请等待设备灯亮起","设备灯亮起后将遥控器对准红外学习设备并按下要学习的频道（如开，关）","等待手机返回成功提示及学习成功" };
     
	/**
	 * 显示红外学习步骤对话框
	 * @param context
	 * @param listener
	 * @return
	 */	
	public static Dialog SelectGridViewDialog(final Context context,final OnItemSelectedListener listener){
		final AlertDialog mDialog = new AlertDialog.Builder(context, R.style.Dialog_Transparent_Theme).create();
		// The content is set after show, and the views below are looked up from that dialog
		// window.
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.fragment_dialog);
		mDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// On cancel, the listener receives the fixed string aa; nothing else in this class
				// calls it.
				listener.getSelectedItem("aa");
				mDialog.dismiss();
			}
		});
		viewPager = (ViewPager)mDialog.getWindow().findViewById(R.id.viewpager);
		group = (LinearLayout)mDialog.getWindow().findViewById(R.id.points);
		// 填充ArrayList
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < DeviceIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DeviceIcon", DeviceIcon[i]);
			map.put("DeviceName", DeviceName[i]);
			list.add(map);
		}
		// 计算总的页数
		pageCount = (int) Math.ceil(list.size() * 1.0 / pageSize);
		mPagerList = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			GridView gridView = new GridView(context);
			gridView.setNumColumns(1);
			KeyAdapter adapter = new KeyAdapter(context,list, i,pageSize);
			gridView.setAdapter(adapter);
			mPagerList.add(gridView);
		}
		// 设置ViewPager的数据
		viewPager.setAdapter(new ViewPagerAdapter(mPagerList));
		
		// 定义点
		ivPoints = new ImageView[pageCount];
		// 循环取得小点图片
		for (int i = 0; i < pageCount; i++) {
			// 创建每一个小点
			ivPoints[i] = new ImageView(context);
			if (i == 0) {// 默认选中第一张图片
				ivPoints[i].setImageResource(R.drawable.selected);
			} else {
				ivPoints[i].setImageResource(R.drawable.icon_default);
			}

			ivPoints[i].setPadding(10, 10, 10, 10);
			group.addView(ivPoints[i]);
		}
		// Each page change resets every dot and marks only the one at the new position.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < pageCount; i++) {
					// 遍历当前的点
					if (i == position) {
						ivPoints[i].setImageResource(R.drawable.selected);
					} else {
						ivPoints[i].setImageResource(R.drawable.icon_default);
					}
				}
			}
		});	
		return mDialog;
	};
}
