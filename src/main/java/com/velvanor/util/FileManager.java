/*
 * Saves and reads string values in a private SharedPreferences file named by Common for the
 * package; only the Context constructor sets up pref.
 */
package com.velvanor.util;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class FileManager {
	
	private Context context;
	private String name;
	private SharedPreferences pref;
	
	public FileManager(){}
	
	public FileManager(Context context){
		this.context = context;
		name = Common.getSharedPreferencesFileName(this.context);
		pref = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public void setValue(String key, String value){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getValue(String key){
		// Missing keys read as an empty string.
		return pref.getString(key, "");
	}
	
}
