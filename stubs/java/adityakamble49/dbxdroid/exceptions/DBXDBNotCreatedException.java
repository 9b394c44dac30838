// Stand-in for the DBXDroid library (not served): openDatabase on a DBXDatabase whose createDatabase has not run.
package adityakamble49.dbxdroid.exceptions;

public class DBXDBNotCreatedException extends DBXException {
	public DBXDBNotCreatedException(String databaseName) {
		super("Database " + databaseName + " not created: call createDatabase() first");
	}
}
