/*
 * Creates wrappers for org.json values; each wrapper calls back into it for nested values.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JSONWrapperContext {
	public WrappedJSONObject wrapObject(JSONObject jo);
	public WrappedJSONArray wrapArray(JSONArray ja);
}
