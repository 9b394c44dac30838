/*
 * Stores favorite stations in one SQLite table through the nested SQLiteOpenHelper. A caller
 * builds the adapter, calls open() to fill db with the writable database, runs inserts, queries,
 * updates and deletes, then calls close(). Every query and write goes through db, so none of them
 * can run before open(). Raising DATABASE_VERSION makes onUpgrade drop the table and recreate it,
 * which loses all saved favorites.
 */
package my.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.dbgutil.Loj;

import my.radio.shoutcast.Station;

public class DBAdapterFavorite {
	static final String KEY_ROWID = "_id";

	static final String KEY_ST_ID = "stid";
	static final String KEY_SITE = "site";
	static final String KEY_NICK = "nick";

	static final String KEY_NAME = "name";
	static final String KEY_MT = "mt";
	static final String KEY_SID = "sid";
	static final String KEY_BR = "br";
	static final String KEY_GENRE = "genre";
	static final String KEY_GENRE2 = "genre2";
	static final String KEY_GENRE3 = "genre3";
	static final String KEY_LOGO = "logo";
	static final String KEY_CT = "ct";
	static final String KEY_LC = "lc";

	static final String DATABASE_NAME = "FavorateDB";
	static final String DATABASE_TABLE = "favorite";
	static final int DATABASE_VERSION = 2;
	/**
	 * Columns follow the KEY_ constants; because stid, site, name, sid, logo and lc are not null,
	 * insertFavorate returns -1 when any of those values is null.
	 */
	static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "stid text not null, "
			+ "site text not null, "
			+ "nick text, "
			+ "name text not null, " + "mt text, " + "sid text not null, "
			+ "br text, " + "genre text, " + "genre2 text, " + "genre3 text, "
			+ "logo text not null, " + "ct text, " + "lc text not null"
			+ ");";

	final Context context;
	DatabaseHelper DBHelper;
	SQLiteDatabase db;
	static final String TAG = "DBAdapterFavorite";

	public DBAdapterFavorite(final Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);

	}

	// ---opens the database---
	public DBAdapterFavorite open() {
		// On the first call this runs onCreate, and when the stored version is below
		// DATABASE_VERSION it runs onUpgrade.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the database, but db still points at it, so open() must be
		// called again before further use.
		DBHelper.close();
	}

	// ---insert a record into the database---
	public long insertFavorate(final String stid, final String site,
			final String nick, final Station station) {
		// Maps the Station fields onto columns, with station.id going to sid; the result is the
		// new row id, or -1 if SQLite rejects the row.
		final ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ST_ID, stid);
		initialValues.put(KEY_SITE, site);
		initialValues.put(KEY_NICK, nick);
		initialValues.put(KEY_NAME, station.name);
		initialValues.put(KEY_MT, station.mt);
		initialValues.put(KEY_SID, station.id);
		initialValues.put(KEY_BR, station.br);
		initialValues.put(KEY_GENRE, station.genre);
		initialValues.put(KEY_GENRE2, station.genre2);
		initialValues.put(KEY_GENRE3, station.genre3);
		initialValues.put(KEY_LOGO, station.logo);
		initialValues.put(KEY_CT, station.ct);
		initialValues.put(KEY_LC, station.lc);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteFavorateAll() {
		// Autoincrement ids start at 1, so the condition _id>=0 matches every row; an empty table
		// yields 0 deleted and returns false.
		int cnt = db.delete(DATABASE_TABLE, KEY_ROWID + ">=" + 0, null);
		Loj.d(TAG, cnt + " deleted");
		return cnt > 0;
	}

	// ---deletes a particular record---
	public boolean deleteFavorate(final long rowId) {
		// Returns true only if a row with this id existed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---retrieves all the records---
	public Cursor getAllFavorate() {
		// There is no ORDER BY, so rows come back in whatever order SQLite chooses; the caller
		// must close the cursor.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ST_ID,
				KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID, KEY_BR,
				KEY_GENRE, KEY_GENRE2, KEY_GENRE3, KEY_LOGO, KEY_CT, KEY_LC },
				null, null, null, null, null);
	}

	// ---retrieves a particular record---
	public Cursor getFavorate(final long rowId) {
		// moveToFirst returns false when no row matches, so callers should check getCount() before
		// reading columns.
		Cursor c = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_ST_ID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID,
				KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3, KEY_LOGO, KEY_CT,
				KEY_LC }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getFavorateByName(final String name) {
		// The name is passed as a bound argument; String.valueOf turns a null name into the text
		// "null", which then matches only rows stored with that name.
		Cursor c = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_ST_ID, KEY_SITE, KEY_NICK, KEY_NAME, KEY_MT, KEY_SID,
				KEY_BR, KEY_GENRE, KEY_GENRE2, KEY_GENRE3, KEY_LOGO, KEY_CT,
				KEY_LC }, KEY_NAME + "=?", new String[] { String.valueOf(name) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// ---updates a record---
	public boolean updateFavorate(final long rowId, final String stid,
			final String site, final String nick, final Station station) {
		// Overwrites every column except _id; returns true if the row id matched.
		final ContentValues args = new ContentValues();
		args.put(KEY_ST_ID, stid);
		args.put(KEY_SITE, site);
		args.put(KEY_NICK, nick);
		args.put(KEY_NAME, station.name);
		args.put(KEY_MT, station.mt);
		args.put(KEY_SID, station.id);
		args.put(KEY_BR, station.br);
		args.put(KEY_GENRE, station.genre);
		args.put(KEY_GENRE2, station.genre2);
		args.put(KEY_GENRE3, station.genre3);
		args.put(KEY_LOGO, station.logo);
		args.put(KEY_CT, station.ct);
		args.put(KEY_LC, station.lc);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			try {
				// A failure here is only printed, so opening does not fail.
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Loj.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// The table is dropped before onCreate runs, so it is rebuilt empty in the current
			// schema.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
