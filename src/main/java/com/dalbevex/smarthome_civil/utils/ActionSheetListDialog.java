/*
 * Builds a bottom-anchored action sheet listing device channels. Callers construct it, then call
 * builder to inflate the layout and show the dialog, optionally call setTitle and setCancelable,
 * and then call setSheetItems. setSheetItems filters the channel numbers, maps each one to a label
 * by device type and adds one clickable row per item. Clicking a row passes its label to the
 * listener and dismisses the dialog. The other methods use views and the dialog created in
 * builder, so builder must be called first.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class ActionSheetListDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Set by setTitle and read by setSheetItems to choose row backgrounds, so setTitle must come
     * before setSheetItems to take effect.
     */
    private boolean showTitle = false;
    /**
     * Filled only when missing or empty; a later setSheetItems call with a non-empty list keeps
     * its contents and adds its rows again.
     */
    private List<String> sheetItemList;
    private Display display;

    public ActionSheetListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
    
    public ActionSheetListDialog builder() {
        // 获取dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_actionsheet, null);

        // 设置dialog布局的宽度为手机屏幕宽度（不在默认边框）
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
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
        // Bottom gravity with x and y at zero pins the window to the bottom left edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();

        return this;
    }

    public ActionSheetListDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetListDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 添加通道选项
     * @param listener
     * @param contents
     * @param mDeviceType
     */
    public void setSheetItems(final OnSheetItemClickListener listener,
                              List<String> contents, String mDeviceType) {
        if (null == sheetItemList || sheetItemList.size() <= 0) {
            if (null == sheetItemList) {
                sheetItemList = new ArrayList<String>();
            }
            sheetItemList.addAll(contents);
            // 数据去除重复数据
            try{
            	 // Only the channels of the first ChannelInfo entry are checked, and any item
            	 // equal to one of their channel numbers is dropped. Example: items [1, 2, 4] with
            	 // channel numbers [2] leave [1, 4]. removeAll also drops duplicates of a matched
            	 // item. Any exception is logged, and the list as filtered so far is kept.
            	 if(MyApplication.ChannelInfo!=null&&sheetItemList!=null&&MyApplication.ChannelInfo.size()>0&&MyApplication.ChannelInfo.get(0).getChannelInfos().size()>0&&sheetItemList.size()>0){
                 	 ArrayList<String> addedChannels = new ArrayList<String>();
                      addedChannels.clear();
                      for (int i = 0;i<sheetItemList.size(); i++) {
                          for (int j = 0; j < MyApplication.ChannelInfo.get(0).getChannelInfos().size(); j++) {
                        	  if(sheetItemList.get(i).equals(MyApplication.ChannelInfo.get(0).getChannelInfos().get(j).getChannelNumber())){
                        		  Log.e("-----------数据>", ""+sheetItemList.size()+"------>"+MyApplication.ChannelInfo.get(0).getChannelInfos().get(j).getChannelNumber()+"数据----------->"+sheetItemList.get(i));
                                  addedChannels.add(sheetItemList.get(i));
                        	  }
        				}
                      }
                      sheetItemList.removeAll(addedChannels);
                 }
            }catch (Exception e) {
            	e.printStackTrace();
            }
           
        }
        // 设置对话框高度
        if (sheetItemList.size() >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }
        // 循环添加item
        for (int i = 1; i <= sheetItemList.size(); i++) {
            Log.e("-------->", "-------->" +mDeviceType);  
            	String mChannel;
            	String strItem = "" + sheetItemList.get(i - 1);
                final String s;
                TextView textView = new TextView(context);
            	// mDeviceType must not be null, since equals is called on it. Item 4 becomes
            	// channel 3 for every type except 3001, whose item 4 reaches the light-sensor
            	// branch. Item 8 becomes channel 4 for every type. Type 0501 maps items 1 and 2 to
            	// carbon monoxide and methane. Type 3001 maps items 1 and 2 to temperature and
            	// humidity sensors. Any other item becomes its number followed by the channel
            	// suffix.
            	if(strItem.equals("4")&&!mDeviceType.equals("3001")){
            		mChannel = "3号通道";
            	}else if(strItem.equals("8")){
            		mChannel = "4号通道";
            	}else if(mDeviceType.equals("0501")&&strItem.equals("1")){
            		mChannel = "一氧化碳";
            	}else if(mDeviceType.equals("0501")&&strItem.equals("2")){
            		mChannel = "甲烷";
            	}else if(mDeviceType.equals("3001")&&strItem.equals("1")){
            		mChannel = "温度传感器";
            	}else if(mDeviceType.equals("3001")&&strItem.equals("2")){
            		mChannel = "湿度传感器";
            	}else if(mDeviceType.equals("3001")&&strItem.equals("4")){
            		mChannel = "光照度传感器";
            	}else{
            		mChannel = strItem+"号通道";
            	}
                textView.setText(mChannel);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);

                // 背景图片
                if (sheetItemList.size() == 1) {
                    if (showTitle) {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                    }
                } else if (showTitle) {
                    
                    // With a title, every row except the last is a middle and the last is a
                    // bottom; for example, 3 rows give middle, middle, bottom.
                    if (i >= 1 && i < sheetItemList.size()) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                } else {
                    // Without a title, 3 rows give top, middle, bottom.
                    if (i == 1) {
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    } else if (i < sheetItemList.size()) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }

                // 高度
                int height = getScreenHeight(context) / 12;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, height);

                textView.setLayoutParams(params);

                textView.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));

                // The listener receives the display label, not the raw channel number.
                s = mChannel;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(s);
                        dialog.dismiss();
                    }
                });

            lLayout_content.addView(textView);
        }
    }
    public interface OnSheetItemClickListener {
        void onClick(String text);
    }

    /**
     * Reads heightPixels from the default display's metrics; row heights use this, while the
     * half-height cap uses display.getHeight.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
