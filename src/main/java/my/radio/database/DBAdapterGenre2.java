/*
 * Keeps genre lists in four tables with one shared schema in genre.db, using the DBXDatabase
 * library, and keeps a few small values through TinyDB: the last fetched second-level ids and
 * name, and the time the primary list was saved. The constructor opens the database, creating the
 * four tables if it does not exist yet, and then closes it again. Callers must then call open()
 * before the query and write methods, which reach SQLite through db.getDatabase().
 * updateOrInsertTable is the upsert path: it looks a row up by sid, updates the first match, and
 * inserts when none is found.
 */
package my.radio.database;

import adityakamble49.dbxdroid.DBXColumn;
import adityakamble49.dbxdroid.DBXColumnList;
import adityakamble49.dbxdroid.DBXDatabase;
import adityakamble49.dbxdroid.DBXFieldValuePair;
import adityakamble49.dbxdroid.DBXFieldValuePairList;
import adityakamble49.dbxdroid.DBXTable;
import adityakamble49.dbxdroid.exceptions.DBXDBNotCreatedException;
import adityakamble49.dbxdroid.exceptions.DBXException;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import common.dbgutil.Loj;

import my.util.TinyDB;

public class DBAdapterGenre2 {

	static final String DATABASE_NAME = "genre.db";
	static final String DATABASE_CREATE = "create table "
			+
			"primarys (_id integer primary key autoincrement, "
			+
			"name text not null, "
			+ "sid text not null, "
			+ "parentid text not null, "
			+ "count text not null, "
			+ "haschildren text not null"
			+ ");";

	private static final String KEY_ROWID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_SID = "sid";
	private static final String KEY_PARENTID = "parentid";
	private static final String KEY_COUNT = "count";
	private static final String KEY_HASCHILDREN = "haschildren";

    /**
     * A template whose placeholder makeTableSql replaces with a table name.
     */
    static final String SQL_COUNT = "COUNT (*) FROM __table_name__";

    static final String TAG = DBAdapterGenre2.class.getSimpleName();

	/**
	 * Not final and reset to 1 by every constructor before setupDatabase passes it to DBXDatabase.
	 */
	static int DATABASE_VERSION = 1;

	public static final String GENRE_PRIMARY = "gene_pri";
	public static final String GENRE_LOCAL_2ND = "gene_local_2nd";
	public static final String GENRE_CATE_2ND = "gene_cate_2nd";
	public static final String GENRE_TIMES_2ND = "gene_times_2nd";

	private DBXDatabase db;
	private long updateTime = 0;

	/**
	 * Cached copy of the last value read from or written to TinyDB under the same key, as are the
	 * id and timestamp fields below.
	 */
	private String name_got_local_2nd = "";

	private String id_got_times_2nd = "";

	private Context context;

	private String id_got_cate_2nd = "";

	private long pri_timestamp = 0;

	public DBAdapterGenre2(final Context context) {
		this.context = context;
		DATABASE_VERSION = 1;
		setupDatabase();
		// Loads the saved primary-list timestamp into pri_timestamp so it is ready right after
		// construction.
		read_pri_timestamp();
	}

	public String read_id_got_times_2nd() {
		// Each accessor makes a new TinyDB on the stored context, refreshes the cached field and
		// returns or saves the value under a key named after the field.
		final TinyDB tinydb = new TinyDB(context);
		id_got_times_2nd = tinydb.getString("id_got_times_2nd");
		return id_got_times_2nd;
	}

	public void write_id_got_times_2nd(final String id) {
		final TinyDB tinydb = new TinyDB(context);
		id_got_times_2nd = id;
		tinydb.putString("id_got_times_2nd", id_got_times_2nd);
	}

	public String read_id_got_cate_2nd() {
		final TinyDB tinydb = new TinyDB(context);
		id_got_cate_2nd = tinydb.getString("id_got_cate_2nd");
		return id_got_cate_2nd;
	}

	public void write_id_got_cate_2nd(final String id) {
		final TinyDB tinydb = new TinyDB(context);
		id_got_cate_2nd = id;
		tinydb.putString("id_got_cate_2nd", id_got_cate_2nd);
	}

	public String read_name_got_local_2nd() {
		final TinyDB tinydb = new TinyDB(context);
		name_got_local_2nd = tinydb.getString("name_got_local_2nd");
		return name_got_local_2nd;
	}

