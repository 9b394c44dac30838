// Stand-in for the DBXDroid library (not served): a call on a DBXDatabase that is not open.
package adityakamble49.dbxdroid.exceptions;

public class DBXDBNotOpenException extends DBXException {
	public DBXDBNotOpenException(String databaseName) {
		super("Database " + databaseName + " is not open");
	}
}
