/*
 * Saves, loads and removes string values in the app's private shared preferences.
 */
package com.priterel.kistvue;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All keys share one preferences file named by PREFS_DFLT.
 */
public class clsStorage {
	
	public static String PREFS_DFLT	=	"PREFS_default";
	
	/**
	 * commit writes the change synchronously before returning.
	 */
	public static void save(Context context, String key, String value) {
		SharedPreferences	prefs	= context.getSharedPreferences(PREFS_DFLT, Context.MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor	ed	=	prefs.edit();
			ed.putString(key, value);
			ed.commit();
		}
	}
	
	/**
	 * A key that was never saved, or was removed, reads as an empty string, not null.
	 */
	public static String load(Context context, String key) {
		SharedPreferences	prefs	= context.getSharedPreferences(PREFS_DFLT, Context.MODE_PRIVATE);
		return (prefs == null ? null : prefs.getString(key, ""));
	}
	
	public static void remove(Context context, String key) {
		SharedPreferences	prefs	= context.getSharedPreferences(PREFS_DFLT, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor	ed	=	prefs.edit();
			ed.remove(key);
			ed.commit();
		}
	}
}
