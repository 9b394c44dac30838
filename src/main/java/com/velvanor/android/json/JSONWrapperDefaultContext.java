/*
 * Wraps non-null values in new wrappers and maps every null to one of two placeholder wrappers
 * made in the constructor, so all missing lookups through this context share them.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONWrapperDefaultContext implements JSONWrapperContext {

	private WrappedJSONObject NULLObject;
	private WrappedJSONArray NULLArray;
	public JSONWrapperDefaultContext() {
		NULLObject = new WrappedJSONObject(null, this);
		NULLArray = new WrappedJSONArray(null, this);
	}
	
	@Override
	public WrappedJSONObject wrapObject(JSONObject jo) {
		return jo == null ? NULLObject : new WrappedJSONObject(jo, this);
	}

	@Override
	public WrappedJSONArray wrapArray(JSONArray ja) {
		return ja == null ? NULLArray : new WrappedJSONArray(ja, this);
	}

}
