/*
 * One-string result callback; DialogUtilTost reports a button name and DialogGideViewIcon reports
 * a grid position as text.
 */
package com.dalbevex.smarthome_civil.utils;

/**
 * 选择结果回调
 */
public interface OnItemSelectedListener {
	void getSelectedItem(String content);
}
