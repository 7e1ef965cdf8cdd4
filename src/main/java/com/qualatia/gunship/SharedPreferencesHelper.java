package com.qualatia.gunship;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the values of one named SharedPreferences file; each put is stored at once.
 */
public class SharedPreferencesHelper {
	private final SharedPreferences mPreferences;

	public SharedPreferencesHelper(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously, so each put is stored even if the app is killed right
		// after; its boolean result is not checked.
		mPreferences.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
