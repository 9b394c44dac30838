// Stand-in for the DBXDroid library (not served; this code calls it with a version argument): a SQLite database over SQLiteOpenHelper. Tables are registered with addTable, createDatabase fixes that schema for this instance (its helper creates the tables when the file is new, and drops and recreates them all when the version changes), openDatabase/closeDatabase open and close it.
package adityakamble49.dbxdroid;

import adityakamble49.dbxdroid.exceptions.DBXDBNotCreatedException;
import adityakamble49.dbxdroid.exceptions.DBXDBNotOpenException;
import adityakamble49.dbxdroid.exceptions.DBXException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBXDatabase {
	private static final String TAG = "DBXDatabase";

	private final String name;
	private final int version;
	private final Context context;
	/** Registered tables by name; adding a table again replaces it. */
	private final Map<String, DBXTable> tables = new LinkedHashMap<String, DBXTable>();
	private Helper helper;
	private SQLiteDatabase database;

	public DBXDatabase(String name, int version, Context context) {
		this.name = name;
		this.version = version;
		this.context = context;
	}

	public void addTable(DBXTable table) {
		tables.put(table.getName(), table);
	}

	/** Fixes the registered tables as this instance's schema; openDatabase works from now on. */
	public void createDatabase() throws DBXException {
		if (database != null) {
			throw new DBXException("Database " + name + " is open: close it before createDatabase()");
		}
		if (tables.isEmpty()) {
			throw new DBXException("Database " + name + " has no table: call addTable() first");
		}
		helper = new Helper(new ArrayList<DBXTable>(tables.values()));
	}

	/** Opens for reading and writing (creating or upgrading the file); nothing to do when already open. */
	public void openDatabase() throws DBXDBNotCreatedException {
		if (helper == null) {
			throw new DBXDBNotCreatedException(name);
		}
		if (database == null) {
			database = helper.getWritableDatabase();
		}
	}

	public void closeDatabase() throws DBXDBNotOpenException {
		if (database == null) {
			throw new DBXDBNotOpenException(name);
		}
		helper.close();
		database = null;
	}

	/** The new row id, or -1 when the insert failed. */
	public long insertEntry(String tableName, DBXFieldValuePairList fieldValuePairs) throws DBXDBNotOpenException {
		if (database == null) {
			throw new DBXDBNotOpenException(name);
		}
		return database.insert(tableName, null, fieldValuePairs.toContentValues());
	}

	/** The open database. */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("Database " + name + " is not open");
		}
		return database;
	}

	private class Helper extends SQLiteOpenHelper {
		private final List<DBXTable> schema;

		Helper(List<DBXTable> schema) {
			super(context, name, null, version);
			this.schema = schema;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Loj.d(TAG, "onCreate " + name + " version " + version);
			for (DBXTable table : schema) {
				db.execSQL(table.createSql());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			recreate(db, oldVersion, newVersion);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			recreate(db, oldVersion, newVersion);
		}

		/** Any version change drops every table of the schema and creates them again, empty. */
		private void recreate(SQLiteDatabase db, int oldVersion, int newVersion) {
			Loj.d(TAG, "version " + oldVersion + " -> " + newVersion + ": recreating the tables of " + name);
			for (DBXTable table : schema) {
				db.execSQL(table.dropSql());
			}
			onCreate(db);
		}
	}
}
