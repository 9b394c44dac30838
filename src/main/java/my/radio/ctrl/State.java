/*
 * Holds one process-wide string naming the current loading step, shared by every caller through
 * static methods. set logs each change before replacing the value, and eq and neq compare the
 * stored value with a given constant. The value starts equal to STATE_NULL.
 */
package my.radio.ctrl;

import common.dbgutil.Loj;

public class State {
    private static final String TAG = State.class.getSimpleName();
	/**
	 * Only set writes this field, so it holds whatever value was set last.
	 */
	private static String stat = "";

	public static final String STATE_NULL = "";
	public static final String STATE_LOCAL_RADIO_GET_PRI = "ST_LOCAL_RADIO_GET_PRI";
	public static final String STATE_LOCAL_RADIO_GET_2ND = "ST_LOCAL_RADIO_GET_2ND";
	public static final String STATE_LOCAL_RADIO_GET_STATIONS = "ST_LOCAL_RADIO_GET_STATIONS";
	public static final String STATE_CATE_GET_PRI = "ST_CATE_GET_PRI";
	public static final String STATE_CATE_GET_2ND = "ST_CATE_GET_2ND";
	public static final String STATE_CATE_GET_PRI_STATIONS = "ST_CATE_GET_PRI_STATIONS";
	public static final String STATE_CATE_GET_2ND_STATIONS = "ST_CATE_GET_2ND_STATIONS";
	public static final String STATE_TIMES_GET_PRI = "ST_TIMES_GET_PRI";
	public static final String STATE_TIMES_GET_2ND = "ST_TIMES_GET_2ND";
	public static final String STATE_TIMES_GET_STATIONS = "ST_TIMES_GET_STATIONS";
	public static final String STATE_RANKING_GET_STATIONS = "ST_RANKING_GET_STATIONS";

	public static void set(final String value) {
        Loj.d(TAG, "CHANGE " + stat + " ==> " + value);
		stat = value;
	}

	public static String get() {
		return stat;
	}

	public static boolean eq(final String rhs) {
		// Calls equals on the stored value, so set must not be given null or this and neq will
		// throw.
		return stat.equals(rhs);
	}

	public static boolean neq(final String rhs) {
		return !stat.equals(rhs);
	}

}