	public void write_name_got_local_2nd(final String name) {
		final TinyDB tinydb = new TinyDB(context);
		name_got_local_2nd = name;
		tinydb.putString("name_got_local_2nd", name_got_local_2nd);
	}

	public long read_pri_timestamp() {
		final TinyDB tinydb = new TinyDB(context);
		pri_timestamp = tinydb.getLong("pri_timestamp");
		return pri_timestamp;
	}

	public void write_pri_timestamp() {
		final TinyDB tinydb = new TinyDB(context);
		// Stamps the current wall-clock time in milliseconds and keeps it both in the field and in
		// TinyDB.
		pri_timestamp = System.currentTimeMillis();
		tinydb.putLong("pri_timestamp", pri_timestamp);
	}

	private void setupDatabase() {
		Loj.v(TAG, "setupDatabase");
		db = new DBXDatabase(DATABASE_NAME, DATABASE_VERSION, context);
		try {
			// Opening throws DBXDBNotCreatedException when the database does not exist yet, which
			// sends control to createDatabase to define the tables.
			db.openDatabase();

		} catch (final DBXDBNotCreatedException e) {
			createDatabase();
		}
		try {
			// Setup leaves the database closed; errors on close are ignored here.
			db.closeDatabase();
		} catch (final DBXException e) {
		}
	}

