/*
 * Keeps one running cache-size total as a long in private shared preferences. The increase and
 * decrease methods read the stored value, adjust it and write it back.
 */
package com.sina.z.filecache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * share preference 保存
 * 
 * */
public class SharedPrefUtils {
	private static SharedPreferences getSharedPreferences(
			Context context) {
		// All keys live in one preferences file.
		return context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}
	
	private final static String PREF_KEY_CACHE_SIZE = "cache_size";

	public static void setCacheSize(Context context, long size) {
		SharedPreferences pref = getSharedPreferences(context);
		// commit() writes synchronously on the calling thread, and its success flag is dropped.
		pref.edit().putLong(PREF_KEY_CACHE_SIZE, size).commit();
	}

	public static long getCacheSize(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		// Returns 0 until a size has been stored.
		long size = pref.getLong(PREF_KEY_CACHE_SIZE, 0L);
		return size;
	}
	
	public static void increaseCacheSize(Context context, long diff) {
		long size = getCacheSize(context) + diff;	
		setCacheSize(context, size);
	}
	
	public static void decreaseCacheSize(Context context, long diff) {
		// There is no lower bound: subtracting more than is stored leaves a negative total.
		long size = getCacheSize(context) - diff;	
		setCacheSize(context, size);
	}
}
