/*
 * Wraps a JSONArray so reads never throw, and a missing array still answers: a null input becomes
 * an empty internal array flagged as null. Nested lookups go through the context, so a missing or
 * non-array element yields that context's null wrapper instead of null.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrappedJSONArray {
	private boolean isNull;
	private JSONArray ja;
	private JSONWrapperContext ctx;

	@SuppressWarnings("unused")
	private WrappedJSONArray() {
	}
	
	public WrappedJSONArray(JSONArray ja, JSONWrapperContext ctx) {
		if (ja == null) {
			// A null wrapper reads from an empty array, so length is 0 and every opt call returns
			// its default, while getJSONArray still reports null.
			isNull = true;
			ja = new JSONArray();
		}
		this.ja = ja;
		this.ctx = ctx;
	}
	
	public boolean isNull() {
		return isNull;
	}
	
	public JSONArray getJSONArray() {
		return isNull() ? null : ja;
	}
	
	public JSONWrapperContext getContext() {
		return ctx;
	}

	public WrappedJSONObject getObject(int index) {
		JSONObject jo = ja.optJSONObject(index);
		return getContext().wrapObject(jo);
	}

	public WrappedJSONArray getArray(int index) {
		// The local name shadows the field, which is reached through this.ja.
		JSONArray ja = this.ja.optJSONArray(index);
		return getContext().wrapArray(ja);
	}

	public String getString(int index) {
		// A missing index gives the empty string from optString.
		return ja.optString(index);
	}
	public String getString(int index, String defaultValue) {
		return ja.optString(index, defaultValue);
	}
	public boolean getBoolean(int index, boolean defaultValue) {
		return ja.optBoolean(index, defaultValue);
	}
	public int getInt(int index, int defaultValue) {
		return ja.optInt(index, defaultValue);
	}
	public long getLong(int index, long defaultValue) {
		return ja.optLong(index, defaultValue);
	}
	public double getDouble(int index, double defaultValue) {
		return ja.optDouble(index, defaultValue);
	}
	public int length() {
		return this.ja.length();
	}
}