	private void createDatabase() {
		Loj.v(TAG, "createDatabase");

		final DBXColumnList cols = new DBXColumnList();
		// One column list serves all four tables, so every table has the same columns; _id is
		// INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
		cols.addColumn(new DBXColumn(KEY_ROWID, "INTEGER PRIMARY KEY"));
		cols.addColumn(new DBXColumn(KEY_NAME, "TEXT"));
		cols.addColumn(new DBXColumn(KEY_SID, "TEXT"));
		cols.addColumn(new DBXColumn(KEY_PARENTID, "TEXT"));
		cols.addColumn(new DBXColumn(KEY_COUNT, "TEXT"));
		cols.addColumn(new DBXColumn(KEY_HASCHILDREN, "TEXT"));

		db.addTable(new DBXTable(GENRE_PRIMARY, cols));
		db.addTable(new DBXTable(GENRE_LOCAL_2ND, cols));
		db.addTable(new DBXTable(GENRE_CATE_2ND, cols));
		db.addTable(new DBXTable(GENRE_TIMES_2ND, cols));

		try {
			// A failure here is only printed, so setup and open() still go on.
			db.createDatabase();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	// ---opens the database---
	public DBAdapterGenre2 open() {
		Loj.d(TAG, "open");
		try {
			db.openDatabase();
		} catch (final DBXDBNotCreatedException e) {
			// Same fallback as setupDatabase, for when open() is called on a database that was
			// never created.
			createDatabase();
		}
		return this;
	}

	// ---closes the database---
	public void close() {
		Loj.d(TAG, "close");
		try {
			db.closeDatabase();
		} catch (final DBXException e) {
			Loj.e(TAG, e.getMessage());
		}
	}

	public void updateOrInsertTable(final String table, final String name, final String sid,
			final String parentid, final String count, final String haschildren) {
		Loj.d(TAG, "updateOrInsertTable " + table + " " + sid);
		Cursor c;
		long r = -1;
		boolean foundFlag = false;

		try {
			// getRecordBySid already moved to the first row, so getInt(0) reads the _id of the
			// first match; if several rows share a sid, only that one is updated.
			c = getRecordBySid(table, sid);
			if (c.getCount() > 0) {
				r = c.getInt(0);
				Loj.d(TAG, "found rowId = " + r);
				foundFlag = true;
				updateRecord(table, r, name, sid, parentid, count, haschildren);
				foundFlag = true;
			}
			c.close();
		} catch (final Exception e) {
			Loj.e(TAG, e.getMessage());
		}
		if (foundFlag == false) {
			insertTable(table, name, sid, parentid, count, haschildren);
		}
	}

	public void insertTable(final String table, final String name, final String sid,
			final String parentid, final String count, final String haschildren) {
		final DBXFieldValuePairList fvPairs = new DBXFieldValuePairList();

		fvPairs.addFieldValuePair(new DBXFieldValuePair(KEY_NAME, name));
		fvPairs.addFieldValuePair(new DBXFieldValuePair(KEY_SID, sid));
		fvPairs.addFieldValuePair(new DBXFieldValuePair(KEY_PARENTID, parentid));
		fvPairs.addFieldValuePair(new DBXFieldValuePair(KEY_COUNT, count));
		fvPairs.addFieldValuePair(new DBXFieldValuePair(KEY_HASCHILDREN, haschildren));
			try {
				// insertEntry returns -1 on failure, so only a real insert is logged as added.
				if (db.insertEntry(table, fvPairs) != -1L) {
					Loj.e(TAG, "Added");
				}
			} catch (final Exception e) {
				Loj.e(TAG, e.getMessage());
			}
	}

	public boolean deleteTableAll(final String table) {
		Loj.d(TAG, "deleteTableAll " + table);

		// As in the favorites table, _id>=0 matches every row; returns false when the table was
		// already empty.
		int cnt = db.getDatabase().delete(table, KEY_ROWID + ">=" + 0, null);
		Loj.d(TAG, cnt + " deleted");
		return cnt > 0;
	}

	// ---deletes a particular record---
	public boolean deleteTable(final String table, final long rowId) {
		Loj.d(TAG, "deleteTable " + table + " " + rowId);
		// Returns true only if a row with this id existed in the given table.
		return db.getDatabase().delete(table, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---retrieves all the records---
	public Cursor getAll(final String table) {
		Loj.d(TAG, "getAll " + table);
		// The table name is placed straight into the query, so it must be one of the four GENRE_
		// constants created in createDatabase.
		return db.getDatabase().query(table, new String[] { KEY_ROWID, KEY_NAME, KEY_SID,
				KEY_PARENTID, KEY_COUNT, KEY_HASCHILDREN }, null, null, null, null, null);
	}

	// ---retrieves a particular record---
	public Cursor getRecord(final String table, final long rowId) {
		Loj.d(TAG, "getRecord " + table + " " + rowId);
		final Cursor c = db.getDatabase().query(true, table, new String[] { KEY_ROWID, KEY_NAME,
				KEY_SID, KEY_PARENTID, KEY_COUNT, KEY_HASCHILDREN }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// ---retrieves a particular record---
	public Cursor getRecordByName(final String table, final String name) {
		Loj.d(TAG, "getRecordByName " + table + " " + name);
		final Cursor c = db.getDatabase().query(true, table, new String[] { KEY_ROWID, KEY_NAME,
				KEY_SID, KEY_PARENTID, KEY_COUNT, KEY_HASCHILDREN }, KEY_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// ---retrieves a particular record---
	public Cursor getRecordBySid(final String table, final String sid) {
		Loj.d(TAG, "getRecordBySid " + table + " " + sid);
		// The sid is bound as an argument; a null sid becomes the text "null", and a cursor with
		// no match has getCount() of 0.
		final Cursor c = db.getDatabase().query(true, table, new String[] { KEY_ROWID, KEY_NAME,
				KEY_SID, KEY_PARENTID, KEY_COUNT, KEY_HASCHILDREN }, KEY_SID + "=?",
				new String[] { String.valueOf(sid) }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// ---updates a record---
	public boolean updateRecord(final String table, final long rowId, final String name,
			final String sid, final String parentid, final String count, final String haschildren) {
		final ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_SID, sid);
		args.put(KEY_PARENTID, parentid);
		args.put(KEY_COUNT, count);
		args.put(KEY_HASCHILDREN, haschildren);
		// Replaces every column except _id; returns true if the row id matched.
		return db.getDatabase().update(table, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

    public long count(String table){
        makeTableSql(SQL_COUNT, table);
        // The number returned comes from DatabaseUtils.queryNumEntries on the named table; the
        // text built by makeTableSql is only logged.
        return DatabaseUtils.queryNumEntries(db.getDatabase(), table);
    }

    private static String makeTableSql(String sql, String table) {
        // For example, table gene_pri gives "COUNT (*) FROM gene_pri"; replaceFirst reads the
        // table name as a replacement pattern, so a $ or \ in it would be treated specially.
        String answer = sql.replaceFirst("__table_name__", table);
        Loj.d(TAG, answer);
        return answer;
    }
}
