// Stand-in for the DBXDroid library (not served): the column values of a row to insert.
package adityakamble49.dbxdroid;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class DBXFieldValuePairList {
	private final List<DBXFieldValuePair> pairs = new ArrayList<DBXFieldValuePair>();

	public void addFieldValuePair(DBXFieldValuePair pair) {
		pairs.add(pair);
	}

	/** The values as bound parameters; a later pair for the same field wins. */
	ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		for (DBXFieldValuePair pair : pairs) {
			values.put(pair.getField(), pair.getValue());
		}
		return values;
	}
}
