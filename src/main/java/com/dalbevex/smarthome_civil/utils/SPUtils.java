/*
 * Static helpers that read and write the one private SharedPreferences file named by SETTING:
 * ints, booleans and strings are stored as they are, and a list is stored as a single Gson JSON
 * string under one key. Each write opens an editor and commits synchronously before returning, and
 * each read falls back to the caller's default when the key is absent.
 */
package com.dalbevex.smarthome_civil.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SPUtils {

	public final static String SETTING = "Setting";
	
	public static <T> void putArray(Context context, String prex, List<T> datalist){
		// A null or empty list writes nothing, so any list stored earlier under the key stays.
		if(null == datalist || datalist.size()<=0)
			return;
		Gson gson = new Gson();
		String strJson = gson.toJson(datalist);
		// Only this list's key is replaced; the other keys in the Setting file stay.
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		sp.remove(prex);
		sp.putString(prex, strJson);
		sp.commit();
	}


	public static <T> List<T>getArray(Context context, String prex, Class<T> clazz){
		SharedPreferences sp = context.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		List<T> datalist=new ArrayList<T>();
		// A missing key yields an empty, modifiable ArrayList rather than null.
		String strJson = sp.getString(prex, null);
		if (null == strJson) {
			return datalist;
		}
		Gson gson = new Gson();
		// TypeToken builds the type List<clazz> so Gson can create elements of that class; e.g.
		// passing Foo.class reads the JSON back as a List<Foo>.
		datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, clazz).getType());
		return datalist;
	}


	public static  void putValue(Context context, String key, int value){
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		sp.commit();
	}


	/**
	 * Returns the value passed in, so a caller can store and use it in one expression; the result
	 * of commit is not returned.
	 */
	public static boolean putValue(Context context, String key, boolean value){
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		sp.putBoolean(key, value);
		sp.commit();
		return value;
	}


	public static  void putValue(Context context, String key, String value){
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		sp.putString(key, value);
		sp.commit();
	}

	public static  void setIsFirst(Context context,String key,boolean isFirst){
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		sp.putBoolean(key, isFirst);
		sp.commit();
	}

	public static boolean getIsFirst(Context context,String key){
		// Defaults to true, so a key never written reads as first; setIsFirst with false turns it
		// off.
		return  context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(key, true);
	}
	
	public static int getValue(Context context, String key, int defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	public static boolean getValue(Context context, String key, boolean defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public static String getValue(Context context, String key, String defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	
	
}
