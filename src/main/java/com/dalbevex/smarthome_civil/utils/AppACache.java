/*
 * Gives one process-wide handle on the ACache folder under the app cache directory, where each key
 * maps to a file named after the key's hashCode.
 */
package com.dalbevex.smarthome_civil.utils;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存：每个key一个文件，存放在应用缓存目录的ACache下
 */
public class AppACache {
	private static AppACache sInstance;
	private final File mCacheDir;

	private AppACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * The first caller's context fixes the directory for the whole process.
	 */
	public static synchronized AppACache get(Context context) {
		if (sInstance == null) {
			sInstance = new AppACache(new File(context.getCacheDir(), "ACache"));
		}
		return sInstance;
	}

	/**
	 * 删除key对应的缓存
	 * @return 是否删除成功（没有该缓存时为false）
	 */
	public boolean remove(String key) {
		// For example, key "a" has hashCode 97, so ACache/97 is deleted. A negative code gives a
		// name such as "-5", and a null key throws.
		return new File(mCacheDir, String.valueOf(key.hashCode())).delete();
	}
}
