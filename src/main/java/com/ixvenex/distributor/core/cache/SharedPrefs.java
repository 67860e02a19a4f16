/*
 * Wraps one private preferences file in a lazily created singleton. put picks a typed setter from
 * the value's runtime class and commits at once. Each typed getter passes its default to getValue,
 * where the default's runtime class picks the matching typed read, and then casts the result.
 * remove, clear and contains use the handle kept from the last lookup, while put and getValue
 * fetch it again first.
 */
package com.ixvenex.distributor.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvenex.distributor.MyApplication;

import java.util.Map;

public class SharedPrefs {
	protected String tag = getClass().getSimpleName();
	// 单例对象
	private static SharedPrefs instance;

	private Context context;

	private SharedPreferences preferences;

	private static final String PREF_FILE_NAME = "huoli_sp_data";

	private SharedPrefs() {
		context = MyApplication.getInstance();
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPrefs getInstance() {
		// The null check runs inside the class lock, so simultaneous first calls still build only
		// one instance.
		synchronized (SharedPrefs.class) {
			if (instance == null) {
				instance = new SharedPrefs();
			}
		}
		return instance;
	}

	public void put(String key, Object value) {
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other non-null type, a Double included, is saved as its toString text and must
			// be read back with getString.
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, blocking the calling thread until the file is saved.
		editor.commit();
	}

	private Object getValue(String key, Object defValue) {
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (defValue instanceof String) {
			return preferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return preferences.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return preferences.getLong(key, (Long) defValue);
		}
		// An unsupported or null default skips the stored value and comes back as is.
		return defValue;
	}
	public int getInt(String key, Object defValue) {
		// defValue must be an Integer, or the cast fails; a null default makes the unboxing to int
		// throw.
		return (Integer) getValue(key, defValue);
	}
	public float getFloat(String key, Object defValue) {
		return (Float) getValue(key, defValue);
	}

	public Long getLong(String key, Object defValue){
		return (Long) getValue(key, defValue);
	}

	public boolean getBoolean(String key, Object defValue) {
		return (Boolean) getValue(key, defValue);
	}

	public String getString(String key, Object defValue) {
		return (String) getValue(key, defValue);
	}


	public void remove(String key) {
		preferences.edit().remove(key).commit();

	}

	public void clear() {
		preferences.edit().clear().commit();

	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public Map<String, ?> getAll(Context context2) {
		return preferences.getAll();
	}
}
