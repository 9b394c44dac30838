// Stand-in for the DBXDroid library (not served): a table of the schema, its name and columns.
package adityakamble49.dbxdroid;

public class DBXTable {
	private final String name;
	private final DBXColumnList columns;

	public DBXTable(String name, DBXColumnList columns) {
		this.name = name;
		this.columns = columns;
	}

	String getName() {
		return name;
	}

	String createSql() {
		return "CREATE TABLE " + name + " (" + columns.toSql() + ")";
	}

	String dropSql() {
		return "DROP TABLE IF EXISTS " + name;
	}
}
