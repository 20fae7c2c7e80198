/*
 * Thin wrappers that turn a JSON string into one object or a list, using a fresh Gson for each
 * call.
 */
package com.dalbevex.smarthome_civil.socket;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class GsonUtils {
	// 用Gson解析JSON数据
	public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, type);
	}

	// 用Gson解析JSON对象数组
	public static <T> List<T> parseJsonArray(String jsonData, Class<T[]> clazz) {
		Gson gson = new Gson();
		// Gson returns null for null input, and Arrays.asList would then throw; the list it
		// returns has a fixed size.
		T[] arr = gson.fromJson(jsonData, clazz);
		return Arrays.asList(arr);
	}
}
