/*
 * Checks that WrappedJSONObject and WrappedJSONArray, created through the default context, read
 * nested values with typed getters and defaults. Missing keys and indexes must yield empty
 * wrappers marked as null rather than throwing, so the chain below needs no null checks.
 */
package com.velvanor.android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WrappedJSONTest {

	@Test
	public void wrappersReadNestedValuesAndStandInForMissingOnes() throws Exception {
		JSONWrapperContext ctx = new JSONWrapperDefaultContext();
		WrappedJSONObject spec = ctx.wrapObject(new JSONObject(
				"{\"app\":{\"name\":\"Radio\",\"versions\":[3,\"2.1\",{\"beta\":true}]}}"));

		WrappedJSONArray versions = spec.getObject("app").getArray("versions");
		assertEquals("Radio", spec.getObject("app").getString("name"));
		assertEquals(3, versions.length());
		// getInt and getDouble take a default. Index 1 holds the string "2.1", yet it reads as the
		// double 2.1.
		assertEquals(3, versions.getInt(0, -1));
		assertEquals(2.1, versions.getDouble(1, 0), 1e-9);
		assertTrue(versions.getObject(2).getBoolean("beta", false));

		// a missing object or array reads as an empty, null-marked one, all the way down
		WrappedJSONObject missing = spec.getObject("none").getArray("list").getObject(5);
		// The wrapper at the end of the missing chain is marked null and wraps no JSONObject.
		assertTrue(missing.isNull());
		assertNull(missing.getJSONObject());
		// On this null-marked wrapper, getString returns the default it is given.
		assertEquals("fallback", missing.getString("key", "fallback"));
		// A missing array reports length 0.
		assertEquals(0, spec.getArray("none").length());
	}
}
