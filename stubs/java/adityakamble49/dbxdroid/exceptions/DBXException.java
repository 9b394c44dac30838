// Stand-in for the DBXDroid library (not served): base of its checked exceptions.
package adityakamble49.dbxdroid.exceptions;

public class DBXException extends Exception {
	public DBXException(String message) {
		super(message);
	}
}
