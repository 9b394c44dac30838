/*
 * Object counterpart of WrappedJSONArray: a null JSONObject becomes an empty one flagged as null.
 * Getters use org.json opt methods, so missing or unconvertible values return the default instead
 * of throwing. Nested objects and arrays are wrapped through the context.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrappedJSONObject {
	private boolean isNull;
	private JSONObject jo;
	private JSONWrapperContext ctx;

	@SuppressWarnings("unused")
	private WrappedJSONObject() {
	}
	
	public WrappedJSONObject(JSONObject jo, JSONWrapperContext ctx) {
		if (jo == null) {
			// getJSONObject returns null in this case, even though reads use the empty object.
			isNull = true;
			jo = new JSONObject();
		}
		this.jo = jo;
		this.ctx = ctx;
	}

	public boolean isNull() {
		return isNull;
	}

	public JSONObject getJSONObject() {
		return isNull() ? null : jo;
	}
	
	public JSONWrapperContext getContext() {
		return ctx;
	}

	public WrappedJSONObject getObject(String key) {
		JSONObject jo = this.jo.optJSONObject(key);
		return getContext().wrapObject(jo);
	}

	public WrappedJSONArray getArray(String key) {
		JSONArray ja = this.jo.optJSONArray(key);
		return getContext().wrapArray(ja);
	}
	
	public String getString(String key) {
		// Without a default, optString returns the empty string for a missing key.
		return jo.optString(key);
	}
	public String getString(String key, String defaultValue) {
		return jo.optString(key, defaultValue);
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		return jo.optBoolean(key, defaultValue);
	}
	public int getInt(String key, int defaultValue) {
		return jo.optInt(key, defaultValue);
	}
	public long getLong(String key, long defaultValue) {
		return jo.optLong(key, defaultValue);
	}
	public double getDouble(String key, double defaultValue) {
		return jo.optDouble(key, defaultValue);
	}
}
