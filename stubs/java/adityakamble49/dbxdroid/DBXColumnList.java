// Stand-in for the DBXDroid library (not served): the ordered columns of a table.
package adityakamble49.dbxdroid;

import java.util.ArrayList;
import java.util.List;

public class DBXColumnList {
	private final List<DBXColumn> columns = new ArrayList<DBXColumn>();

	public void addColumn(DBXColumn column) {
		columns.add(column);
	}

	/** "name type, name type, ..." for a CREATE TABLE. */
	String toSql() {
		StringBuilder sb = new StringBuilder();
		for (DBXColumn column : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(column.toSql());
		}
		return sb.toString();
	}
}
