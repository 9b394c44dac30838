// Stand-in for the DBXDroid library (not served): one column value of a row to insert.
package adityakamble49.dbxdroid;

public class DBXFieldValuePair {
	private final String field;
	private final String value;

	public DBXFieldValuePair(String field, String value) {
		this.field = field;
		this.value = value;
	}

	String getField() {
		return field;
	}

	String getValue() {
		return value;
	}
}
