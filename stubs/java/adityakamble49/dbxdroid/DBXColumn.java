// Stand-in for the DBXDroid library (not served): one column of a table, its name and its SQL type with constraints (e.g. "INTEGER PRIMARY KEY").
package adityakamble49.dbxdroid;

public class DBXColumn {
	private final String name;
	private final String type;

	public DBXColumn(String name, String type) {
		this.name = name;
		this.type = type;
	}

	String toSql() {
		return name + " " + type;
	}
}
