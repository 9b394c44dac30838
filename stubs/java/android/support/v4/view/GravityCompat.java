// Stand-in for android.support.v4.view.GravityCompat (not in support-v4 r7): the platform's relative gravity constants.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {
	/** Push to the start edge of the container (left in left-to-right layouts). */
	public static final int START = Gravity.START;

	private GravityCompat() {
	}
}
